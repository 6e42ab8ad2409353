/*
 * Runs the migrateWMMConfig admin command with the wmmConfigPath property in a new config session,
 * and saves that session when the command reports success. A failed result or any exception prints
 * a message and surfaces as a BuildException, and in that case the save is skipped.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class MigrateWMMConfigImpl extends AbstractAdminBeanImpl {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76, 5724-E77, and 5655-M44, (C) Copyright Example Corp. 2001, 2005 - " + "All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure " + "restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * When false, execute leaves the command's changes unsaved in the session.
	 */
	boolean sessionAutoSave = true;

	/**
	 * Holds the outcome of the last runMigrateWMMConfigCommand call made through execute.
	 */
	boolean result = false;

	public void execute(ConnectionHelper proxy, BeanProperties prop) {
		try {
			Session session = new Session();

			ConfigService configService = proxy.getConfigServiceProxy();
			result = runMigrateWMMConfigCommand(session, prop, configService);
			if (result != true) {
				// This exception is printed below and then passed on, so a failed command fails
				// the build.
				throw new BuildException("Failed to execute migrateWMMConfig.");
			}
			if (sessionAutoSave) {
				configService.save(session, false);
			}

		} catch (Exception e) {
			System.out.println("Create WIM Security Repository fail.");
			e.printStackTrace();
			// BuildExceptions, including the one thrown for a failed command, pass through
			// unchanged; any other exception is wrapped in a new BuildException.
			throw e instanceof BuildException ? (BuildException) e : new BuildException(e);
		}
	}

	/**
	 * Builds the command through CommandMgr and binds it to the caller's session so its changes
	 * land there. It then sets the default locale and the path parameter, runs the command, and
	 * returns true only when the command result is successful.
	 */
	protected boolean runMigrateWMMConfigCommand(Session session, BeanProperties prop, ConfigService configservice) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		AdminCommand adminCommand4 = CommandMgr.getCommandMgr().createCommand("migrateWMMConfig");
		adminCommand4.setConfigSession(session);
		adminCommand4.setLocale(Locale.getDefault());
		adminCommand4.setParameter("wmmConfigPath", prop.getProperty("wmmConfigPath"));
		adminCommand4.execute();
		if (adminCommand4.getCommandResult().isSuccessful()) {
			return true;
		} else {
			return false;
		}
	}
}
