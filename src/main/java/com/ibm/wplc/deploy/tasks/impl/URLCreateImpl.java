/*
 * Creates a URL resource under a named URL provider in the admin configuration, with cell, node,
 * server and the URL's fields read from the bean definition. It resolves every URL provider in the
 * scope from getScope and picks the one whose name matches. It then scans the URLs under every
 * provider in that scope and stops without creating anything if one already has the same jndiName.
 * Only a successful create is saved, the session is discarded in finally, and any exception is
 * rethrown as a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class URLCreateImpl extends AbstractAdminBeanImpl
{

	public void execute(ConnectionHelper connectHelper,
			BeanProperties                      beanDef)
	{
		String cell 		  = beanDef.getProperty("cell");
		String node 		  = beanDef.getProperty("node");
		String server 		  = beanDef.getProperty("server");
		String urlProviderName= beanDef.getProperty("urlProviderName");
		String jndiName 	  = beanDef.getProperty("jndiName");
		String name 		  = beanDef.getProperty("name");
		String spec 		  = beanDef.getProperty("specification");
		String category		  = beanDef.getProperty("category");
		String description	  = beanDef.getProperty("description");

		ConfigService            cfgServiceProxy = null;
	    Session                  sess            = null;
	    ObjectName[]             objNames        = null;

        sess = new Session();
        
		try
		{
			// The list is built before connecting and uses the URL config type's attribute names,
			// so the bean property "specification" is stored as "spec".
			AttributeList attributeSet = new AttributeList();
			attributeSet.add(new Attribute("name", name));
			attributeSet.add(new Attribute("jndiName", jndiName));
			attributeSet.add(new Attribute("description", description));
			attributeSet.add(new Attribute("category", category));
			attributeSet.add(new Attribute("spec", spec));
	        
			cfgServiceProxy = connectHelper.getConfigServiceProxy();
			String scope = this.getScope(cell, node, server);
			
			// ensure the urlProviderName exists -> if not, do not create any URL
			objNames = cfgServiceProxy.resolve(sess, null, scope+ ":URLProvider=" );
			
			boolean foundURLProvider = false;
			boolean createUrlProvider = true;
			// saveWork becomes true only after createConfigData returns, so a missing provider or
			// a duplicate jndiName leaves nothing to save.
			boolean saveWork = false;
			
			ObjectName workingProvider = null;
			// There is no break, so if two providers share the name, the later one in the resolved
			// array becomes workingProvider.
			for (int i=0; i<objNames.length; i++)
			{
				String providerName = (String) cfgServiceProxy.getAttribute(sess, objNames[i], "name");
				// A null urlProviderName never equals a provider name, so it falls into the
				// not-found branch below.
				if (providerName.equals(urlProviderName))
				{
					foundURLProvider = true;	
					workingProvider = objNames[i];
				}
			}

			if (!foundURLProvider)
			{
				// This only prints; no exception is thrown, so the build goes on and nothing is
				// saved.
				System.out.println("Unable to create URL: no URL Provider with name: " + urlProviderName + " exists.");
			}
			else
			{
				// ensure a URL with this jndiName does not already exist
				for (int i=0; i<objNames.length; i++)
				{
					// Each provider is checked, not just workingProvider. For example, with
					// providers A and B, an existing URL under B with the same jndiName blocks a
					// create under A.
					ObjectName[] urls = cfgServiceProxy.resolve(sess, objNames[i], "URL=");
					
					for (int u=0; u<urls.length; u++)
					{
						String existingJNDIName = (String) cfgServiceProxy.getAttribute(sess, urls[u], "jndiName");
						
						// the jndiName must be unique across all providers in this scope
						if (existingJNDIName.equals(jndiName))
						{
							createUrlProvider = false;
							saveWork = false;
							System.out.println("JNDI Name " + jndiName + " already exists: must specify unique value to create new URL.");	
							// Returning here still runs the finally block, so the session is
							// discarded unsaved.
							return;
						}
					}
				}
				
				// do the create!
				if (createUrlProvider)
				{
					// The new URL becomes a child of the matched provider and takes every
					// attribute in attributeSet.
					cfgServiceProxy.createConfigData(sess, workingProvider, "URL", "URL", attributeSet);
					saveWork = true;
					System.out.println("URL created successfully: " + name);
				}
			}
			
	    	// Passing false to save asks the service not to overwrite on a conflict, so a
	    	// conflicting change fails and reaches the catch below.
	    	if (saveWork)
	    		cfgServiceProxy.save(sess, false);
		} catch (Exception e)
		{
			// This also catches failures from resolve and getAttribute, so any lookup error stops
			// the build.
			System.out.println("URL " + name + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally
		{
			try {
				// Discard runs on every path, including after save, so each call works in a fresh
				// session. If the proxy lookup failed, cfgServiceProxy is still null and the
				// discard is skipped.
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
