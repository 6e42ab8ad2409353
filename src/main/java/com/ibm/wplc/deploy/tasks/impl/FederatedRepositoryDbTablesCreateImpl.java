/*
 * Creates the database tables for a federated repository by running the setupIdMgrDBTables admin
 * command over the admin connection, and turns any failure into an Ant BuildException. execute
 * obtains the ConfigService proxy, calls runCreateCommand with a fresh Session, and saves that
 * session only when the command reports success. runCreateCommand binds the command to the same
 * Session, sets three parameters directly and hands the other known property names to the
 * inherited processParams. The finally block discards the session whenever a proxy was obtained,
 * after a save as well as after a failure.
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

public class FederatedRepositoryDbTablesCreateImpl extends BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper adminClientHelper,
            BeanProperties commandConfigurationProperties) {

        // The command, the save and the discard must all use this one Session, so that the changes
        // the command makes are the ones that get saved.
        Session wasSession = new Session();
        ConfigService configService = null;
        try {
            configService = adminClientHelper.getConfigServiceProxy();
            // A false result, like any exception from the command, ends up in the catch below.
            boolean isSuccessful = runCreateCommand(wasSession,
                    commandConfigurationProperties, configService,
                    adminClientHelper);
            if (!isSuccessful) {
                // The catch below also catches this BuildException and rewraps it as the cause, so
                // callers see "Setup DB tables failed." either way.
                throw new BuildException("Create DB tables failed.");
            }
            System.out.println("DB tables were created successfully.");
            // Reached only after a successful command; the false argument is the
            // overwrite-on-conflict flag of ConfigService.save.
            configService.save(wasSession, false);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Setup DB tables failed.", e);
        } finally {
            try {
                if (configService != null) {
                    // Runs on every path once the proxy exists; an exception thrown here replaces
                    // any BuildException already leaving the catch block.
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
     * Returns the command's own success flag instead of throwing on a failed run; a failed lookup
     * or execution still propagates as one of the declared exceptions.
     */
    protected boolean runCreateCommand(Session wasSession, BeanProperties commandConfigurationProperties, ConfigService configService,
            ConnectionHelper adminClientHelper) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
        // Setup the commandMgr and create the AdminCommand
        CommandMgr commandMgr = getCommandMgr(commandConfigurationProperties, adminClientHelper);
        // The name must be a command this CommandMgr knows, otherwise createCommand throws
        // CommandNotFoundException.
        AdminCommand command = commandMgr.createCommand("setupIdMgrDBTables");

        // Set config session
        command.setConfigSession(wasSession);

        // Set the local to the system default
        command.setLocale(Locale.getDefault());
        // These three parameters are set straight from the properties, outside processParams.
        command.setParameter("schemaLocation", commandConfigurationProperties.getProperty("schemaLocation"));
        command.setParameter("databaseType", commandConfigurationProperties.getProperty("databaseType"));
        command.setParameter("dbURL", commandConfigurationProperties.getProperty("dbURL"));

        // Each entry pairs a property name with a type name; processParams receives this map
        // together with the properties to set the remaining parameters.
        HashMap<String, String> transMap = new HashMap<String, String>();
        transMap.put("dbPropXML", "string");
        transMap.put("dbDriver", "string");
        transMap.put("dbAdminId", "string");
        transMap.put("dbAdminPassword", "string");
        transMap.put("dn", "string");
        transMap.put("wasAdminId", "string");
        transMap.put("wasAdminPassword", "string");
        transMap.put("saltLength", "string");
        transMap.put("encryptionKey", "string");
        transMap.put("derbySystemHome", "string");
        transMap.put("reportSqlError", "string");
        transMap.put("file", "string");

        processParams(command, commandConfigurationProperties, transMap);
        command.execute();
        log("Result: " + command.getResult());
        
        // On failure the command's exception is printed here, because execute only sees false and
        // reports a generic message.
        final boolean retVal = command.getCommandResult().isSuccessful();
        if (!retVal) {
        	command.getCommandResult().getException().printStackTrace();
        }
        return retVal;
    }

}
