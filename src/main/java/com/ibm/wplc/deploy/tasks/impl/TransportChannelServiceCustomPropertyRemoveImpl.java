/*
 * Deletes a named custom Property from one transport channel of the transport channel service at a
 * cell/node/server scope. Unlike the create task, a channel that does not resolve is not an error:
 * it prints a notice and returns without saving. Otherwise each Property child whose name matches
 * is deleted and the session is saved, even when none matched, and in every case the session is
 * discarded in finally.
 */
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

public class TransportChannelServiceCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties properties) {
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String propertyName = properties.getProperty("name");
		String serviceName = properties.getProperty("channelServiceName");
		String serviceType = properties.getProperty("channelServiceType");

		Session session = new Session();
		ConfigService configService = null;
		try {
			configService = connHelper.getConfigServiceProxy();

			String scope = getScope(cell, node, server) + ":TransportChannelService=:" + serviceType + "="
					+ serviceName;
			// This length check is what turns a missing channel into a quiet exit instead of an
			// exception; the next line resolves the same path again to take the first object.
			if (configService.resolve(session, scope).length > 0) {
				ObjectName objName = configService.resolve(session, scope)[0];

				ObjectName[] objectNames = configService.queryConfigObjects(session, objName,
						ConfigServiceHelper.createObjectName(null, "Property"), null);

				for (int i = 0; i < objectNames.length; ++i) {
					String name = (String) configService.getAttribute(session, objectNames[i], "name");
					// Deleting does not stop the loop, so several Properties sharing the name all
					// go; when none matches, nothing is printed.
					if (name.equals(propertyName)) {
						configService.deleteConfigData(session, objectNames[i]);
						System.out
								.println("TransportChannelService property " + propertyName + " remove success.");
					}
				}

				configService.save(session, false);
			} else {
				// No save happens on this branch, and finally still discards the session.
				System.out.println("Nothing found at this scope... exiting");
			}
		} catch (Exception ex) {
			System.out.println("TransportChannelService property " + propertyName + " remove fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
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
