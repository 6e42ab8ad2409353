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
 * Adds a new library to be shared with a classloader attached to application server
 * 
 * Required Settings: cell - the name of the cell
 * 
 * node - the name of the node
 * 
 * server - the name of the server
 * 
 * mode - the mode of the classloader i.e PARENT_FIRST
 * 
 * libraryName - the name of the shared library to add
 * 
 * Optional Settings: none
 * 
 */

public class ApplicationServerLibraryRefCreateImpl extends AbstractAdminBeanImpl
{
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props)
	{
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String mode = props.getProperty("mode");
		String libraryName = props.getProperty("libraryName");

		ConfigService configService = null;
		Session session = new Session();

		ObjectName[] resources;
		try
		{
			// The resolve target is the server's ApplicationServer object, under the scope
			// returned by getScope.
			String scope = getScope(cell, node, server) + ":ApplicationServer=";

			configService = helper.getConfigServiceProxy();
			// An unresolved scope throws ArrayIndexOutOfBoundsException here instead of returning
			// with a message.
			ObjectName oAppServerObjName = configService.resolve(session, scope)[0];
			resources = configService.queryConfigObjects(session, oAppServerObjName,
					ConfigServiceHelper.createObjectName(null, "Classloader"), null);

			// first classloader with the requested mode
			ObjectName classloader = null;
			// Only the first classloader with this mode is used; any other classloaders with the
			// same mode are left unchanged.
			for (int i = 0; i < resources.length; i++)
			{
				String moderefFromWAS = (String) configService.getAttribute(session, resources[i], "mode");
				// A classloader with no mode set gives null here and fails the task.
				if (moderefFromWAS.equals(mode))
				{
					classloader = resources[i];
					break;
				}
			}

			// The library is never attached when no classloader has this mode; run the classloader
			// create task first.
			if (classloader == null)
			{
				System.out.println("No classloader was found with mode: " + mode);
				return;
			}

			AttributeList aAttrList = new AttributeList();
			aAttrList.add(new Attribute("libraryName", libraryName));

			boolean found = false;
			ObjectName[] resourcesLibraries = configService.queryConfigObjects(session, classloader,
					ConfigServiceHelper.createObjectName(null, "LibraryRef"), null);
			// Every matching LibraryRef is rewritten; setting only libraryName leaves each one as
			// it was.
			for (int i = 0; i < resourcesLibraries.length; i++)
			{
				// A LibraryRef with no libraryName set aborts the task with a
				// NullPointerException.
				if (((String) configService.getAttribute(session, resourcesLibraries[i], "libraryName"))
						.equals(libraryName))
				{
					configService.setAttributes(session, resourcesLibraries[i], aAttrList);
					found = true;
					System.out.println("LibraryRef " + libraryName + " modify success.");
				}
			}

			if (!found)
			{
				configService.createConfigData(session, classloader, "libraries", "LibraryRef", aAttrList);
				System.out.println("LibraryRef " + libraryName + " created successfully");
			}

			// Changes persist only on save; the session is always discarded in finally, including
			// after an early return.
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
				// configService is null if the proxy call failed, and the discard is then skipped.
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
