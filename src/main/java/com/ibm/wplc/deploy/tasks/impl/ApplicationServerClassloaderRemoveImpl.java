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

/**
 * Removes the classloaders with the specified mode from the application server
 * 
 * Required Settings: cell - the name of the cell
 * 
 * node - the name of the node
 * 
 * server - the name of the server
 * 
 * mode - the mode of the classloader to remove
 * 
 * Optional Settings: none
 * 
 */

public class ApplicationServerClassloaderRemoveImpl extends AbstractAdminBeanImpl
{
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props)
	{
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String mode = props.getProperty("mode");

		ObjectName[] objArray = null;
		ConfigService configService = null;
		Session session = new Session();
		try
		{
			// The resolve target is the server's ApplicationServer object, under the scope
			// returned by getScope.
			String scope = getScope(cell, node, server) + ":ApplicationServer=";

			configService = helper.getConfigServiceProxy();
			objArray = configService.resolve(session, scope);

			// Unlike the create task, an unresolved scope here ends the task quietly rather than
			// failing it.
			if (objArray.length <= 0)
			{
				System.out.println("Nothing found at this scope... exiting");
				return;
			}

			ObjectName oObjName = configService.resolve(session, scope)[0];
			ObjectName[] resources = configService.queryConfigObjects(session, oObjName,
					ConfigServiceHelper.createObjectName(null, "Classloader"), null);

			// Every classloader with the given mode is deleted, together with anything it holds,
			// such as its LibraryRefs.
			for (int i = 0; i < resources.length; i++)
			{
				String moderefFromWAS = (String) configService.getAttribute(session, resources[i], "mode");
				// A classloader with no mode gives null here and fails the task with a
				// NullPointerException.
				if (moderefFromWAS.equals(mode))
				{
					configService.deleteConfigData(session, resources[i]);
					System.out.println("Application Server ClassLoader with mode " + mode + " removed from server: "
							+ server);
				}
			}

			// Deletions only take effect on save; the finally block always discards the session.
			configService.save(session, false);
		}
		catch (Exception ex)
		{
			System.out.println("Application Server Classloader with mode " + mode + " remove fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		}
		finally
		{
			try
			{
				// The discard is skipped for a null configService, left when the proxy call failed.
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
