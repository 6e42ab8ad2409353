/*
 * Removes from an installed application's deployment classloader every LibraryRef whose
 * libraryName equals the requested name. The containment path is resolved through the
 * ConfigService proxy, the LibraryRef children of the first match are queried and deleted, and the
 * session is saved. The finally block then discards the session whether the work succeeded,
 * returned early or failed.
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

/**
 * Removes a LibraryRef from the specified application
 * 
 * Required Settings: appName - the name of the application to modify
 * 
 * libraryName - the name of the shared library whose LibraryRef is removed
 * 
 * Optional Settings: none
 * 
 */

public class ApplicationLibraryRefRemoveImpl extends AbstractAdminBeanImpl
{
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props)
	{
		String appName = props.getProperty("appName");
		String libraryName = props.getProperty("libraryName");
		ObjectName[] objArray = null;
		ConfigService configService = null;
		Session session = new Session();
		
		try
		{
			// For appName "shop" the path reads
			// "Deployment=shop:ApplicationDeployment=:Classloader=", naming the classloader inside
			// that application's deployment.
			String scope = "Deployment=" + appName + ":ApplicationDeployment=:Classloader=";

			configService = helper.getConfigServiceProxy();
			objArray = configService.resolve(session, scope);

			// No match means the application is not installed, so the task prints, returns without
			// failing the build, and still discards the session in finally.
			if (objArray.length == 0)
			{
				System.out.println("Application with name: " + appName + " does not exit... exiting");
				return;
			}

			ObjectName oObjName = configService.resolve(session, scope)[0];
			AttributeList aAttrList = new AttributeList();
			aAttrList.add(new Attribute("libraryName", libraryName));

			ObjectName[] resources = configService.queryConfigObjects(session, oObjName,
					ConfigServiceHelper.createObjectName(null, "LibraryRef"), null);
			// The loop does not stop at the first hit, so duplicate references to the same library
			// are all deleted; with no match nothing is deleted and the save still runs.
			for (int i = 0; i < resources.length; i++)
			{
				if (((String) configService.getAttribute(session, resources[i], "libraryName")).equals(libraryName))
				{
					configService.deleteConfigData(session, resources[i]);
					System.out.println("LibraryRef " + libraryName + " remove success.");
				}
			}

			configService.save(session, false);
		}
		catch (Exception ex)
		{
			// Any failure in resolving, querying, deleting or saving is printed and rethrown as a
			// BuildException so the Ant build stops.
			System.out.println("LibraryRef " + libraryName + " remove fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		}
		finally
		{
			try
			{
				// configService is null if obtaining the proxy failed, and the discard is then
				// skipped.
				if (configService != null)
					configService.discard(session);
			}
			catch (ConfigServiceException e)
			{
				e.printStackTrace();
				throw new BuildException(e);
			}
			catch (ConnectorException e)
			{
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	}

}
