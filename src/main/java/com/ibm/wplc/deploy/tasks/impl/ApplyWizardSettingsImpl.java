/*
 * Runs the applyWizardSettings admin command to apply security settings taken from the bean
 * properties. execute opens a config session, and runCreateCommand builds and runs the command in
 * that session. Only a successful command result leads to save; a failed result or any exception
 * becomes a BuildException. The finally block discards the session whenever a config service proxy
 * was obtained.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class ApplyWizardSettingsImpl extends BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper helper, BeanProperties properties) {
		
		Session session = new Session();
		ConfigService configService = null;

		try {
			configService = helper.getConfigServiceProxy();
			if (runCreateCommand(session, properties, helper)) {
				System.out.println("Wizard command executed successfully.");
				// Saving only follows a successful result, so a failed command never commits its
				// changes.
				configService.save(session, true);
			} else {
				System.out.println("Wizard command failed.");
				// This BuildException is caught by the catch below and wrapped again with the same
				// message.
				throw new BuildException("Wizard command failed.");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Every failure path ends here, so callers always see the message "Wizard command
			// failed."
			throw new BuildException("Wizard command failed.", e);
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
	
    private boolean runCreateCommand(Session session, BeanProperties properties, ConnectionHelper helper) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		
		boolean result = false;
    	// The command comes from the client command manager of the admin client. setConfigSession
    	// then binds its changes to the same session that execute later saves or discards.
    	AdminCommand command = CommandMgr.getClientCommandMgr(helper.getAdminClient()).createCommand("applyWizardSettings");
		
    	command.setConfigSession(session);
		command.setLocale(Locale.getDefault());
        // new Boolean(String) is true only for a case-insensitive "true", so an absent flag
        // becomes false.
        command.setParameter("secureApps", new Boolean(properties.getProperty("secureApps")));
        command.setParameter("secureLocalResources", new Boolean(properties.getProperty("secureLocalResources")));
		// String parameters are passed through unchanged, including null when a property is
		// missing.
		command.setParameter("userRegistryType", properties.getProperty("userRegistryType"));
		command.setParameter("adminName", properties.getProperty("adminName"));
		command.setParameter("adminPassword", properties.getProperty("adminPassword"));
		
        command.execute();
		
        CommandResult commandResult = command.getCommandResult();
        // isSuccessful decides the return value. On failure the result's exception is only
        // printed, and execute raises the BuildException.
        result = commandResult.isSuccessful();
        if (! result) {
        	commandResult.getException().printStackTrace();
        }
        // The command result is printed whether or not the command succeeded.
        System.out.println("Command result: " + commandResult.getResult());
        return result;
    }
	
}
