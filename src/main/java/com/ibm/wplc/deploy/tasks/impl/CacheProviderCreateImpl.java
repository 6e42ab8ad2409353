/*
 * Creates a cache provider at a cell, node or server scope, or updates it when one with the same
 * name already exists there. The scope path is resolved, and the CacheProvider objects under it
 * are compared by name attribute. Matches receive the new name and description; with no match, a
 * new CacheProvider is created under the scope. The session is then saved and discarded in the
 * finally block.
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

public class CacheProviderCreateImpl extends AbstractAdminBeanImpl {
	  public void execute( ConnectionHelper cHelper, BeanProperties beanProps ) 
	    {
	        String cell = beanProps.getProperty("cell");
	        String node = beanProps.getProperty("node");
	        String server = beanProps.getProperty("server");
	        String name = beanProps.getProperty("name");		//cacheProviderName
	        String description = beanProps.getProperty("description");
	        
	        Session sess = null;
	        ConfigService cs = null;
	        ObjectName[] matchedScopeArr = null;
		  
	        sess = new Session();
	        try
	        {
	            String scopePath = getScope(cell, node, server);
	            cs = (ConfigService)cHelper.getConfigServiceProxy();
	            matchedScopeArr = cs.resolve(sess, scopePath);
	            // Only the first object the scope path resolves to is used.
	            ObjectName scopeObjName = matchedScopeArr[0];
	            ObjectName[] cacheProviderArr = cs.queryConfigObjects(sess, scopeObjName, ConfigServiceHelper.createObjectName(null, "CacheProvider"), null);

	            // One attribute list serves both the update and the create path. A null
	            // description property is passed through as a null attribute value.
	            AttributeList newCacheProviderAttrList = new AttributeList();
	            newCacheProviderAttrList.add(new Attribute("name", name));
	            newCacheProviderAttrList.add(new Attribute("description", description));

	            boolean cacheProviderExits = false;
	            for(int i = 0; i < cacheProviderArr.length; i++)
	            {
	                String curCacheProviderName = (String)cs.getAttribute(sess, cacheProviderArr[i], "name");
	                // There is no break, so every provider with this name is overwritten, and any
	                // match prevents creating another.
	                if(curCacheProviderName.equals(name))
	                {
	                    cs.setAttributes(sess, cacheProviderArr[i], newCacheProviderAttrList);
	                    cacheProviderExits = true;
	                    System.out.println("CacheProvider " + name + " modify success.");
	                }
	            }
	            
	            if(!cacheProviderExits)
	            {
	                // The new provider hangs off the scope object through its "CacheProvider"
	                // attribute.
	                cs.createConfigData(sess, scopeObjName, "CacheProvider", "CacheProvider", newCacheProviderAttrList);
	                System.out.println("CacheProvider " + name + " create success.");
	            }

	            cs.save(sess, false);

	        }
	        catch(Exception e)
	        {
	            // Any failure in the steps above is printed and rethrown as an Ant BuildException
	            // so the build stops.
	            System.out.println("CacheProvider " + name + " create fail.");
	            e.printStackTrace();
	            throw new BuildException(e);
	        }
	        finally
	        {
	            try
	            {
	                // Discard always follows the save; if the proxy was never obtained, cs is null
	                // and the discard is skipped.
	                if (cs != null)
	                    cs.discard(sess);
	            }
	            catch(ConfigServiceException e)
	            {
	                e.printStackTrace();
	                // Thrown from finally, this replaces any BuildException already leaving the
	                // try block.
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
