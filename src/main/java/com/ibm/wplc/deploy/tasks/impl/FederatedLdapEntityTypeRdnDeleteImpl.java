/*
 * Removes an RDN attribute from an LDAP entity type in a federated repository by running the
 * deleteIdMgrLDAPEntityTypeRDNAttr admin command. execute checks that the repository named by id
 * exists, runs the command in a new config session, saves on success, and discards the session in
 * finally. Any failure, a false command result included, is rethrown as a BuildException with the
 * cause. Only id, entityTypeName and name are passed; there is no alias map here.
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
 * LDAP entity type RDN delete bean that deletes LDAP entity type RDN
 * configuration in WebSphere Federated Repositories System.
 */
public class FederatedLdapEntityTypeRdnDeleteImpl extends BaseSecurityModify {

    public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
        Session session = new Session();
        ConfigService cs = null;
        try {
            String forId = beanProperties.getProperty("id");
            String entityTypeRdnName = beanProperties.getProperty("name");

            cs = connectionHelper.getConfigServiceProxy();
            // Checking the repository before the command gives an unknown id its own error
            // message.
            if (!federatedRepositoryExists(cs, connectionHelper, beanProperties, forId)) {
                throw new BuildException("Repository " + forId + " not found in the WIM Repository System");
            }
            if (!runUpdateCommand(session, connectionHelper, beanProperties))
                throw new BuildException("Delete LDAP entity type RDN failed.");

            // The save is reached only when the command succeeded; any throw before it leaves the
            // removal unsaved.
            cs.save(session, false);
            System.out.println("Entity type RDN " + entityTypeRdnName + " for repository " + forId + " was deleted successfully.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Delete LDAP entity type RDN failed.", e);
        } finally {
            try {
                // Discards even after a save; an error here replaces any exception from the try
                // block.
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
        // Bound to the shared session so execute's save or discard settles the removal.
        AdminCommand command = getCommandMgr(beanProperties, connectionHelper).createCommand("deleteIdMgrLDAPEntityTypeRDNAttr");
        command.setConfigSession(session);
        command.setLocale(Locale.getDefault());
        command.setParameter("id", beanProperties.getProperty("id"));
        // entityTypeName selects the owning entity type, and name selects the RDN attribute to
        // remove.
        command.setParameter("entityTypeName", beanProperties.getProperty("entityTypeName"));
        command.setParameter("name", beanProperties.getProperty("name"));
        // No processParams call, so bean properties beyond these three do not reach the command.
        command.execute();

        log("Delete LDAP entity type RDN - result: " + command.getResult());
        boolean success = command.getCommandResult().isSuccessful();
        if (!success) {
            // Prints the command's exception; execute converts the false return into a
            // BuildException.
            command.getCommandResult().getException().printStackTrace();
        }
        return success;
    }
}
