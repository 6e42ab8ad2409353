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
 * Removes a LibraryRef from the specified classloader attached to the specified application server
 * 
 * Required Settings: cell - the name of the cell
 * 
 * node - the name of the node
 * 
 * server - the name of the server
 * 
 * mode - the mode of the classloader to target i.e. PARENT_FIRST
 * 
 * libraryName - the name of the shared library to remove
 * 
 */

public class ApplicationServerLibraryRefRemoveImpl extends AbstractAdminBeanImpl
{
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props)
	{
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String mode = props.getProperty("mode");
		String libraryName = props.getProperty("libraryName");

		ObjectName[] objArray = null;
		ConfigService configService = null;
		Session session = new Session();
		ObjectName[] resources;

		try
		{
			// The resolve target is the server's ApplicationServer object, under the scope
			// returned by getScope.
			String scope = getScope(cell, node, server) + ":ApplicationServer=";

			configService = helper.getConfigServiceProxy();
			objArray = configService.resolve(session, scope);

			// Only the first resolved object is searched for classloaders, and an empty result
			// ends the task quietly.
			if (objArray.length > 0)
			{
				resources = configService.queryConfigObjects(session, configService.resolve(session, scope)[0],
						ConfigServiceHelper.createObjectName(null, "Classloader"), null);
			}
			else
			{
				System.out.println("Nothing found at this scope... exiting");
				return;
			}

			// first classloader with the requested mode
			ObjectName classloader = null;
			// Only the first classloader with this mode is checked, so the same library under a
			// second classloader of that mode stays.
			for (int i = 0; i < resources.length; i++)
			{
				String moderefFromWAS = (String) configService.getAttribute(session, resources[i], "mode");
				if (moderefFromWAS.equals(mode))
				{
					classloader = resources[i];
					break;
				}
			}

			// A missing classloader is not an error and nothing is saved.
			if (classloader == null)
			{
				System.out.println("No classloader was found with mode: " + mode);
				return;
			}

			AttributeList aAttrList = new AttributeList();
			aAttrList.add(new Attribute("libraryName", libraryName));

			ObjectName[] resourcesLibraries = configService.queryConfigObjects(session, classloader,
					ConfigServiceHelper.createObjectName(null, "LibraryRef"), null);
			// All matching LibraryRefs in that classloader are deleted; when none match, the save
			// is still harmless.
			for (int i = 0; i < resourcesLibraries.length; i++)
			{
				// A LibraryRef with no libraryName gives null and fails the task.
				if (((String) configService.getAttribute(session, resourcesLibraries[i], "libraryName"))
						.equals(libraryName))
				{
					configService.deleteConfigData(session, resourcesLibraries[i]);
					System.out.println("LibraryRef " + libraryName + " remove success.");
				}
			}

			configService.save(session, false);
		}
		catch (Exception ex)
		{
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
