/*
 * Makes an existing identity-manager realm the default by running the setIdMgrDefaultRealm admin
 * command and saving the config session. execute checks realmExists first, runs
 * runSetDefaultCommand on a new session, saves it, and discards the session in finally. Any
 * failure, a missing realm included, becomes a BuildException that wraps the cause.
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

public class RealmSetDefaultImpl extends BaseSecurityModify {
    @Override
    public void execute(ConnectionHelper helper, BeanProperties properties) {

        Session session = new Session();
        ConfigService configService = null;
        try {

            String realm = properties.getProperty("name");

            configService = helper.getConfigServiceProxy();

            // An unknown realm fails here, before any command runs, so nothing in the session is
            // changed. The BuildException is caught below and wrapped as "Set default realm
            // failed.".
            if (!realmExists(configService, helper, properties, realm)) {
                throw new BuildException("Realm " + realm + " does not exist in the WIM Repository System");
            }

            if (!runSetDefaultCommand(session, helper, properties)) {
                throw new BuildException("Set default realm failed.");
            }

            // This is reached only after the command succeeded; otherwise the finally discard
            // drops the session unsaved.
            configService.save(session, true);
            System.out.println("Realm " + realm + " is now default realm.");

        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Set default realm failed.", e);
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
     * Runs setIdMgrDefaultRealm Admin Command
     */
    private boolean runSetDefaultCommand(Session session, ConnectionHelper helper, BeanProperties properties) throws CommandNotFoundException,
                    CommandException, ConnectorException, ConfigServiceException {

        // Only the name property is sent. The result is logged, and a failed command prints its
        // exception and returns false, which execute turns into a BuildException.
        AdminCommandMgr commandMgr = getCommandMgr(properties, helper);

        AdminCommand cmd = commandMgr.createCommand("setIdMgrDefaultRealm");

        cmd.setConfigSession(session);
        cmd.setLocale(Locale.getDefault());

        cmd.setParameter("name", properties.getProperty("name"));

        cmd.execute();
        log("Result: " + cmd.getResult());
        boolean isSuccess = cmd.getCommandResult().isSuccessful();
        if (!isSuccess) {
            cmd.getCommandResult().getException().printStackTrace();
        }
        return isSuccess;
    }
}
