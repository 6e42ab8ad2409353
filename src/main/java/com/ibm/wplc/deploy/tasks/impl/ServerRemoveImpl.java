/*
 * Removes an application server's configuration through the WebSphere ConfigService. execute
 * resolves the scope built from the cell, node and server properties, deletes the first object it
 * resolves to, saves and calls reload. An empty resolve is treated as already removed and returns
 * without saving. The Session is discarded in the finally block, and any failure becomes an Ant
 * BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import org.apache.tools.ant.BuildException;

public class ServerRemoveImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper helper, BeanProperties properties) {
		String cellName = properties.getProperty("cell");
		String nodeName = properties.getProperty("node");
		String serverName = properties.getProperty("server");
		Session session = new Session();
		ConfigService configService = null;
		try {
			String scopeStr = getScope(cellName, nodeName, serverName);
			configService = helper.getConfigServiceProxy();

			if (configService.resolve(session, scopeStr).length <= 0) {
				// Nothing found at this scope ... it's already been deleted
				// Go no further
				System.out.println("Server already removed");
				return;
			}

			// resolve is run again here rather than reusing the earlier result, and its first
			// match is the object deleted.
			configService.deleteConfigData(session,
					configService.resolve(session, scopeStr)[0]);
			System.out.println("Application Server " + serverName
					+ " remove successful.");
			configService.save(session, false);
			reload(helper, true);
		} catch (Exception e) {
			System.out.println("Application Server " + serverName
					+ " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				if (configService != null)
					configService.discard(session);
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
