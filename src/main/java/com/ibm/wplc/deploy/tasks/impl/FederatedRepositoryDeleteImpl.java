/*
 * Deletes a federated repository by id with the deleteIdMgrRepository admin command. execute first
 * confirms that the repository exists, then runs runDeleteCommand on a new Session, saves the
 * session when the command succeeds and discards it. Unlike the other repository tasks, it passes
 * true to save and also discards inside the try, before the finally block runs. Any failure,
 * including its own BuildExceptions, is rewrapped as "Delete WIM Security Repository failed." with
 * the cause kept.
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

public class FederatedRepositoryDeleteImpl extends BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper adminClientHelper,
			BeanProperties commandConfigurationProperties) {
        // One Session carries the delete from the command through to the save.
        Session wasSession = new Session();
        ConfigService configService = null;
        try {
            final String repositoryId = commandConfigurationProperties
                    .getProperty("id");
            configService = adminClientHelper.getConfigServiceProxy();
            // A missing repository fails before any command runs, so nothing is deleted or saved.
            if (!federatedRepositoryExists(configService, adminClientHelper,
                    commandConfigurationProperties, repositoryId)) {
                throw new BuildException("Repository " + repositoryId
                        + " was not found in the WIM Repository System.");
            }
            boolean isSuccessful = runDeleteCommand(wasSession,
                    adminClientHelper, commandConfigurationProperties,
                    configService);
            if (!isSuccessful) {
                throw new BuildException("Repository " + repositoryId
                        + " could not be deleted.");
            }
            // true is the overwrite-on-conflict argument of ConfigService.save; the other tasks
            // here pass false.
            configService.save(wasSession, true);
            System.out.println("Repository " + repositoryId
                    + " deleted successfully.");
            // On success the session's workspace is discarded here, after the save has written the
            // change.
            configService.discard(wasSession);
        } catch (Exception e) {
            e.printStackTrace();
            // Rewraps every failure, so a missing repository and a failed command reach the caller
            // with the same outer message and differ only in the cause.
            throw new BuildException("Delete WIM Security Repository failed.", e);
        } finally {
            try {
                // If configService is still null because the proxy lookup failed, the discard is
                // skipped.
                if (configService != null) {
                    configService.discard(wasSession);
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
     * Returns the command's own success flag, printing the command's exception first when it is
     * false; creating or running the command can instead throw the declared exceptions.
     */
    protected boolean runDeleteCommand(Session wasSession,
            ConnectionHelper adminClientHelper,
            BeanProperties commandConfigurationProperties,
            ConfigService configService) throws CommandNotFoundException,
            CommandException, ConnectorException,
            ConfigServiceException {

        // Construct a CommandMgr
        CommandMgr commandMgr = getCommandMgr(
                commandConfigurationProperties,
                adminClientHelper);
        // Create the AdminCommand
        AdminCommand command = commandMgr
                .createCommand("deleteIdMgrRepository");
        // Set config session
        command.setConfigSession(wasSession);
        // Set the local to the system default
        command.setLocale(Locale.getDefault());
        // Prepare parameters
        command.setParameter("id", commandConfigurationProperties
                .getProperty("id"));

        // Only the id parameter is passed; the deletion happens in wasSession and becomes
        // permanent only through the save in execute.
        command.execute();
        
        log("Delete repository result: " + command.getResult());

        final boolean retVal = command.getCommandResult().isSuccessful();
        if (!retVal) {
        	command.getCommandResult().getException().printStackTrace();
        }
        return retVal;
    }

}
