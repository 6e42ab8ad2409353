/*
 * Deletes every cache provider with a given name at a cell, node or server scope. The scope path
 * is resolved, returning early with a message when nothing matches. Each CacheProvider under the
 * first resolved object whose name attribute equals the requested name is then deleted before the
 * session is saved. The finally block discards the session on every exit, the early return
 * included.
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

public class CacheProviderRemoveImpl extends AbstractAdminBeanImpl {

	  public void execute( ConnectionHelper cHelper, BeanProperties beanProps ) 
	    {
	        String cell = beanProps.getProperty("cell");
	        String node = beanProps.getProperty("node");
	        String server = beanProps.getProperty("server");
	        String name = beanProps.getProperty("name");

	        Session sess = null;
	        ConfigService cs = null;
	        ObjectName[] matchedScopeArr = null;

	        sess = new Session();
	        try
	        {
	            String scopePath = getScope(cell, node, server);
	            cs = (ConfigService)cHelper.getConfigServiceProxy();
	            matchedScopeArr = cs.resolve(sess, scopePath);

	            if(matchedScopeArr.length <= 0)
	            {
	                System.out.println("Nothing found at this scope... exiting");
	                return;
	            }

	            ObjectName scopeOBJ = matchedScopeArr[0];
	            ObjectName[] allCacheProviders = cs.queryConfigObjects(sess, scopeOBJ, ConfigServiceHelper.createObjectName(null, "CacheProvider"), null);
	            for(int i = 0; i < allCacheProviders.length; i++)
	            {
	                String curCacheProviderName = (String)cs.getAttribute(sess, allCacheProviders[i], "name");
	                // There is no break, so duplicates are all removed. A null name never matches
	                // because equals is called on the stored name.
	                if(curCacheProviderName.equals(name))
	                {
	                    // The success line is printed before the delete, so a failing delete shows
	                    // both it and the fail message from the catch.
	                    System.out.println("CacheProvider " + name + " remove success.");
	                    cs.deleteConfigData(sess, allCacheProviders[i]);
	                }
	            }

	            // Save runs even when nothing matched, writing no changes in that case.
	            cs.save(sess, false);

	        }
	        catch(Exception e)
	        {
	            System.out.println("CacheProvider " + name + " remove fail.");
	            e.printStackTrace();
	            // Failures reach Ant as a BuildException, stopping the build step.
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
