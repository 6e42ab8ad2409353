/*
 * Deletes every custom property with a given name from the custom user registry at a cell, node or
 * server scope, then saves the session and discards it in the finally block. Resolving a path that
 * ends in ":Property=" yields the registry's Property objects directly, so no separate query is
 * needed.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class CURCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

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
	            matchedScopeArr = cs.resolve(sess, (new StringBuilder()).append(scopePath).append(":Security=:CustomUserRegistry=:Property=").toString());
	            // Each resolved property is compared by its name attribute. An empty result or no
	            // match deletes nothing, yet the save below still runs.
	            for(int i = 0; i < matchedScopeArr.length; i++)
	            {
	                String curPropertyName = (String)cs.getAttribute(sess, matchedScopeArr[i], "name");
	                if(curPropertyName.equals(name))
	                {
	                    // The success line is printed before the delete, so if the delete throws,
	                    // the output shows both success and the fail message from the catch.
	                    System.out.println("Custom CUR property " + name + " remove success.");
	                    cs.deleteConfigData(sess, matchedScopeArr[i]);
	                }
	            }

	            cs.save(sess, false);
	        }
	        catch(Exception e)
	        {
	            System.out.println("Custom CUR property " + name + " remove fail.");
	            e.printStackTrace();
	            // Any failure is printed and rethrown as an Ant BuildException, ending the build
	            // step.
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
