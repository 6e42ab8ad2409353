/*
 * Finds the TraceLog configuration object under the trace service at the scope built from the
 * cell, node and server properties, hands it with the rest of the properties to the inherited
 * doWork, and saves the config session. The session lives only for this call: it is created first,
 * used for both lookups and the save, and discarded in the finally block whatever happens, while
 * any failure reaches Ant as a BuildException.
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

public class TraceServiceTraceLogModifyImpl extends AbstractAdminBeanImpl {
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties properties) {
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");

		Session session = new Session();
		ConfigService configService = null;
		try {
			String scope = getScope(cell, node, server);
			configService = connHelper.getConfigServiceProxy();

			// Only the first resolved trace service is used; an empty result throws on index zero
			// and ends in the catch below.
			ObjectName objName = configService.resolve(session, scope + ":TraceService=")[0];

			// Narrows from the trace service to its first TraceLog child; a scope with no TraceLog
			// also throws on index zero.
			objName = configService.queryConfigObjects(session, objName,
					ConfigServiceHelper.createObjectName(null, "TraceLog"), null)[0];

			// Whatever doWork changes is saved only if it returns normally; if it throws, the
			// catch reports failure and finally discards the session.
			super.doWork(connHelper, properties, objName, configService, null);

			configService.save(session, false);
		} catch (Exception ex) {
			System.out.println("Application Server modify fail.");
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
