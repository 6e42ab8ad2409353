/*
 * Removes the URL with a given jndiName from a named URL provider in the scope built from cell,
 * node and server. The provider is matched by name, and then only that provider's URLs are
 * searched, so a URL with the same jndiName under another provider is left alone. The session is
 * saved only after a delete and discarded in finally, and errors become a BuildException.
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

public class URLRemoveImpl extends AbstractAdminBeanImpl
{

	public void execute(ConnectionHelper connectHelper,
			BeanProperties                      beanDef)
	{
		String cell 		  = beanDef.getProperty("cell");
		String node 		  = beanDef.getProperty("node");
		String server 		  = beanDef.getProperty("server");
		String urlProviderName= beanDef.getProperty("urlProviderName");
		String jndiName 	  = beanDef.getProperty("jndiName");

		ConfigService            cfgServiceProxy = null;
	    Session                  sess            = null;
	    ObjectName[]             objNames        = null;

        sess = new Session();
        
		try
		{
			cfgServiceProxy = connectHelper.getConfigServiceProxy();
			String scope = this.getScope(cell, node, server);
			
			// ensure the urlProviderName exists -> if not, do not remove any URL
			objNames = cfgServiceProxy.resolve(sess, null, scope+ ":URLProvider=" );
			
			boolean foundURLProvider = false;
			boolean foundURL = false;
			// removedURL gates the save, so a missing provider or a missing URL leaves the
			// configuration untouched.
			boolean removedURL = false;
			
			ObjectName workingProvider = null;
			ObjectName workingURL = null;
			
			// If several providers match the name, the last one is searched.
			for (int i=0; i<objNames.length; i++)
			{
				String providerName = (String) cfgServiceProxy.getAttribute(sess, objNames[i], "name");
				if (providerName.equals(urlProviderName))
				{
					foundURLProvider = true;	
					workingProvider = objNames[i];
				}
			}

			if (!foundURLProvider)
			{
				// This only prints; the build continues without saving.
				System.out.println("Unable to remove URL: no URL Provider with name: " + urlProviderName + " exists.");
			}
			else
			{
				// ensure a URL with this jndiName exists -> if it does, continue on with remove
				ObjectName[] urls = cfgServiceProxy.resolve(sess, workingProvider, "URL=");
				
				// Only URLs under workingProvider are compared. If two of them share the jndiName,
				// the last one is deleted.
				for (int u=0; u<urls.length; u++)
				{
					String existingJNDIName = (String) cfgServiceProxy.getAttribute(sess, urls[u], "jndiName");
					
					if (existingJNDIName.equals(jndiName))
					{
						foundURL = true;
						workingURL = urls[u];
					}
				}
				
				// do the remove!
				if (foundURL)
				{
					// Only the matched URL object is deleted; the provider stays.
					cfgServiceProxy.deleteConfigData(sess, workingURL);
					removedURL = true;
					
					System.out.println("URL removed successfully.");
				}
				else
				{
					// This is not an error; removedURL stays false, so nothing is saved.
					System.out.println("URL with JNDI Name " + jndiName + " not found.");
				}
			}
			
	    	// Here false means do not overwrite on a conflict.
	    	if (removedURL)
	    		cfgServiceProxy.save(sess, false);
		} catch (Exception e)
		{
			// The catch covers lookup, delete and save failures alike, and all of them stop the
			// build.
			System.out.println("URL remove failed.");
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally
		{
			try {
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
