/*
 * Configures a generic task from the TaskDefinition found under the task's name in init. The
 * definition decides which attributes and nested elements are accepted, whether each one is global
 * or per resource, which are required, and which script name and bean class apply. Attributes
 * arrive through setDynamicAttribute and are validated, converted and stored in the profile's
 * global scope or the current set. Nested elements become Property objects tagged with the set
 * that was current when they were created, and they are placed into their PropertyLists only
 * during instance validation.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.impl.AdminBean;
import com.ibm.wplc.deploy.tasks.typedefs.Attribute;
import com.ibm.wplc.deploy.tasks.typedefs.Property;
import com.ibm.wplc.deploy.tasks.typedefs.PropertyDefinition;
import com.ibm.wplc.deploy.tasks.typedefs.TaskDefinition;
import com.ibm.wplc.deploy.tasks.utils.PropertyList;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DynamicConfigurator;

/**
 * Ant task whose attributes, nested elements and execution bean come from the
 * task definition registered under the task's name.
 */
public class AdminTask extends AbstractBaseWsAdminWrapperTask implements DynamicConfigurator {

    /**
     * Set in init, which fails if no definition exists, so the other methods can assume it is
     * non-null.
     */
    TaskDefinition taskdef = null;
    /**
     * Nested Property objects in creation order, each one remembering the index of its property
     * set.
     */
    Vector properties = new Vector();
    
    /**
     * An element name the definition does not know fails the build; the Property records the set
     * that is current now, so an element nested in a resource belongs to that resource's set.
     */
    public Object createDynamicElement(String name) throws BuildException {
        PropertyDefinition elemdef = taskdef.getNestedElement(name);
        if (elemdef == null) {
            throw new BuildException(
                    "The <" + taskdef.getName() + "> task doesn't support the nested '" + 
                        name + "' element.");
        }
        Property property = new Property();
        property.setType(elemdef.getName());
        property.setIndex(this.getProfile().getCurrentPropertySet());
        properties.add(property);
        return property;
    }
    
    /**
     * Uses the definition's script name when it has one; otherwise the class-name default applies,
     * which for this class is wkplc_AdminTask.
     */
    public String getDefaultScriptName() {
        String taskName = taskdef.getScriptName();
        if (taskName == null) {
            taskName = super.getDefaultScriptName();
        }
        return taskName;
    }
	
	/**
	 * Resource proxies implement DynamicConfigurator, so Ant configures resources through the
	 * dynamic attribute and element methods.
	 */
	public Class getInstanceInterface() 
    {
		return DynamicConfigurator.class;
	}
    
    /**
     * Optional attributes are initialized in their global or instance scope, while required ones
     * are left absent so requireAttribute can tell whether they were set. getPropertyList is
     * called for each element type before any element arrives.
     */
    public void init() {      
        taskdef = TaskDefinition.getDefinition(this.getTaskName());
        
        if (taskdef == null) {
            throw new BuildException(
                "Unable to locate task definition for task " + this.getTaskName());
        }
        
        Enumeration attribs = taskdef.getAttributes().getAttributes();
        Attribute cur_attrib = null;
        while (attribs.hasMoreElements()) {
            cur_attrib = (Attribute) attribs.nextElement();
            if (!cur_attrib.isRequired()) {
                if (cur_attrib.isGlobal()) {
                    this.getProfile().initializeGlobalProperty(cur_attrib.getName());
                }
                else {
                    this.getProfile().initializeInstanceProperty(cur_attrib.getName());
                }
            }
        }
        
        Enumeration elems = taskdef.getElements();
        PropertyDefinition elem_def = null;
        
        while (elems.hasMoreElements()) {
            elem_def = (PropertyDefinition) elems.nextElement();
            PropertyList.getPropertyList(elem_def.getName(), this.getProfile());
        }
        
        super.init();        
        
    } // init()
    
    /**
     * The description attribute goes through the definition like any other, so it must be declared
     * there.
     */
    public void setDescription(String desc) {
        this.setDynamicAttribute("description", desc);
    }
    
    /**
     * Set 0 is the default set and accepts any defined attribute, while inside a resource only
     * instance attributes are found. A global attribute is stored globally even when it is set
     * inside a resource.
     */
    public void setDynamicAttribute(String name, String value)
            throws BuildException 
    {
        Attribute att = null;
        if (this.getProfile().getCurrentPropertySet() == 0) {
            // Default property set
            att = this.taskdef.getAttribute(name);
        }
        else {
            att = this.taskdef.getInstanceAttribute(name);
        }
        
        if (att == null) {
            throw new BuildException(
                    "The <" + taskdef.getName() + "> task doesn't support the '" + 
                        name + "' attribute.");
        }
        if (!att.isValid(value)) {
            throw new BuildException(
                    "'" + value + "' is not a legal value for the '" + name + "' attribute " +
                        "of the <" + taskdef.getName() + "> task.");
        }
        
        if (att.isGlobal()) {
            this.getProfile().addGlobalProperty(att.getName(), att.convertValueToType(value));
        }
        else {
            this.getProfile().addInstanceProperty(att.getName(), att.convertValueToType(value));
        }
}

    /**
     * The bean class comes from the definition rather than the class name, with the same error
     * handling as the base class.
     */
    protected AdminBean getAdminBean() 
    {
        String adminBeanClassName = taskdef.getBean();
        AdminBean adminBean = null;
        
        try {
            Class c = Class.forName(adminBeanClassName);
            adminBean = (AdminBean) c.newInstance();
        } 
        catch (Exception ex) {
            throw new BuildException(
                    "Unable to instantiate execution bean for admin task, " +
                    this.getTaskName() + ".  Reason:  " + ex.getLocalizedMessage());
        }
        
        return adminBean;
    } // end getAdminBean

    /**
     * Required global attributes are checked before the base checks of the properties file, the
     * script and the credentials.
     */
    protected void validateGlobalAttributes() throws BuildException {
        Enumeration attribs = taskdef.getAttributes().getAttributes();
        Attribute cur_attrib = null;
        
        while (attribs.hasMoreElements()) {
            cur_attrib = (Attribute) attribs.nextElement();
            if (cur_attrib.isGlobal() && cur_attrib.isRequired()) {
                this.requireAttribute(cur_attrib.getName());
            }
        }        
        super.validateGlobalAttributes();
    }
    
    /**
     * Checks required per-resource attributes in the current set, then adds each collected
     * Property to the PropertyList of its type within the set it was created in.
     */
    protected void validateInstanceAttributes() throws BuildException {
        Enumeration attribs = taskdef.getAttributes().getAttributes();
        Attribute cur_attrib = null;
        
        while (attribs.hasMoreElements()) {
            cur_attrib = (Attribute) attribs.nextElement();
            if (!cur_attrib.isGlobal() && cur_attrib.isRequired()) {
                this.requireAttribute(cur_attrib.getName());
            }
        }
        
        // Saved and restored after the loop, because the loop switches the current set and
        // execute's iteration over the sets must continue where it was.
        int origPropSet = this.getProfile().getCurrentPropertySet();
        Enumeration propEnum = this.properties.elements();
        Property cur_prop = null;
        PropertyList prop_list = null;
        while (propEnum.hasMoreElements()) {
            cur_prop = (Property) propEnum.nextElement();
            this.getProfile().setCurrentPropertySet(cur_prop.getIndex());
            prop_list = PropertyList.getPropertyList(cur_prop.getType(), this.getProfile());
            prop_list.addProperty(cur_prop);
        }
        this.getProfile().setCurrentPropertySet(origPropSet);
        
        super.validateInstanceAttributes();
    }
}
