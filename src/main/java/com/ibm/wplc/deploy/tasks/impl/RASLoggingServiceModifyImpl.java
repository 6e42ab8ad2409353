/*
 * Finds the RASLoggingService under the cell/node/server scope and lets the inherited doWork apply
 * the bean properties to it, then saves the session. Errors become a BuildException, and the
 * session is discarded once the proxy has been obtained.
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

public class RASLoggingServiceModifyImpl extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connectionHelper, BeanProperties p) {
		String cell = p.getProperty("cell");
		String node = p.getProperty("node");
		String server = p.getProperty("server");
		
		Session session = new Session();
		ConfigService configService =null;
		
		try {
			// The scope is resolved as given, and the RASLoggingService is then searched for
			// beneath it.
			String scope = getScope(cell, node, server);
			configService = connectionHelper
			.getConfigServiceProxy();
			
			// Only the first RASLoggingService found is modified; if none exists, indexing the
			// empty result throws and the build fails.
			ObjectName raslogging = configService.queryConfigObjects(session,
					configService.resolve(session, scope)[0],
					ConfigServiceHelper.createObjectName(null, "RASLoggingService"),null)[0];
			//修改service
			super.doWork(connectionHelper, p,
					raslogging, configService, null);
			configService.save(session, false);
		} catch (Exception ex) {
			System.out.println("Application Server modify fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		} finally {
			// The discard also runs after a successful save, releasing the workspace session; it
			// is skipped when the proxy was never obtained.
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
