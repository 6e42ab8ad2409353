/*
 * Deletes an existing identity-manager realm with the deleteIdMgrRealm admin command and saves the
 * change. execute first confirms the realm with realmExists, then runs runDeleteCommand on a new
 * config session and saves it. The finally block discards the session whether or not the save was
 * reached. Every failure, a missing realm included, ends as a BuildException that wraps the cause.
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

public class RealmDeleteImpl extends BaseSecurityModify {
    @Override
    public void execute(ConnectionHelper helper, BeanProperties properties) {

        Session session = new Session();
        ConfigService configService = null;
        try {

            String realm = properties.getProperty("name");

            configService = helper.getConfigServiceProxy();

            // A missing realm stops the task before any command runs. This BuildException is
            // itself caught below and wrapped as "Delete realm failed.".
            if (!realmExists(configService, helper, properties, realm)) {
                throw new BuildException("Realm " + realm + " was not found.");
            }

            if (!runDeleteCommand(session, helper, properties)) {
                throw new BuildException("Delete realm " + realm + " failed.");
            }

            // The save comes only after a successful command. A failed delete therefore stays out
            // of the repository, because the finally discard drops the unsaved session.
            configService.save(session, true);
            System.out.println("Realm " + realm + " was deleted successfully.");

        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Delete realm failed.", e);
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
     * Runs deleteIdMgrRealm Admin Command
     */
    private boolean runDeleteCommand(Session session, ConnectionHelper helper, BeanProperties properties) throws CommandNotFoundException,
                    CommandException, ConnectorException, ConfigServiceException {

        // Only the name property is sent. The result is logged; on failure the command's exception
        // is printed and false is returned, which execute turns into a BuildException.
        AdminCommandMgr commandMgr = getCommandMgr(properties, helper);
        AdminCommand cmd = commandMgr.createCommand("deleteIdMgrRealm");

        cmd.setConfigSession(session);
        cmd.setLocale(Locale.getDefault());

        cmd.setParameter("name", properties.getProperty("name"));

        cmd.execute();
        log("Result: " + cmd.getResult());
        boolean isSuccess = cmd.getCommandResult().isSuccessful();
        if(!isSuccess) {
            cmd.getCommandResult().getException().printStackTrace();
        }
        return isSuccess;
    }

}
