/*
 * Configures the property extension repository by running the setIdMgrPropertyExtensionRepository
 * admin command in a config session. execute obtains the config service and calls
 * runCreateCommand. It saves the session only when the command reports success and throws
 * otherwise, and the finally block discards the session. runCreateCommand binds the command to
 * that session, sets its fixed parameters from the bean properties, passes a map of further
 * parameter names to processParams, runs the command and returns the result's success flag.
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
 * Configures the Identity Mgr Property Extension (LA) repository
 * with the setIdMgrPropertyExtensionRepository admin command
 *
 */
public class LaRepositoryCreateImpl extends BaseSecurityModify {


	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {

		Session session = new Session();
		ConfigService cs = null;

		try {

			cs = connHelper.getConfigServiceProxy();

			// The save happens only on success, so a failed command leaves nothing committed
			// before the discard.
			if (runCreateCommand(session, props, cs, connHelper)) {
				System.out.println("LA repository was created successfully.");
				cs.save(session, false);
			} else {
				// This BuildException is raised inside the try block, so the catch below rewraps
				// it as "Create LA failed." with this one as its cause.
				throw new BuildException("Create LA repository failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("Create LA failed.", e);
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
	 * Returns true only when the command result reports success. Command lookup and execution
	 * errors propagate to execute, which wraps them.
	 */
	protected boolean runCreateCommand(Session ss, BeanProperties props,
			ConfigService cs, ConnectionHelper connHelper)
			throws CommandNotFoundException, CommandException,
				ConnectorException, ConfigServiceException {

		// create the command
		AdminCommand cmd =
			getCommandMgr(props, connHelper).
				createCommand("setIdMgrPropertyExtensionRepository");

		// Binding the command to ss makes its changes part of the session that execute saves or
		// discards.
		cmd.setConfigSession(ss);
		cmd.setLocale(Locale.getDefault());

		cmd.setParameter("dataSourceName", props.getProperty("dataSourceName"));
		cmd.setParameter("databaseType", props.getProperty("databaseType"));
		cmd.setParameter("dbURL", props.getProperty("dbURL"));
		// entityRetrievalLimit must be a decimal integer string; a missing or non-numeric value
		// throws NumberFormatException before the command runs.
		cmd.setParameter("entityRetrievalLimit",
			new Integer(props.getProperty("entityRetrievalLimit")));
		cmd.setParameter("JDBCDriverClass", props.getProperty("JDBCDriverClass"));


		//do the replaceables
		Map<String,String>replaceables = new HashMap<String,String>();
		// Each key names a further command parameter, and each value is the type tag given with it
		// to processParams.
		replaceables.put("dbAdminId", "string");
		replaceables.put("dbAdminPassword", "string");
		replaceables.put("derbySystemHome", "string");


		processParams(cmd, props, replaceables);
		// execute
		cmd.execute();
		log("Result: " + cmd.getResult());
		// On failure the result's exception is printed and false is returned, which makes execute
		// throw.
		boolean result = cmd.getCommandResult().isSuccessful();
		if (!result) {
			cmd.getCommandResult().getException().printStackTrace();
		}
		return result;

	}
}
