/*
 * Deletes the URL provider with the given name from the scope built from cell, node and server,
 * and only reports when no provider has that name. Providers are resolved and matched by their
 * name attribute. The session is saved on both branches, discarded in finally, and any failure
 * becomes a BuildException.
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

public class URLProviderRemoveImpl extends AbstractAdminBeanImpl
{

	public void execute(ConnectionHelper connectHelper,
			BeanProperties                      beanDef)
	{
		String cell 		  					= beanDef.getProperty("cell");
		String node 		  					= beanDef.getProperty("node");
		String server 		  				 	= beanDef.getProperty("server");
		String name 		  					= beanDef.getProperty("name");

		ConfigService            cfgServiceProxy = null;
	    Session                  sess            = null;
	    ObjectName               objNames[]      = null;

        sess = new Session();

		try
		{
		cfgServiceProxy = connectHelper.getConfigServiceProxy();
			String scope = this.getScope(cell, node, server);
			
			// find the existing URL providers in this scope
			objNames = cfgServiceProxy.resolve(sess, null, scope+ ":URLProvider=" );
			
			boolean foundProvider = false;
			ObjectName working_objName = null;
			
			// The last provider with a matching name is the one deleted; earlier matches are left
			// in place.
			for (int i=0; i<objNames.length; i++)
			{
				String thisName = (String) cfgServiceProxy.getAttribute(sess, objNames[i], "name");
				if (thisName.equals(name))
				{
					foundProvider = true;	
					working_objName = objNames[i];
				}
			}
			
			if (!foundProvider)
			{
				// A missing provider is not an error, so the build continues.
				System.out.println("URL Provider not found, no need to remove");
			}
			else
			{
				System.out.println("URL Provider with name: " + name + " exits... removing...");
				// Only the single matched object is passed to deleteConfigData.
				cfgServiceProxy.deleteConfigData(sess, working_objName);	
			}
			   
    	// Save runs even when nothing was deleted.
    	cfgServiceProxy.save(sess, false);
		} catch (Exception e)
		{
			System.out.println("URLProvider " + name + " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally
		{
			try {
				// The discard runs on every path once the proxy exists, including after save.
				if (cfgServiceProxy != null)
					cfgServiceProxy.discard(sess);
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	}

}
