/*
 * Creates a named custom property on the custom user registry under the security config at a cell,
 * node or server scope, or updates it if one exists. The scope path is extended to the
 * CustomUserRegistry object, and its Property children are scanned by name. Matching ones get the
 * new name, value and description. When none matches, a new Property is created under the
 * registry's properties attribute. Changes are saved, and the session is discarded in the finally
 * block.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class CURCustomPropertyCreateImpl extends AbstractAdminBeanImpl{

	  public void execute( ConnectionHelper cHelper, BeanProperties beanProps ) 
	    {
	        String cell = beanProps.getProperty("cell");
	        String node = beanProps.getProperty("node");
	        String server = beanProps.getProperty("server");
	        String name = beanProps.getProperty("name");
	        String value = beanProps.getProperty("value");
	        String description = beanProps.getProperty("description");
		  
	        Session sess = null;
	        ConfigService cs = null;
	        ObjectName[] matchedScopeArr = null;
	        
	        sess = new Session();
	        try
	        {
	            String scopePath = getScope(cell, node, server);
	            // Appending the Security and CustomUserRegistry segments makes resolve return the
	            // registry object itself rather than the bare scope.
	            scopePath += ":Security=:CustomUserRegistry=";
	            cs = (ConfigService)cHelper.getConfigServiceProxy();
	            matchedScopeArr = cs.resolve(sess, scopePath);
	            ObjectName customURSchemeObjName = matchedScopeArr[0];
	            boolean foundCustomProperty = false;
	            ObjectName[] curPropertiesArr = cs.queryConfigObjects(sess, customURSchemeObjName, ConfigServiceHelper.createObjectName(null, "Property"), null);
	            // One attribute list serves both the update and the create path, so the same three
	            // values end up on the object either way. Null value or description properties are
	            // passed through as null attributes.
	            AttributeList newCustomPropertyAttrList = new AttributeList();
	            newCustomPropertyAttrList.add(new Attribute("name", name));
	            newCustomPropertyAttrList.add(new Attribute("value", value));
	            newCustomPropertyAttrList.add(new Attribute("description", description));
	            for(int i = 0; i < curPropertiesArr.length; i++)
	            {
	                String curPropertyName = (String)cs.getAttribute(sess, curPropertiesArr[i], "name");
	                // There is no break, so every existing property with this name is overwritten.
	                // A single match is enough to skip creation.
	                if(curPropertyName.equals(name))
	                {
	                    cs.setAttributes(sess, curPropertiesArr[i], newCustomPropertyAttrList);
	                    foundCustomProperty = true;
	                    System.out.println("Custom CUR property " + name + " modify success.");
	                }
	            }
	            
	            if(!foundCustomProperty)
	            {
	                // "properties" is the registry attribute that holds the new Property child.
	                cs.createConfigData(sess, customURSchemeObjName, "properties", "Property", newCustomPropertyAttrList);
	                System.out.println("Custom CUR property " + name + " create success.");
	            }
	            cs.save(sess, false);
	        } catch(Exception e)
	        {
	            System.out.println("Custom CUR property " + name + " create fail.");
	            e.printStackTrace();
	            throw new BuildException(e);
	        }
	        finally
	        {
	            try
	            {
	                if (cs != null)
	                    cs.discard(sess);
	            }
	            catch(ConfigServiceException e)
	            {
	                e.printStackTrace();
	                // Thrown from finally, this replaces any exception already leaving the try
	                // block.
	                throw new BuildException(e);
	            }
	            catch(ConnectorException e)
	            {
	                e.printStackTrace();
	                throw new BuildException(e);
	            }
	        }
	    }
}
