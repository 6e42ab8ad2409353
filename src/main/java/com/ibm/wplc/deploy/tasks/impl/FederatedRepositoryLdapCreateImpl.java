/*
 * Creates an LDAP federated repository with the createIdMgrLDAPRepository admin command unless one
 * with the same id already exists. execute checks for the id first. An existing id is an error
 * unless the ignoreDuplicateIDs property parses as true, in which case the task only prints a
 * message and changes nothing. Otherwise runCreateCommand runs on a fresh Session, and that
 * session is saved only when the command succeeds. Every failure is rewrapped as "Create LDAP
 * repository failed.", and the finally block discards the session whenever the ConfigService proxy
 * was obtained.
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

public class FederatedRepositoryLdapCreateImpl extends BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper adminClientHelper,
            BeanProperties commandConfigurationProperties) {
        Session wasSession = new Session();
        ConfigService configService = null;
        try {
            final String id = commandConfigurationProperties
                    .getProperty("id");

            configService = adminClientHelper.getConfigServiceProxy();
            final boolean exists = federatedRepositoryExists(configService,
                    adminClientHelper, commandConfigurationProperties, id);
            if (exists) {
                // Boolean.valueOf is true only for "true" in any letter case, so a missing
                // property, "yes" or "1" all make a duplicate id fail, while "TRUE" lets the task
                // continue.
                if (!Boolean.valueOf(commandConfigurationProperties
                        .getProperty("ignoreDuplicateIDs"))) {
                    throw new BuildException("Repository " + id
                            + " already exists in the WIM Repository System.");
                }
                
                // Nothing is saved on this path; the finally discard still runs.
                System.out
                        .println("Repository "
                                + id
                                + " already exists in the WIM Repository System. Continuing with next task.");
            } else {
                // Reached only when the id is not yet registered.
                boolean isSuccessfulCommand = runCreateCommand(wasSession,
                        adminClientHelper, commandConfigurationProperties);
                if (!isSuccessfulCommand) {
                    throw new BuildException(
                            "Create LDAP repository failed.");
                }
                // Saved only after the command succeeds, with false for the overwrite-on-conflict
                // flag.
                configService.save(wasSession, false);
                System.out
                        .println("Repository " + id + " was created successfully.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also catches the BuildExceptions thrown above, including the duplicate-id one, which
            // therefore reaches the caller under this create-failed message with the original as
            // the cause.
            throw new BuildException("Create LDAP repository failed.", e);
        } finally {
            try {
                if (configService != null) {
                    // An exception here replaces any BuildException already leaving the catch.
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
     * Creates the repository inside wasSession; execute decides whether the result is kept.
     */
    private boolean runCreateCommand(Session wasSession,
            ConnectionHelper adminClientHelper,
            BeanProperties commandConfigurationProperties) throws CommandNotFoundException,
            CommandException, ConnectorException, ConfigServiceException {
        // Construct a CommandMgr
        CommandMgr commandMgr = getCommandMgr(
                commandConfigurationProperties,
                adminClientHelper);
        // Create the AdminCommand
        AdminCommand command = commandMgr
                .createCommand("createIdMgrLDAPRepository");
        // Set config session
        command.setConfigSession(wasSession);
        // Set the local to the system default
        command.setLocale(Locale.getDefault());
        // Prepare parameters
        command.setParameter("id", commandConfigurationProperties
                .getProperty("id"));
        // ldapServerType is not passed as given but through the inherited
        // getOfficialLDAPServerType, and it is set here rather than through transMap.
        command.setParameter("ldapServerType", getOfficialLDAPServerType(commandConfigurationProperties.getProperty("ldapServerType")));

        
        // Each entry pairs a property name with a type name for processParams; the boolean and int
        // entries mark the settings that are not plain strings.
        HashMap<String,String> transMap = new HashMap<String,String>();
        transMap.put("adapterClassName", "string");
        transMap.put("supportSorting", "boolean");
        transMap.put("supportPaging", "boolean");
        transMap.put("supportTransaction", "boolean");
        transMap.put("isExtIdUnique", "boolean");
        transMap.put("supportExternalName", "boolean");
        transMap.put("sslConfiguration", "string");
        transMap.put("connectionPool", "boolean");
        transMap.put("translateRDN", "boolean");
        transMap.put("searchTimeLimit", "int");
        transMap.put("searchCountLimit", "int");
        transMap.put("searchPageSize", "int");
        transMap.put("returnToPrimaryServer", "boolean");
        transMap.put("primaryServerQueryTimeInterval", "int");
        // default is an ordinary key here and is looked up like every other entry.
        transMap.put("default", "boolean");
        transMap.put("loginProperties", "string");
        
        processParams(command, commandConfigurationProperties, transMap);

        command.execute();

        log("Create LDAP repository - result: " + command.getResult());

        // A false result prints the command's exception and goes back to execute, which throws.
        final boolean result = command.getCommandResult().isSuccessful();
        if (!result) {
        	command.getCommandResult().getException().printStackTrace();
        }
        return result;
    }

}
