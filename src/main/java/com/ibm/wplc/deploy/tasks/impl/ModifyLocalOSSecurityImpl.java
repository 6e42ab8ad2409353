/*
 * Merges the given properties into the local OS user registry of the security configuration at the
 * cell, node and server scope, then saves the session. Any failure is printed and rethrown as a
 * BuildException. The finally block always discards the session, which after a save only releases
 * the workspace.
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

public class ModifyLocalOSSecurityImpl extends BaseSecurityModify {

	/**
	 * Modify local OS security
	 */
	public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
		Session session = new Session();
		// obtain a configData proxy
		ConfigService configService = null;
		try {
			String cellname = props.getProperty("cell");
			String nodename = props.getProperty("node");
			String servername = props.getProperty("server");

			configService = connectionHelper.getConfigServiceProxy();
			String scope = getScope(cellname, nodename, servername);

			// 1. Get LocalOSUserRegistry object name and merge LocalOSUserRegistry updates
			ObjectName secObjName = configService.resolve(session, scope
					+ ":Security=:LocalOSUserRegistry=")[0];

			// If resolve finds no LocalOSUserRegistry, indexing [0] throws before this call and
			// the catch turns that into a BuildException.
			doWork(connectionHelper, props, secObjName, configService, null);
			
			// save
			configService.save(session, false);

		} catch (Exception e) {
			System.out
					.println("Modify Local OS Security Task fail.");
			e.printStackTrace();
			throw new BuildException("Modify Local OS Security Task failed.", e);
		} finally {
			// Runs after success as well; configService stays null when getting the proxy failed,
			// so the discard is then skipped.
			try {
				// ensure changes are discarded if there is an exception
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
