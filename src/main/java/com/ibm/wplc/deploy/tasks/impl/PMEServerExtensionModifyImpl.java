/*
 * Looks up the PMEServerExtension config object whose type is given by the "type" property under
 * the cell/node/server scope. It hands that object to the inherited doWork together with the bean
 * properties, then saves the workspace session. A failure anywhere is printed and rethrown as an
 * Ant BuildException, and the session is discarded afterwards either way.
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

public class PMEServerExtensionModifyImpl extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connectionHelper, BeanProperties p) {
		String cell = p.getProperty("cell");
		String node = p.getProperty("node");
		String server = p.getProperty("server");
		String nameValue = p.getProperty("type");
		
		Session session = new Session();
		ConfigService configService =null;
		
		try {
			// Appending ":PMEServerExtension=" makes resolve return PMEServerExtension objects
			// under the scope, and the first of them is used as the root of the query below.
			String scope = getScope(cell, node, server)+":PMEServerExtension=";
			configService = connectionHelper
			.getConfigServiceProxy();
			// Only the first object of the requested type is modified; if the query finds none,
			// indexing the empty array throws and the catch turns that into a BuildException.
			ObjectName config = configService.queryConfigObjects(session,//
					configService.resolve(session, scope)[0],//
					ConfigServiceHelper.createObjectName(null, nameValue),null)[0];

			//modify the PMEServerExtension
			super.doWork(connectionHelper, p,
					config, configService, null);
			// The changes made by doWork exist only in the session workspace until this save
			// commits them.
			configService.save(session, false);
		} catch (Exception ex) {
			System.out.println("PME Server Extension modify fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		} finally {
			try {
				// Discard runs even after a save, so the workspace session is always released; if
				// the proxy was never obtained, configService is still null and the discard is
				// skipped.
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
