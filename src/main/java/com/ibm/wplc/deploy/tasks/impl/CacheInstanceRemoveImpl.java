/*
 * Removes cache instances with a given name from a named cache provider at a cell, node or server
 * scope. The scope path is resolved, and the provider is found among the scope's CacheProvider
 * objects by name attribute. Each of its CacheInstance children with the requested name is deleted
 * before the session is saved. Early returns for an empty scope or an unknown provider skip the
 * save, while the finally block discards the session on every exit.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class CacheInstanceRemoveImpl extends AbstractAdminBeanImpl {

	  public void execute( ConnectionHelper cHelper, BeanProperties beanProps ) 
	    {
	        String cell = beanProps.getProperty("cell");
	        String node = beanProps.getProperty("node");
	        String server = beanProps.getProperty("server");
	        String cacheProvider = beanProps.getProperty("cacheProvider");
	        String name = beanProps.getProperty("name");
	        ObjectName cacheProviderOBJ = null;
	        Session sess = null;
	        ConfigService cs = null;
	        ObjectName[] matchedScopeArr = null;

	        sess = new Session();
	        try
	        {
	            String scopePath = getScope(cell, node, server);
	            cs = (ConfigService)cHelper.getConfigServiceProxy();
	            matchedScopeArr = cs.resolve(sess, scopePath);

	            // An empty resolve result ends the task with a message rather than a
	            // BuildException.
	            if(matchedScopeArr.length <= 0)
	            {
	                System.out.println("Nothing found at this scope... exiting");
	                return;
	            }
	            ObjectName scopeOBJ = matchedScopeArr[0];

	            ObjectName[] allCacheProviders = cs.queryConfigObjects(sess, scopeOBJ, ConfigServiceHelper.createObjectName(null, "CacheProvider"), null);

	            for(int i = 0; i < allCacheProviders.length; i++)
	            {
	                String attValue = (String)cs.getAttribute(sess, allCacheProviders[i], "name");
	                // Only the first provider with that name is searched. A null cacheProvider
	                // never matches, since equals is called on the stored name, so it leads to the
	                // not-found return.
	                if(attValue.equals(cacheProvider))
	                {
	                    cacheProviderOBJ = allCacheProviders[i];
	                    break;
	                }
	            }

	            if(cacheProviderOBJ == null)
	            {
	                System.out.println((new StringBuilder()).append("No Cache Provider was found with name: ").append(cacheProvider).toString());
	                return;
	            }

	            ObjectName[] allCacheInstances = cs.queryConfigObjects(sess, cacheProviderOBJ, ConfigServiceHelper.createObjectName(null, "CacheInstance"), null);

	            for(int i = 0; i < allCacheInstances.length; i++)
	            {
	                String curName = (String)cs.getAttribute(sess, allCacheInstances[i], "name");
	                // There is no break, so duplicate instances with this name are all deleted.
	                // When none matches, the save still runs with no changes.
	                if(curName.equals(name))
	                {
	                    cs.deleteConfigData(sess, allCacheInstances[i]);
	                    System.out.println((new StringBuilder()).append("Cache Instance ").append(name).append(" remove success.").toString());
	                }
	            }

	            // Save writes the deletions. If it throws, the catch reports a remove failure and
	            // the discard still runs.
	            cs.save(sess, false);
	        }
	        catch(Exception e)
	        {
	            System.out.println((new StringBuilder()).append("Cache Instance ").append(name).append(" remove fail.").toString());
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
	                // Thrown from finally, this replaces any exception already leaving the try
	                // block.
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
