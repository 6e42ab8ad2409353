/*
 * Renames an identity-manager realm with the renameIdMgrRealm admin command and saves the change
 * in a config session. When no name is given, execute falls back to the default realm. It skips
 * the work when the new name equals the old one; otherwise it checks realmExists and then calls
 * runRenameCommand. The finally block discards the session either way.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.AdminCommandMgr;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class RealmRenameImpl extends BaseSecurityModify {
    @Override
    public void execute(ConnectionHelper helper, BeanProperties properties) {

        Session session = new Session();
        ConfigService configService = null;
        try {

            String realm = properties.getProperty("name");

            configService = helper.getConfigServiceProxy();

            // The default realm is written back into the "name" property because runRenameCommand
            // reads the name from the properties, not from this local variable. Without this step
            // the command would get an empty or missing name.
            if (realm == null || realm.length() == 0) {
                realm = getDefaultRealm(properties, helper);
                System.out.println("No realm name given -> default realm will be renamed: " + realm);
                properties.setProperty("name", realm);
            }

            // An equal newName leaves the session unsaved. A missing newName never equals the
            // realm, so the rename is attempted.
            if (realm.equals(properties.getProperty("newName"))) {
                System.out.println("No need to rename realm, because name equals newName.");
                
            } else {
                if (!realmExists(configService, helper, properties, realm)) {
                    throw new BuildException("Realm " + realm + " not found in the WIM Repository System");
                }
    
                // A false result, after the command's exception has been printed, becomes a
                // BuildException, which the catch below wraps again.
                if (!runRenameCommand(session, helper, properties)) {
                    throw new BuildException("Rename realm failed.");
                }
    
                // The second argument is false here, while the create, delete and set-default
                // tasks in this package pass true.
                configService.save(session, false);
                System.out.println("Realm " + realm + " was renamed successfully.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Rename realm failed.", e);
        } finally {
            try {
                if (configService != null) {
                    configService.discard(session);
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
     * Runs renameIdMgrRealm Admin Command
     */
    private boolean runRenameCommand(Session session, ConnectionHelper helper, BeanProperties properties) throws CommandNotFoundException,
                    CommandException, ConnectorException, ConfigServiceException {

        AdminCommandMgr commandMgr = getCommandMgr(properties, helper);
        AdminCommand cmd = commandMgr.createCommand("renameIdMgrRealm");

        cmd.setConfigSession(session);
        cmd.setLocale(Locale.getDefault());

        // Both names come from the properties, so name already holds the default realm when none
        // was given.
        cmd.setParameter("name", properties.getProperty("name"));
        cmd.setParameter("newName", properties.getProperty("newName"));

        cmd.execute();
        log("Result: " + cmd.getResult());
        boolean isSuccess = cmd.getCommandResult().isSuccessful();
        if (!isSuccess) {
            cmd.getCommandResult().getException().printStackTrace();
        }
        return isSuccess;
    }

}
