/*
 * Ant task that reads an XML task-definition document from a file or a classpath resource and
 * registers each task it describes with the project. execute checks that exactly one source is
 * given, opens a stream, parses it to a DOM and requires a taskset root before handing off to
 * loadTaskSet. loadTaskSet builds a TaskSet chained to its parent and makes two passes over the
 * children: the first collects attribute, attrset and property definitions, and the second
 * resolves attrsetref elements, tasks and nested tasksets. Because of this ordering, an attrset
 * declared after a task in the same set is still found when that task references it. Each task
 * gets its own attributes and nested elements plus those copied from its enclosing set, then is
 * registered through TaskDefinition.defineTask.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.deploy.tasks.typedefs.Attribute;
import com.ibm.wplc.deploy.tasks.typedefs.AttributeSet;
import com.ibm.wplc.deploy.tasks.typedefs.EnumAttribute;
import com.ibm.wplc.deploy.tasks.typedefs.PropertyDefinition;
import com.ibm.wplc.deploy.tasks.typedefs.TaskDefinition;
import com.ibm.wplc.deploy.tasks.typedefs.TaskSet;
import com.ibm.wplc.deploy.tasks.utils.XMLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TaskSetTask extends Task {
    
    /**
     * Classpath resource name of the definition document; execute rejects setting both this and
     * file.
     */
    private String resource = null;
    private File   file     = null;
    /**
     * Search path for the AntClassLoader, used only when resource is set; filled by
     * createClasspath, setClasspath and setClasspathRef.
     */
    private Path   classpath   = null;
    /**
     * Kept only so execute can warn that a classpath reference is ignored when file is used.
     */
    private String classpathId = null;
    
    
    /**
     * Called by Ant for each nested classpath element; lazily creates the root Path and returns a
     * fresh child path appended to it, so several nested classpaths accumulate.
     */
    public Path createClasspath() {
        if (classpath == null) {
            classpath = new Path(getProject());
        }
        return classpath.createPath();
    }
    
    public void execute() 
    throws BuildException {
        InputStream in = null;
        
        // Exactly one source is required: neither set fails here, both set fails on the next
        // check.
        if ((file == null) && (resource == null)) {
            throw new BuildException("Either a file or resource attribute must be specified.");
        }
        
        if ((file != null) && (resource != null)) {
            throw new BuildException("Only one of 'file' and 'resource' attributes may be used.");
        }
        
        if (file != null) {
            // A classpath only matters for resource lookup, so with a file it is reported and
            // otherwise ignored.
            if ((classpath != null) || (classpathId != null)) {
                getProject().log("The 'classpath' and 'classpathId' attributes are ignored when the 'file' attribute is used.", 
                                 Project.MSG_WARN);
            }
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new BuildException("Task definition file '" + file.getAbsolutePath() + "' not found.");
            }
        } else {
            // The resource is looked up through a loader built over the configured classpath; a
            // missing resource gives a null stream, turned into a BuildException below.
            ClassLoader loader = new AntClassLoader(getProject(), classpath);
            in = loader.getResourceAsStream(resource);
            if (in == null) {
                throw new BuildException("Resource '" + resource + "' not found.");
            }
        }
        
        // Load the task definition file
        Document doc = XMLHelper.getDocument(in, false);
        
        // Get the root taskset node. If the task set is empty,
        // return immediately.
        Element node = XMLHelper.getFirstChildElement(doc);
        if (node == null) {
            getProject().log("Task definition set is empty.", 
                                   Project.MSG_WARN);
            return;
        }
        
        // The root name is compared case-insensitively, so TaskSet or TASKSET is accepted as well.
        if (!node.getLocalName().equalsIgnoreCase("taskset")) {
            throw new BuildException("Unexpected root node, '" + node.getLocalName() + "', in task definitions.");
        }
        
        // The root set has no base, which makes loadTaskSet resolve its attrsetref elements
        // against the root set itself.
        loadTaskSet(node, null);
    }

    public void setClasspath(Path classpath) {
        // The first call stores the path as given; later calls append to it, so repeated classpath
        // attributes combine.
        if (this.classpath == null) {
            this.classpath = classpath;
        } else {
            this.classpath.append(classpath);
        }
    }

    public void setClasspathRef(Reference r) {
        // The id is stored for the warning in execute, and the reference is attached as a nested
        // path so it also takes part in resource lookup.
        classpathId = r.getRefId();
        createClasspath().setRefid(r);
    }
    
    /**
     * Explicitly define the task definition file name.
     * 
     * @param file File path to the task definition file.
     */
    public void setFile(File file) {
        this.file = file;
    }
    
    /**
     * Set the task definition file as a resource in the classpath.
     * 
     * @param resource Resource name of the task definition file.
     */
    public void setResource(String resource) {
        this.resource = resource;
    }
    
    /**
     * Returns the raw value of a mandatory XML attribute; nodeName is used only to name the
     * element in the error message.
     */
    private String getRequiredAttribute(NamedNodeMap attrs, String name, String nodeName) 
    throws BuildException {
        Node node = attrs.getNamedItem(name);
        if (node == null) {
            throw new BuildException("Required attribute '" + name + 
                                     "' is missing from <" + nodeName + 
                                     "> element.");
        } else {
            return node.getNodeValue();
        }
    }
    
    /**
     * Builds an attribute definition from an attribute element: name is required, type defaults to
     * string and is lower-cased, so enum, ENUM or Enum all give an EnumAttribute while every other
     * type value gives a plain Attribute.
     */
    private Attribute loadAttribute(Element node) {
        NamedNodeMap attrs = node.getAttributes();
        Attribute attr = null;
        
        String name = getRequiredAttribute(attrs, "name", node.getLocalName());
        
        String type = "string";
        Node typeNode = attrs.getNamedItem("type");
        if (typeNode != null) {
            type = typeNode.getNodeValue().toLowerCase();
        }
        
        if (type.equals("enum")) {
            attr = new EnumAttribute(name);
        } else {
            attr = new Attribute(name);
        }
        
        // Every XML attribute must be one of name, description, global, required or type; anything
        // else fails the whole load.
        for (int i = 0, size = attrs.getLength(); i < size; i++ ) {
            Node n = attrs.item(i);
            String key = n.getNodeName();
            String value = n.getNodeValue();
            
            if (key.equals("name") || key.equals("description")) {
                // Accounted for.
            } else if (key.equals("global")) {
                // Project.toBoolean treats true, yes and on (any case) as true and every other
                // value as false, so global="1" leaves the attribute non-global.
                attr.setGlobal(Project.toBoolean(value));
            } else if (key.equals("required")) {
                attr.setRequired(Project.toBoolean(value));
            } else if (key.equals("type")) {
                // Accounted for.
            } else {    
                throw new BuildException("Attribute '" + key + "' is not supported by <"
                        + "attribute" + "> element.");
            }
        }
        
        Element child = XMLHelper.getFirstChildElement(node);
        while (child != null) {
            String name2 = child.getLocalName();
            
            // Only enum attributes may have children, and only choice children; for example, a
            // string attribute with a choice child fails here.
            if ((attr instanceof EnumAttribute) && (name2.equalsIgnoreCase("choice"))) {
                loadChoice(child, (EnumAttribute)attr);
            } else {
                throw new BuildException("Unexpected node, '" + name2 + "', in attribute definition.");
            }
            
            child = XMLHelper.getNextSiblingElement(child);
        }
        
        return attr;
    }
    
    /**
     * Adds one allowed value to an enum attribute from a choice element: label is required and
     * becomes the choice, and default set to a true value also makes that label the default.
     */
    private void loadChoice(Element node, EnumAttribute attr) {
        NamedNodeMap attrs = node.getAttributes();
        
        // The label is read before the loop so that a default attribute listed ahead of label in
        // the map still has the label value to use.
        String defValue = getRequiredAttribute(attrs, "label", node.getLocalName());
        
        for (int i = 0, size = attrs.getLength(); i < size; i++ ) {
            Node n = attrs.item(i);
            String key = n.getNodeName();
            String value = n.getNodeValue();
            
            if (key.equals("label")) {
                attr.addChoice(value);
            } else if (key.equals("description")) {
                // Accounted for.
            } else if (key.equals("default")) {
                if (Project.toBoolean(value)) {
                    attr.setDefault(defValue);
                }
            } else {    
                throw new BuildException("Attribute '" + key + "' is not supported by <"
                        + "choice" + "> element.");
            }
        }
    }
    
    /**
     * Resolves an attrsetref element: refid is the only allowed attribute, the set with that id is
     * looked up in rootTaskSet and merged into base, and an unknown id fails the load.
     */
    private void loadAttributeRefs(Element node, TaskSet rootTaskSet, AttributeSet base) {
        NamedNodeMap attrs = node.getAttributes();
        
        String name = getRequiredAttribute(node.getAttributes(), "refid", "attrsetref");
        
        for (int i = 0, size = attrs.getLength(); i < size; i++ ) {
            Node n = attrs.item(i);
            String key = n.getNodeName();
            
            if (key.equals("refid")) {
                // Accounted for.
            } else {    
                throw new BuildException("Attribute '" + key + "' is not supported by <"
                        + "attrsetref" + "> element.");
            }
        }
        
        AttributeSet base2 = rootTaskSet.getAttributeSet(name);
        if (base2 == null) {
            throw new BuildException("Attribute set reference '" + name + "' not found.");
        }
        
        base.mergeAttributes(base2);
    }
    
    /**
     * Defines a reusable named attribute group from an attrset element: id is required and the
     * only allowed attribute, only attribute children are accepted, and the finished set is
     * registered in rootTaskSet for later refid lookups.
     */
    private void loadAttrSet(Element node, TaskSet rootTaskSet) {
        NamedNodeMap attrs = node.getAttributes();
        
        AttributeSet attrSet = new AttributeSet();
        
        String id = getRequiredAttribute(attrs, "id", node.getLocalName());
        attrSet.setId(id);
        
        for (int i = 0, size = attrs.getLength(); i < size; i++ ) {
            Node n = attrs.item(i);
            String key = n.getNodeName();
            
            if (key.equals("id")) {
                // Accounted for.
            } else {    
                throw new BuildException("Attribute '" + key + "' is not supported by <"
                        + "attrset" + "> element.");
            } 
        }
        
        Element child = XMLHelper.getFirstChildElement(node);
        while (child != null) {
            String name2 = child.getLocalName();
            
            if (name2.equalsIgnoreCase("attribute")) {
                Attribute attr = loadAttribute(child);
                attrSet.addAttribute(attr);
            } else {
                throw new BuildException("Unexpected node, '" + name2 + "', in task definition.");
            }
            
            child = XMLHelper.getNextSiblingElement(child);
        }
        
        rootTaskSet.addAttributeSet(attrSet);
    }
    
    /**
     * Builds a nested property definition from a property element; name is required and only the
     * required flag is stored, while description is accepted but not kept.
     */
    private PropertyDefinition loadProperty(Element node) {
        NamedNodeMap attrs = node.getAttributes();
        
        String name =  getRequiredAttribute(attrs, "name", node.getLocalName());
        
        PropertyDefinition prop = new PropertyDefinition(name);
        
        for (int i = 0, size = attrs.getLength(); i < size; i++ ) {
            Node n = attrs.item(i);
            String key = n.getNodeName();
            String value = n.getNodeValue();
            
            if (key.equals("name") || key.equals("description")) {
                // Accounted for.
            } else if (key.equals("required")) {
                prop.setRequired(Project.toBoolean(value));
            } else {    
                throw new BuildException("Attribute '" + key + "' is not supported by <"
                        + "property" + "> element.");
            } 
        }
        
        return prop;
    }
    
    /**
     * Builds and registers one task from a task element: name is required, bean, class and script
     * are stored as given, and children are read in document order.
     */
    private void loadTask(Element node, TaskSet parentTaskSet) {
        NamedNodeMap attrs = node.getAttributes();
        
        String name = getRequiredAttribute(attrs, "name", node.getLocalName());
        TaskDefinition task = new TaskDefinition(name);
        
        for (int i = 0, size = attrs.getLength(); i < size; i++ ) {
            Node n = attrs.item(i);
            String key = n.getNodeName();
            
            if (key.equals("name") || key.equals("description")) {
                // Accounted for.
            } else if (key.equals("bean")) {
                task.setBean(n.getNodeValue());
            } else if (key.equals("class")) {
                task.setClassName(n.getNodeValue());
            } else if (key.equals("script")) {
                task.setScriptName(n.getNodeValue());
            } else {
                throw new BuildException("Attribute '" + key + "' is not supported by <"
                        + "task" + "> element.");
            } 
        }
        
        Element child = XMLHelper.getFirstChildElement(node);
        while (child != null) {
            String name2 = child.getLocalName();
            
            if (name2.equalsIgnoreCase("attribute")) {
                Attribute attr = loadAttribute(child);
                task.addAttribute(attr);
            } else if (name2.equalsIgnoreCase("attrsetref")) {
                // Referenced sets are looked up in the enclosing task set; the first pass of
                // loadTaskSet has already registered that set's own attrset elements, whatever
                // their position.
                loadAttributeRefs(child, parentTaskSet, task.getAttributes());
            } else if (name2.equalsIgnoreCase("property")) {
                PropertyDefinition prop = loadProperty(child);
                task.addNestedElement(prop);
            } else {
                throw new BuildException("Unexpected node, '" + name2 + "', in task definition.");
            }
            
            child = XMLHelper.getNextSiblingElement(child);
        }
        
        // The enclosing set's attributes and nested elements are copied in only after the task's
        // own children have been processed.
        parentTaskSet.copyAttributes(task.getAttributes());
        parentTaskSet.copyNestedElements(task);
        
        TaskDefinition.defineTask(task, parentTaskSet, getProject());
        getProject().log("Task definition added for '" + task.getName() + "' task.", Project.MSG_VERBOSE);
    }
    
    /**
     * Builds one task set linked to baseTaskSet, accepting only name and class attributes, then
     * reads its children in two passes.
     */
    private void loadTaskSet(Element node, TaskSet baseTaskSet) {
        TaskSet taskSet = new TaskSet(baseTaskSet);
        
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0, size = attrs.getLength(); i < size; i++ ) {
            Node n = attrs.item(i);
            String key = n.getNodeName();
            String value = n.getNodeValue();
            
            if (key.equals("name")) {
                taskSet.setName(value);
            } else if (key.equals("class")) {
                taskSet.setClassName(value);
            } else {
                throw new BuildException("Attribute '" + key + "' is not supported by <"
                        + "taskset" + "> element.");
            }
        }
        
        // First pass: only definitions are collected; every other child is skipped here and
        // checked in the second pass.
        Element child = XMLHelper.getFirstChildElement(node);
        while (child != null) {
            String name = child.getLocalName();
            
            if (name.equalsIgnoreCase("attribute")) {
                Attribute attr = loadAttribute(child);
                taskSet.addAttribute(attr);
            } else if (name.equalsIgnoreCase("attrset")) {
                loadAttrSet(child, taskSet);
            } else if (name.equalsIgnoreCase("property")) {
                PropertyDefinition prop = loadProperty(child);
                taskSet.addNestedElement(prop);
            }
            
            child = XMLHelper.getNextSiblingElement(child);
        }
        
        // Second pass: definition children are skipped, and references, tasks and nested sets are
        // handled now that all definitions of this set exist; any other element name fails.
        child = XMLHelper.getFirstChildElement(node);
        while (child != null) {
            String name = child.getLocalName();
            
            if (name.equalsIgnoreCase("attribute")) {
                // Accounted for.
            } else if (name.equalsIgnoreCase("attrset")) {
                // Accounted for.
            } else if (name.equalsIgnoreCase("property")) {
                // Accounted for.
            } else if (name.equalsIgnoreCase("attrsetref")) {
                // References are resolved against the base (parent) task set, not this one. For
                // the root set, which has no base, they are resolved against the set itself.
                loadAttributeRefs(child, (baseTaskSet != null) ? baseTaskSet : taskSet, taskSet.getAttributes());
            } else if (name.equalsIgnoreCase("task")) {
                loadTask(child, taskSet);
            } else if (name.equalsIgnoreCase("taskset")) {
                // A nested set is built with this set as its base, so its attrsetref elements
                // resolve against this set.
                loadTaskSet(child, taskSet);
            } else {
                throw new BuildException("Unexpected node, '" + name + "', in task definition set.");
            }
            
            child = XMLHelper.getNextSiblingElement(child);
        }
    }
    
}
