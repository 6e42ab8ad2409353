/*
 * Updates an LDAP server already registered for an LDAP federated repository, using the
 * updateIdMgrLDAPServer admin command. execute checks, in this order, that the repository id
 * exists and that the host exists for it, so both must be present before anything changes; there
 * is no ignoreDuplicateIDs handling here. updateLDAPServer then runs on a fresh Session, which is
 * saved only when the command succeeds. The finally block discards the session once the proxy was
 * obtained, and any failure is rewrapped as "Update LDAP server failed." with the original as the
 * cause.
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

public class FederatedRepositoryLdapServerUpdateImpl extends
        BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper adminClientHelper,
            BeanProperties commandConfigurationProperties) {
        Session wasSession = new Session();
        ConfigService configService = null;
        try {
            // id names the repository and host the server; both are also passed to the command as
            // parameters.
            final String id = commandConfigurationProperties.getProperty("id");
            final String host = commandConfigurationProperties.getProperty("host");
            configService = adminClientHelper.getConfigServiceProxy();

            //check for existing federated repository
            if (!federatedRepositoryExists(configService, adminClientHelper,
                    commandConfigurationProperties, id)) {
                // Thrown before any command runs; the catch below rewraps it.
                throw new BuildException("Repository " + id
                        + " not found in the WIM Repository System.");
            }
            
            //check for existing server
            if (!serverExists(wasSession, adminClientHelper, configService,
                    commandConfigurationProperties, host)) {
                // A host not registered for the repository is an error here, the reverse of the
                // create task, which treats an existing host as a duplicate.
                throw new BuildException("Server " + host
                        + " not found for LDAP repository " + id );
            }
            
            // Reached only when both checks pass.
            boolean isSuccessfulCommand = updateLDAPServer(
                    wasSession, adminClientHelper,
                    commandConfigurationProperties);
            if (!isSuccessfulCommand) {
                throw new BuildException("Update LDAP server failed.");
                
            }
            // Saved only after the command succeeds, with false for the overwrite-on-conflict
            // flag; the finally discard follows.
            configService.save(wasSession, false);
            System.out.println("LDAP server was updated successfully.");

        } catch (Exception e) {
            System.out.println("Update WIM Security Repository fail.");
            e.printStackTrace();
            // This message also covers the missing-repository and missing-server cases, and only
            // the cause tells them apart.
            throw new BuildException("Update LDAP server failed.",e);
        } finally {
            try {
                // Also runs after a successful save. The discard is skipped when configService is
                // null.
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
     * Changes the server inside wasSession; execute decides whether the change is saved.
     */
    private boolean updateLDAPServer(
            Session wasSession, ConnectionHelper adminClientHelper, BeanProperties commandConfigurationProperties) throws CommandNotFoundException,
            CommandException, ConnectorException, ConfigServiceException {
        // Construct a CommandMgr
        CommandMgr commandMgr = getCommandMgr(commandConfigurationProperties, adminClientHelper);
        // Create the AdminCommand
        AdminCommand command = commandMgr
                .createCommand("updateIdMgrLDAPServer");
        // Set config session
        command.setConfigSession(wasSession);
        // Set the local to the system default
        command.setLocale(Locale.getDefault());
        // Prepare parameters
        command.setParameter("id", commandConfigurationProperties.getProperty("id"));
        // id and host are set directly from the properties and are not among the transMap entries.
        command.setParameter("host", commandConfigurationProperties.getProperty("host"));

        HashMap<String, String> transMap = new HashMap<String, String>();
        transMap.put("port", "int");
        transMap.put("bindDN", "string");
        transMap.put("bindPassword", "string");
        transMap.put("authentication", "string");
        transMap.put("referal", "string");
        transMap.put("derefAliases", "string");
        transMap.put("sslEnabled", "boolean");
        transMap.put("connectionPool", "boolean");
        transMap.put("connectionTimeout", "int");
        transMap.put("sslConfiguration", "string");
        transMap.put("ldapServerType", "string");
        transMap.put("certificateMapMode", "string");
        transMap.put("certificateFilter", "string");
        // primary_host is the one entry this update passes that the server create task does not.
        transMap.put("primary_host", "string");
        
        processParams(command, commandConfigurationProperties, transMap);
        
        command.execute();

        log("Update LDAP server - result: " + command.getResult());

        // false prints the command's exception and makes execute throw.
        final boolean result = command.getCommandResult().isSuccessful();
        if (!result) {
        	command.getCommandResult().getException().printStackTrace();
        }

        return result;
    }
}
