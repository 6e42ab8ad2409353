/*
 * Removes every custom property with a given name from the SecureSocketLayer setting of the
 * SSLConfig whose alias matches, searching under the Security object of the cell, node and server
 * scope, and then saves the config session. The alias comes from the "alias" property and the
 * property name comes from "name". A failure prints a message and surfaces as an Ant
 * BuildException.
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

public class SSLCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connCtx, BeanProperties ctx) {

		String cell = ctx.getProperty("cell");
		String node = ctx.getProperty("node");
		String server = ctx.getProperty("server");

		String propertyName = ctx.getProperty("name");
		// Despite the variable name, this holds the SSLConfig alias that selects the repertoire,
		// not a value to match.
		String propertyValue = ctx.getProperty("alias");
		ConfigService configService = null;
		Session session = new Session();

		try {
			String scope = getScope(cell, node, server);
			configService = connCtx.getConfigServiceProxy();

			// Find security object of service
			ObjectName scopeOB = configService.resolve(session, scope + ":"
					+ "Security" + "=")[0];
			ObjectName[] sslConfigOBs = configService.queryConfigObjects(
					session, scopeOB, ConfigServiceHelper.createObjectName(
							null, "SSLConfig"), null);
			ObjectName sslObject = null;
			// There is no break, so if several SSLConfig objects share the alias, the last one
			// found is used.
			for (int i = 0; i < sslConfigOBs.length; i++) {

				if (((String) configService.getAttribute(session,
						sslConfigOBs[i], "alias")).equals(propertyValue)) {

					sslObject = sslConfigOBs[i];
				}
			}

			// sslConfig not exist
			if (sslObject == null) {
				// Nothing was staged in this branch, so no save runs; the finally block discards
				// the session.
				System.out.println("No SSLConfig data with alias: "
						+ propertyValue + " exists.");
			} else {
				// search property
				ObjectName[] sslPropOBs = configService.queryConfigObjects(
						session, configService.resolve(session, sslObject,
								"SecureSocketLayer" + "=")[0],
						ConfigServiceHelper.createObjectName(null,
								"Property"), null);
				// Every property whose name matches is deleted, so duplicates are all removed.
				for (int i = 0; i < sslPropOBs.length; i++) {

					if (((String) configService.getAttribute(session,
							sslPropOBs[i], "name"))
							.equals(propertyName)) {
						System.out.println("Custom SSL property " + propertyName
								+ " remove success.");
						configService.deleteConfigData(session,
								sslPropOBs[i]);
					}
				}

				// The false flag makes the save fail on a conflicting workspace change instead of
				// overwriting it.
				configService.save(session, false);
			}
		} catch (Exception e) {
			System.out.println("Custom SSL property " + propertyName
					+ " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			// Discard always runs, even after save; it is skipped when configService is still null
			// because getConfigServiceProxy failed.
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
