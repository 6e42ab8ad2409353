/*
 * Deletes every SSLConfig whose alias matches the "alias" property under the Security object of
 * the cell, node and server scope, then saves. Failures become a BuildException, and the session
 * is discarded in finally.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class SSLRepertoireRemoveImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connCtx, BeanProperties ctx) {

		String cell = ctx.getProperty("cell");
		String node = ctx.getProperty("node");
		String server = ctx.getProperty("server");
		String alias = ctx.getProperty("alias");

		ConfigService configService = null;
		Session session = new Session();

		try {
			String scope = getScope(cell, node, server);
			configService = connCtx.getConfigServiceProxy();

			// Find SSL repertoires under the security object of the scope
			ObjectName[] sslrpOBs = configService.resolve(session, scope + ":"
					+ "Security" + "="+":"
					+ "SSLConfig" + "=");

			// There is no break, so duplicates with the same alias are all deleted.
			for (int i = 0; i < sslrpOBs.length; i++) {

				if (((String) configService.getAttribute(session,
						sslrpOBs[i], "alias"))
						.equals(alias)) {
					System.out.println("SSL repertoire " + alias + " remove success.");
					configService.deleteConfigData(session,sslrpOBs[i]);
				}
			}

			// The save runs even when no alias matched, committing an unchanged session.
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("SSL repertoire " + alias + " remove fail.");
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
