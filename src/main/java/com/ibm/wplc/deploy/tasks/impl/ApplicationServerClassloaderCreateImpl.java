/*
 * Ensures that an application server has a classloader with the requested mode, creating one only
 * when none of its existing classloaders has that mode. The server's containment path is resolved,
 * its Classloader children are read and compared by mode, a new Classloader is added under the
 * server's classloaders attribute if needed, and the session is saved and finally discarded.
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
 * Creates a new classloader for servers
 * 
 * Required Settings: cell - the name of the cell
 * 
 * node - the name of the node
 * 
 * server - the name of the server
 * 
 * mode - the mode of the class loader i.e PARENT_FIRST Optional Settings: none
 * 
 */

public class ApplicationServerClassloaderCreateImpl extends AbstractAdminBeanImpl
{
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props)
	{
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String mode = props.getProperty("mode");

		ConfigService configService = null;
		Session session = new Session();
		ObjectName[] resources;
		try
		{
			// getScope builds the cell, node and server part of the containment path; the suffix
			// narrows it to that server's ApplicationServer object.
			String scope = getScope(cell, node, server) + ":ApplicationServer=";

			configService = helper.getConfigServiceProxy();
			// The first resolved object is used without a length check, so an unknown server gives
			// an index exception that the catch turns into a BuildException.
			ObjectName oAppServerObjName = configService.resolve(session, scope)[0];

			resources = configService.queryConfigObjects(session, oAppServerObjName,
					ConfigServiceHelper.createObjectName(null, "Classloader"), null);
			AttributeList aAttrList = new AttributeList();
			aAttrList.add(new Attribute("mode", mode));

			boolean found = false;
			// There is no break, so the exists message prints once for each classloader already
			// carrying the mode, and found stays true once set.
			for (int i = 0; i < resources.length; i++)
			{
				String modeStrFromWAS = (String) configService.getAttribute(session, resources[i], "mode");

				if (modeStrFromWAS.equals(mode))
				{
					found = true;
					System.out.println("Application Server ClassLoader with mode " + mode
							+ " already exists for server: " + server);

				}
			}

			if (!found)
			{
				// The new Classloader carries only the mode from aAttrList, for example
				// PARENT_FIRST.
				configService.createConfigData(session, oAppServerObjName, "classloaders", "Classloader", aAttrList);
				System.out.println("Application Server ClassLoader with mode " + mode
						+ " created successfully for server: " + server);
			}

			configService.save(session, false);
		}
		catch (Exception ex)
		{
			System.out.println("Application Server Classloader with mode " + mode + " create fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		}
		finally
		{
			try
			{
				// configService stays null when obtaining the proxy failed, and the discard is then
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
