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
 * Modifies an existing application server
 * 
 * Required Settings: cell - the name of the cell
 * 
 * node - qualifying WAS node where the server is installed
 * 
 * server - name of the application server to be modified
 * 
 */

public class ApplicationServerModifyImpl extends AbstractAdminBeanImpl
{
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props)
	{
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");

		ObjectName[] objArray = null;
		ConfigService configService = null;
		Session session = new Session();
		ObjectName[] resources;

		try
		{
			// Scope here has no ApplicationServer suffix; the ApplicationServer is found by a
			// query beneath the resolved object instead.
			String scope = getScope(cell, node, server);
			configService = helper.getConfigServiceProxy();
			objArray = configService.resolve(session, scope);
			// With no check on the resolve result, an unknown server throws
			// ArrayIndexOutOfBoundsException here, which becomes a BuildException.
			resources = configService.queryConfigObjects(session, objArray[0],
					ConfigServiceHelper.createObjectName(null, "ApplicationServer"), null);

			// Only the first ApplicationServer found is modified; the other properties in props
			// decide what doWork changes.
			super.doWork(helper, props, resources[0], configService, null);

			// Changes made by doWork persist only through this save.
			configService.save(session, false);
		}
		catch (Exception ex)
		{
			System.out.println("Application Server modify fail.");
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
