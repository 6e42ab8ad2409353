package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * Updates the Security object itself at the scope built from the cell, node and server properties,
 * then saves the change.
 */
public class ModifyGlobalSecurityImpl extends BaseSecurityModify {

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

			// 1. Get global security object name
			ObjectName secObjName = configService.resolve(session, scope
					+ ":Security=")[0];
			
			// Handles the top-level Security attributes; no extra property list is passed.
			doWork(connectionHelper, props, secObjName, configService, null);

			// save global security update
			configService.save(session, false);

		} catch (Exception e) {
			System.out.println("Modify Global Security Task fail.");
			e.printStackTrace();
			throw new BuildException("Modify Global Security Task fail.", e);
		} finally {
			// Also runs after a successful save. If getting the proxy failed, configService is null
			// and the discard is skipped.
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
