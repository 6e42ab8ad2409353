/*
 * Creates the property extension repository tables by running the
 * setupIdMgrPropertyExtensionRepositoryTables admin command in a config session. execute obtains
 * the config service and calls runCreateCommand. It saves only when the command reports success,
 * throws otherwise, and always discards the session in the finally block. runCreateCommand binds
 * the command to that session, sets schemaLocation, databaseType and dbURL directly, passes seven
 * more parameter names to processParams, runs the command and returns whether its result
 * succeeded.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.ant.BuildException;

/**
 * Creates the tables of the Identity Mgr Property Extension (LA) repository
 * with the setupIdMgrPropertyExtensionRepositoryTables admin command
 *
 */
public class LaTablesCreateImpl extends BaseSecurityModify {


	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {

		Session session = new Session();
		ConfigService cs = null;

		try {

			cs = connHelper.getConfigServiceProxy();

			// The save is reached only after a successful command; a failure skips straight to the
			// exception path.
			if (runCreateCommand(session, props, cs, connHelper)) {
				System.out.println("LA tables were created successfully.");
				cs.save(session, false);
			} else {
				// Thrown inside the try block, this is caught below and rewrapped as "Create DB
				// failed." with this exception as its cause.
				throw new BuildException("Create DB repository failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("Create DB failed.", e);
		} finally {
			try {
				if (cs != null) {
					cs.discard(session);
				}
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}

	}

	/**
	 * Returns true only on a successful command result. Lookup and execution errors propagate to
	 * execute, which wraps them in a BuildException.
	 */
	protected boolean runCreateCommand(Session ss, BeanProperties props,
			ConfigService cs, ConnectionHelper connHelper)
			throws CommandNotFoundException, CommandException,
				ConnectorException, ConfigServiceException {

		// create the command
		AdminCommand cmd =
			getCommandMgr(props, connHelper).
				createCommand("setupIdMgrPropertyExtensionRepositoryTables");

		// Binding the command to ss puts its changes in the session that execute saves or
		// discards.
		cmd.setConfigSession(ss);
		cmd.setLocale(Locale.getDefault());

		cmd.setParameter("schemaLocation", props.getProperty("schemaLocation"));
		cmd.setParameter("databaseType", props.getProperty("databaseType"));
		cmd.setParameter("dbURL", props.getProperty("dbURL"));

		// The keys are further parameter names, each paired with the "string" type tag for
		// processParams.
		Map<String,String>replaceables = new HashMap<String,String>();
		replaceables.put("laPropXML", "string");
		replaceables.put("dbAdminId", "string");
		replaceables.put("dbAdminPassword", "string");
		replaceables.put("derbySystemHome", "string");
		replaceables.put("reportSqlError", "string");
		replaceables.put("file", "string");
		replaceables.put("dbDriver", "string");

		processParams(cmd, props, replaceables);
		// execute
		cmd.execute();
		log("Result: " + cmd.getResult());
		// On failure the result's exception is printed and false is returned, so execute throws.
		boolean result = cmd.getCommandResult().isSuccessful();
		if (!result) {
			cmd.getCommandResult().getException().printStackTrace();
		}
		return result;

	}
}
