/*
 * Changes an existing LDAP entity type in a federated repository by running the
 * updateIdMgrLDAPEntityType admin command. execute checks that the repository named by id exists,
 * runs the command bound to a new config session, saves on success, and discards the session in
 * finally. Every failure, including a false command result, surfaces as a BuildException wrapping
 * the cause. id and name are set directly, while the four optional attributes in the alias map are
 * passed to processParams with the bean properties, the same set the create task uses.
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
 * LDAP entity type update bean that updates LDAP entity type configuration in
 * WebSphere Federated Repositories System.
 */
public class FederatedLdapEntityTypeUpdateImpl extends BaseSecurityModify {

    public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
        Session session = new Session();
        ConfigService cs = null;
        try {
            String forId = beanProperties.getProperty("id");
            String entityTypeName = beanProperties.getProperty("name");

            cs = connectionHelper.getConfigServiceProxy();
            // The repository check comes first so a wrong id fails with a clear message before any
            // update runs.
            if (!federatedRepositoryExists(cs, connectionHelper, beanProperties, forId)) {
                throw new BuildException("Repository " + forId + " not found in the WIM Repository System");
            }
            // This BuildException is caught by the catch below and wrapped again under the same
            // message.
            if (!runUpdateCommand(session, connectionHelper, beanProperties))
                throw new BuildException("Update LDAP entity type failed.");

            // The update is saved only after the check and the command both succeed; any earlier
            // throw leaves it unsaved.
            cs.save(session, false);
            System.out.println("Entity type " + entityTypeName + " for repository " + forId + " was updated successfully.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Update LDAP entity type failed.", e);
        } finally {
            try {
                // Always releases the session; the discard is skipped when cs is null because
                // getConfigServiceProxy threw.
                if (cs != null)
                    cs.discard(session);
            } catch (ConfigServiceException e) {
                // An exception thrown from finally replaces any exception already leaving the try
                // block.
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
        // Binding the command to the session lets execute's save or discard decide whether the
        // update is kept.
        AdminCommand command = getCommandMgr(beanProperties, connectionHelper).createCommand("updateIdMgrLDAPEntityType");
        command.setConfigSession(session);
        command.setLocale(Locale.getDefault());
        command.setParameter("id", beanProperties.getProperty("id"));
        command.setParameter("name", beanProperties.getProperty("name"));

        // Optional parameter names, each mapped to "string", passed to processParams together with
        // the bean properties.
        HashMap<String, String> aliasmap = new HashMap<String, String>();
        aliasmap.put("searchFilter", "string");
        aliasmap.put("objectClasses", "string");
        aliasmap.put("objectClassesForCreate", "string");
        aliasmap.put("searchBases", "string");

        processParams(command, beanProperties, aliasmap);
        command.execute();

        log("Update LDAP entity type - result: " + command.getResult());
        boolean success = command.getCommandResult().isSuccessful();
        if (!success) {
            // Prints the command's own exception; execute turns the false return into a
            // BuildException.
            command.getCommandResult().getException().printStackTrace();
        }
        return success;
    }
}
