/*
 * Adds an RDN attribute to an LDAP entity type in a federated repository by running the
 * addIdMgrLDAPEntityTypeRDNAttr admin command. execute checks that the repository named by id
 * exists, runs the command bound to a new config session, saves on success, and discards the
 * session in finally. Each failure is rethrown as a BuildException wrapping its cause. The command
 * gets id, entityTypeName and name directly, while the optional objectClass is passed to
 * processParams.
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
 * LDAP entity type RDN create bean that creates LDAP entity type RDN
 * configuration in WebSphere Federated Repositories System.
 */
public class FederatedLdapEntityTypeRdnCreateImpl extends BaseSecurityModify {

    public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
        Session session = new Session();
        ConfigService cs = null;
        try {
            String forId = beanProperties.getProperty("id");
            String entityTypeRdnName = beanProperties.getProperty("name");

            cs = connectionHelper.getConfigServiceProxy();
            // The repository is checked first so a wrong id fails clearly before the command runs.
            if (!federatedRepositoryExists(cs, connectionHelper, beanProperties, forId)) {
                throw new BuildException("Repository " + forId + " not found in the WIM Repository System");
            }
            // A false result throws here and is then wrapped again by the catch below under the
            // same text.
            if (!runUpdateCommand(session, connectionHelper, beanProperties))
                throw new BuildException("Create LDAP entity type RDN failed.");

            // The RDN change is saved only after the repository check and the command both
            // succeed.
            cs.save(session, false);
            System.out.println("Entity type RDN " + entityTypeRdnName + " for repository " + forId + " was created successfully.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Create LDAP entity type RDN failed.", e);
        } finally {
            try {
                // Releases the session; cs is null if getConfigServiceProxy threw.
                if (cs != null)
                    cs.discard(session);
            } catch (ConfigServiceException e) {
                // A discard failure is thrown from finally and so replaces any exception from the
                // try block.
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
        // Binding the command to the session makes execute's save or discard decide whether the
        // RDN attribute is kept.
        AdminCommand command = getCommandMgr(beanProperties, connectionHelper).createCommand("addIdMgrLDAPEntityTypeRDNAttr");
        command.setConfigSession(session);
        command.setLocale(Locale.getDefault());
        command.setParameter("id", beanProperties.getProperty("id"));
        // entityTypeName names the owning entity type, while name is the RDN attribute itself,
        // which execute also uses in its success message.
        command.setParameter("entityTypeName", beanProperties.getProperty("entityTypeName"));
        command.setParameter("name", beanProperties.getProperty("name"));

        HashMap<String, String> aliasmap = new HashMap<String, String>();
        // objectClass is the only optional parameter mapped, to "string", and is passed to
        // processParams with the bean properties.
        aliasmap.put("objectClass", "string");

        processParams(command, beanProperties, aliasmap);
        command.execute();

        log("Create LDAP entity type RDN - result: " + command.getResult());
        boolean success = command.getCommandResult().isSuccessful();
        if (!success) {
            // Prints the command's own exception; the false return becomes a BuildException in
            // execute.
            command.getCommandResult().getException().printStackTrace();
        }
        return success;
    }
}
