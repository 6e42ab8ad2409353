/*
 * Creates or updates a cache instance under a named cache provider at a cell, node or server
 * scope. The scope path resolves to a config object, and the provider is found among its
 * CacheProvider children by name attribute. The provider's CacheInstance children are then scanned
 * for the requested name. A match is updated in place with name, JNDI name, description and cache
 * size; otherwise a new CacheInstance is created under the provider. The session is saved on
 * success and discarded in the finally block on every exit, including the early return.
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

public class CacheInstanceCreateImpl extends AbstractAdminBeanImpl {
	  public void execute( ConnectionHelper cHelper, BeanProperties beanProps ) 
	    {
	        String cell = beanProps.getProperty("cell");
	        String node = beanProps.getProperty("node");
	        String server = beanProps.getProperty("server");
	        String cacheProvider = beanProps.getProperty("cacheProvider");
	        String name = beanProps.getProperty("name");
	        String jndiName = beanProps.getProperty("jndiName");
	        String description = beanProps.getProperty("description");
	        String cacheSize = beanProps.getProperty("cacheSize");
	        ObjectName cacheProviderOBJ = null;
	        Session sess = null;
	        ConfigService cs = null;
	        
	        sess = new Session();
	        try
	        {
	            String scopePath = getScope(cell, node, server);
	            cs = (ConfigService)cHelper.getConfigServiceProxy();
	            ObjectName[] matchedScopeArr = cs.resolve(sess, scopePath);
	            ObjectName scopeOBJ = matchedScopeArr[0];

	            ObjectName[] allCacheProviders = cs.queryConfigObjects(sess, scopeOBJ, ConfigServiceHelper.createObjectName(null, "CacheProvider"), null);

	            for(int i = 0; i < allCacheProviders.length; i++)
	            {
	                String attValue = (String)cs.getAttribute(sess, allCacheProviders[i], "name");
	                // The first provider with the requested name is used, and later duplicates are
	                // ignored.
	                if(attValue.equals(cacheProvider))
	                {
	                    cacheProviderOBJ = allCacheProviders[i];
	                    break;
	                }
	            }

	            // Returning here skips the save, so no changes are written; the finally block
	            // still discards the session.
	            if(cacheProviderOBJ == null)
	            {
	                System.out.println((new StringBuilder()).append("No cache provider was found with name: ").append(cacheProvider).toString());
	                return;
	            }

	            AttributeList attrList = new AttributeList();
	            attrList.add(new Attribute("name", name));
	            attrList.add(new Attribute("jndiName", jndiName));
	            attrList.add(new Attribute("description", description));
	            // cacheSize arrives as text and is stored as an Integer, so "2000" becomes 2000. A
	            // missing or non-numeric value throws NumberFormatException, which the catch wraps
	            // in a BuildException before anything is created.
	            attrList.add(new Attribute("cacheSize", new Integer(Integer.parseInt(cacheSize))));

	            ObjectName[] allCacheInstances = cs.queryConfigObjects(sess, cacheProviderOBJ, ConfigServiceHelper.createObjectName(null, "CacheInstance"), null);

                boolean cacheInstanceExists = false;
	            for(int i = 0; i < allCacheInstances.length; i++)
	            {
	                String curName = (String)cs.getAttribute(sess, allCacheInstances[i], "name");
	                // Every instance with this name receives the same attributes, and any match
	                // suppresses creation.
	                if(curName.equals(name))
	                {
	                    cs.setAttributes(sess, allCacheInstances[i], attrList);
	                    cacheInstanceExists = true;

	                    System.out.println("Cache Instance " + name + " modify success.");
	                }
	            }
	            
	            if(!cacheInstanceExists)
	            {
	                // The new object is attached through the provider's "CacheInstance" attribute,
	                // using the same attribute list as the update path.
	                cs.createConfigData(sess, cacheProviderOBJ, "CacheInstance", "CacheInstance", attrList);
	                System.out.println("Cache Instance " + name + " created successfully");
	            }

	            cs.save(sess, false);

	        }
	        catch(Exception e)
	        {
	            System.out.println((new StringBuilder()).append("Cache Instance ").append(name).append(" create fail.").toString());
	            e.printStackTrace();
	            throw new org.apache.tools.ant.BuildException(e);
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
	                // Thrown from finally, this replaces any exception the try block was already
	                // throwing.
	                throw new org.apache.tools.ant.BuildException(e);
	            }
	            catch(ConnectorException e)
	            {
	                e.printStackTrace();
	                throw new org.apache.tools.ant.BuildException(e);
	            }
	        }
	    }
}
