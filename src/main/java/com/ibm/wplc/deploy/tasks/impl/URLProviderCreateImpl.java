/*
 * Creates a URL provider in the scope built from cell, node and server, or updates it if one with
 * the same name exists. Existing providers are resolved and matched by name. With no match, a new
 * provider is created under the first config object the scope resolves to; with a match, the same
 * four attributes are written onto it. Both paths save, the finally block discards the session,
 * and failures become a BuildException.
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

public class URLProviderCreateImpl extends AbstractAdminBeanImpl
{

	public void execute(ConnectionHelper connectHelper,
			BeanProperties                      beanDef)
	{
		String cell 		  				 = beanDef.getProperty("cell");
		String node 		  				 = beanDef.getProperty("node");
		String server 		  				 = beanDef.getProperty("server");
		String streamHandlerClassName = beanDef.getProperty("streamHandlerClassName");
		String protocol			  			 = beanDef.getProperty("protocol");
		String name 		  						 = beanDef.getProperty("name");
		String description	  				 = beanDef.getProperty("description");

		ConfigService            cfgServiceProxy = null;
	    Session                  sess            = null;
	    ObjectName[]             objNames        = null;

        sess = new Session();
        
		try
		{
			AttributeList attributeSet = new AttributeList();
			attributeSet.add(new Attribute("name", name));
			attributeSet.add(new Attribute("description", description));
			attributeSet.add(new Attribute("streamHandlerClassName", streamHandlerClassName));
			attributeSet.add(new Attribute("protocol", protocol));
	        
			cfgServiceProxy = connectHelper.getConfigServiceProxy();
			String scope = this.getScope(cell, node, server);
			
			// find the existing URL providers in this scope
			objNames = cfgServiceProxy.resolve(sess, null, scope+ ":URLProvider=" );
			
			// The first object the scope string resolves to becomes the parent of a new provider.
			// An empty result throws an index exception, which the catch rethrows as a
			// BuildException.
			ObjectName cellObjectName = cfgServiceProxy.resolve(sess, scope)[0];
			
			boolean foundURLProvider = false;
			
			ObjectName workingProvider = null;
			// Without a break, the last provider with a matching name is the one that gets
			// modified.
			for (int i=0; i<objNames.length; i++)
			{
				String nameCheck = (String) cfgServiceProxy.getAttribute(sess, objNames[i], "name");
				if (nameCheck.equals(name))
				{
					foundURLProvider = true;	
					workingProvider = objNames[i];
				}
			}

			if (!foundURLProvider)
			{
				// do the create
				cfgServiceProxy.createConfigData(sess, cellObjectName, "URLProvider", "URLProvider", attributeSet);
			}
			else
			{
				System.out.println("URL Provider with name: " + name + " already exits... modifying...");
				// All four attributes are written, including name, which is unchanged because it
				// matched; description, protocol and handler class are replaced.
				cfgServiceProxy.setAttributes(sess, workingProvider, attributeSet);
			}
			
    	// Save runs on both branches, so an update is committed just like a create.
    	cfgServiceProxy.save(sess, false);
		} catch (Exception e)
		{
			System.out.println("URLProvider " + name + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally
		{
			try {
				// The discard also runs after a successful save. If the proxy lookup failed,
				// cfgServiceProxy is null and the discard is skipped.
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
