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
 * Adds a shareLibRef to the specified application.
 * 
 * If a LibraryRef already exists with the given library name, then the following settings are applied to the LibraryRef
 * 
 * Required settings: appName - name of an application that is installed on the WAS Cell
 * 
 * libraryName - name of a shared library defined in the WAS Cell
 * 
 * Optional settings: sharedClassloader - if true, a shared classloader is used
 * 
 */

public class ApplicationLibraryRefCreateImpl extends AbstractAdminBeanImpl
{
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props)
	{
		String appName = props.getProperty("appName");
		String libraryName = props.getProperty("libraryName");
		String sharedClassloader = props.getProperty("sharedClassloader");
		ObjectName[] objArray = null;
		ConfigService configService = null;
		Session session = new Session();
		
		try
		{
			// The scope string names the application's classloader; for appName "myApp" it reads
			// "Deployment=myApp:ApplicationDeployment=:Classloader=".
			String scope = "Deployment=" + appName + ":ApplicationDeployment=:Classloader=";

			configService = helper.getConfigServiceProxy();
			objArray = configService.resolve(session, scope);

			// An unknown application is not an error: the task prints a message and returns
			// without failing the build, though the finally block still discards the session.
			if (objArray.length == 0)
			{
				System.out.println("Application with name: " + appName + " does not exit... exiting");
				return;
			}

			ObjectName oObjName = configService.resolve(session, scope)[0];

			// add library
			AttributeList aAttrList = new AttributeList();
			aAttrList.add(new Attribute("libraryName", libraryName));
			// Without sharedClassloader, only libraryName is written, so an existing LibraryRef
			// keeps its current sharedClassloader value.
			if (sharedClassloader != null)
			{
				// Boolean.valueOf treats any text other than "true", in any case, as false.
				aAttrList.add(new Attribute("sharedClassloader", Boolean.valueOf(sharedClassloader)));
			}

			// do update if existing
			boolean found = false;
			// Every LibraryRef under this classloader with a matching libraryName is updated, so
			// duplicates are all changed, not only the first.
			ObjectName[] resources = configService.queryConfigObjects(session, oObjName,
					ConfigServiceHelper.createObjectName(null, "LibraryRef"), null);
			for (int i = 0; i < resources.length; i++)
			{
				// A LibraryRef whose libraryName is unset returns null here and fails the whole
				// task with a NullPointerException.
				if (((String) configService.getAttribute(session, resources[i], "libraryName")).equals(libraryName))
				{
					configService.setAttributes(session, resources[i], aAttrList);
					found = true;
					System.out.println("LibraryRef " + libraryName + " modify success.");
				}
			}
			// create if new
			if (!found)
			{
				configService.createConfigData(session, oObjName, "libraries", "LibraryRef", aAttrList);
				System.out.println("LibraryRef " + libraryName + " created successfully");
			}

			// The changes stay in the session workspace until save; discard in finally then
			// releases the session whether or not save ran.
			configService.save(session, false);
		}
		catch (Exception ex)
		{
			System.out.println("LibraryRef " + libraryName + " create fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		}
		finally
		{
			try
			{
				// If getConfigServiceProxy threw, configService is still null here, and the discard
				// is skipped.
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
