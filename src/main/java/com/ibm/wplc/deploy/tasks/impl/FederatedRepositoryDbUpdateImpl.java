/*
 * Updates an existing database-backed federated repository through the updateIdMgrDBRepository
 * admin command. execute reads the repository id, uses the inherited federatedRepositoryExists to
 * check that the repository is present, then runs runUpdateCommand on a fresh Session and saves
 * that session only if the command succeeds. Every failure, including the BuildExceptions thrown
 * inside the try, is rewrapped as "Update DB failed." with the original as the cause. The finally
 * block discards the session whenever a ConfigService proxy was obtained.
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

import java.util.HashMap;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class FederatedRepositoryDbUpdateImpl extends BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper adminClientHelper,
            BeanProperties commandConfigurationProperties) {
        Session wasSession = new Session();
        ConfigService configService = null;
        try {
            // The same id is used for the existence check, for the messages and as the command's
            // id parameter.
            final String repId = commandConfigurationProperties
                    .getProperty("id");
            configService = adminClientHelper.getConfigServiceProxy();
            // Checked before any command runs, so an unknown id leaves the configuration untouched
            // and only the finally discard happens.
            if (!federatedRepositoryExists(configService, adminClientHelper,
                    commandConfigurationProperties, repId)) {
                throw new BuildException("Repository " + repId
                        + " not found in the WIM Repository System.");
            }
            boolean isSuccessful = runUpdateCommand(wasSession,
                    commandConfigurationProperties, adminClientHelper);
            if (!isSuccessful) {
                throw new BuildException("Update DB repository failed.");
            }
            System.out.println("Repository " + repId
                    + " was updated successfully.");
            // Saved only after success; false is passed as the overwrite-on-conflict flag.
            configService.save(wasSession, false);
        } catch (Exception e) {
            System.out.println("Update DB failed.");
            e.printStackTrace();
            throw new BuildException("Update DB failed.", e);
        } finally {
            try {
                if (configService != null) {
                    // Also runs after a successful save; an exception here replaces one already
                    // propagating from the catch.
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
     * Builds the CommandMgr straight from the AdminClient instead of through getCommandMgr, so the
     * properties play no part in choosing the manager here.
     */
    private boolean runUpdateCommand(Session wasSession,
            BeanProperties commandConfigurationProperties,
            ConnectionHelper adminClientHelper) throws CommandNotFoundException,
            CommandException, ConnectorException, ConfigServiceException {

        // Construct a CommandMgr
        CommandMgr commandMgr = CommandMgr
                .getClientCommandMgr(adminClientHelper.getAdminClient());
        // Create the AdminCommand
        AdminCommand command = commandMgr.createCommand("updateIdMgrDBRepository");
        // Set config session
        command.setConfigSession(wasSession);
        // Set the local to the system default
        command.setLocale(Locale.getDefault());

        // The id is set directly and is not among the transMap entries below.
        command.setParameter("id", commandConfigurationProperties
                .getProperty("id"));

        HashMap<String, String> transMap = new HashMap<String, String>();
        transMap.put("dataSourceName", "string");
        transMap.put("databaseType", "string");
        transMap.put("dbURL", "string");
        transMap.put("dbAdminId", "string");
        transMap.put("dbAdminPassword", "string");
        transMap.put("JDBCDriverClass", "string");
        // entityRetrievalLimit and saltLength are tagged int here, while every other entry in this
        // map is tagged string.
        transMap.put("entityRetrievalLimit", "int");
        transMap.put("saltLength", "int");
        transMap.put("encryptionKey", "string");
        processParams(command, commandConfigurationProperties, transMap);

        // Runs against wasSession, so its changes are kept only if execute saves that session.
        command.execute();
        log("Update DB - result: " + command.getResult());

        // A failed result prints the command's exception and returns false, which execute turns
        // into a BuildException.
        final boolean retVal = command.getCommandResult().isSuccessful();
        if (!retVal) {
        	command.getCommandResult().getException().printStackTrace();
        }
        return retVal;
    }

}
