/*
 * Adds an LDAP entity type to a federated repository by running the addIdMgrLDAPEntityType admin
 * command. execute checks that the repository named by the id property exists, runs the command
 * bound to a new config session, saves the session on success, and discards it in finally. Every
 * failure, including a false command result, leaves as a BuildException wrapping the cause. The
 * command takes id and name directly; the four optional attributes in the alias map are passed to
 * processParams together with the bean properties.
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

import org.apache.tools.ant.BuildException;

/**
 * LDAP entity type create bean that creates LDAP entity type configuration in
 * WebSphere Federated Repositories System.
 */
public class FederatedLdapEntityTypeCreateImpl extends BaseSecurityModify {

    public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
        Session session = new Session();
        ConfigService cs = null;
        try {
            String forId = beanProperties.getProperty("id");
            String entityTypeName = beanProperties.getProperty("name");

            cs = connectionHelper.getConfigServiceProxy();
            // Checking the repository first makes a wrong id fail with its own message before any
            // command runs.
            if (!federatedRepositoryExists(cs, connectionHelper, beanProperties, forId)) {
                throw new BuildException("Repository " + forId + " not found in the WIM Repository System");
            }
            // The BuildException thrown here is caught by the catch below and wrapped again under
            // the same message.
            if (!runUpdateCommand(session, connectionHelper, beanProperties))
                throw new BuildException("Create LDAP entity type failed.");

            // The command's changes are saved only here, after the repository check and the
            // command have both succeeded.
            cs.save(session, false);
            System.out.println("Entity type " + entityTypeName + " for repository " + forId + " was created successfully.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Create LDAP entity type failed.", e);
        } finally {
            try {
                // The discard runs after a successful save too; an exception thrown here replaces
                // any exception already leaving the try block.
                if (cs != null)
                    cs.discard(session);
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
     * Run idMgr repository command.
     */
    private boolean runUpdateCommand(Session session, ConnectionHelper connectionHelper, BeanProperties beanProperties) throws CommandNotFoundException, CommandException, ConnectorException,
            ConfigServiceException {
        // The command manager comes from the inherited getCommandMgr; binding the command to the
        // session ties its changes to the save and discard in execute.
        AdminCommand command = getCommandMgr(beanProperties, connectionHelper).createCommand("addIdMgrLDAPEntityType");
        command.setConfigSession(session);
        command.setLocale(Locale.getDefault());
        command.setParameter("id", beanProperties.getProperty("id"));
        command.setParameter("name", beanProperties.getProperty("name"));

        // Keys are the optional command parameter names, each mapped to "string", and are passed
        // to processParams with the bean properties.
        HashMap<String, String> aliasmap = new HashMap<String, String>();
        aliasmap.put("searchFilter", "string");
        aliasmap.put("objectClasses", "string");
        aliasmap.put("objectClassesForCreate", "string");
        aliasmap.put("searchBases", "string");

        processParams(command, beanProperties, aliasmap);
        command.execute();

        log("Create LDAP entity type - result: " + command.getResult());
        boolean success = command.getCommandResult().isSuccessful();
        if (!success) {
            // The command's own exception is printed here; execute turns the false result into a
            // BuildException.
            command.getCommandResult().getException().printStackTrace();
        }
        return success;
    }
}
