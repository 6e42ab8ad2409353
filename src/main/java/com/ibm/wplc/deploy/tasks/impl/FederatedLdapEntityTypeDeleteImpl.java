/*
 * Removes an LDAP entity type from a federated repository by running the deleteIdMgrLDAPEntityType
 * admin command. execute checks that the repository named by id exists, runs the command in a new
 * config session, saves on success, and discards the session in finally. Any failure, a false
 * command result included, is rethrown as a BuildException with the cause kept. Unlike the create
 * and update tasks, only id and name reach the command.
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

import java.util.Locale;

import org.apache.tools.ant.BuildException;

/**
 * LDAP entity type delete bean that deletes LDAP entity type configuration in
 * WebSphere Federated Repositories System.
 */
public class FederatedLdapEntityTypeDeleteImpl extends BaseSecurityModify {

    public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
        Session session = new Session();
        ConfigService cs = null;
        try {
            String forId = beanProperties.getProperty("id");
            String entityTypeName = beanProperties.getProperty("name");

            cs = connectionHelper.getConfigServiceProxy();
            // The repository check runs before the command, so an unknown id fails with a clear
            // message and nothing is staged.
            if (!federatedRepositoryExists(cs, connectionHelper, beanProperties, forId)) {
                throw new BuildException("Repository " + forId + " not found in the WIM Repository System");
            }
            if (!runUpdateCommand(session, connectionHelper, beanProperties))
                throw new BuildException("Delete LDAP entity type failed.");

            // Reached only when the command reported success; any exception before it skips the
            // save.
            cs.save(session, false);
            System.out.println("Entity type " + entityTypeName + " for repository " + forId + " was deleted successfully.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Delete LDAP entity type failed.", e);
        } finally {
            try {
                // Discards the session even after a save; an error here replaces any exception
                // from the try block.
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
     * Run idMgr repository command.
     */
    private boolean runUpdateCommand(Session session, ConnectionHelper connectionHelper, BeanProperties beanProperties) throws CommandNotFoundException, CommandException, ConnectorException,
            ConfigServiceException {
        // Bound to the shared session so the removal is kept or dropped by execute's save and
        // discard.
        AdminCommand command = getCommandMgr(beanProperties, connectionHelper).createCommand("deleteIdMgrLDAPEntityType");
        command.setConfigSession(session);
        command.setLocale(Locale.getDefault());
        command.setParameter("id", beanProperties.getProperty("id"));
        command.setParameter("name", beanProperties.getProperty("name"));
        // No alias map or processParams call, so properties other than id and name have no effect
        // on this command.
        command.execute();

        log("Delete LDAP entity type - result: " + command.getResult());
        boolean success = command.getCommandResult().isSuccessful();
        if (!success) {
            // Prints the command's exception; execute turns the false return into a
            // BuildException.
            command.getCommandResult().getException().printStackTrace();
        }
        return success;
    }
}
