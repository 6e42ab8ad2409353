/*
 * Creates an identity-manager realm with the createIdMgrRealm admin command, can add a base entry
 * to it, and saves both in one config session. execute checks the name and calls realmExists. A
 * duplicate either fails or is skipped, depending on ignoreDuplicateIDs; otherwise
 * runCreateCommand and then addRealmBaseEntry run on the same session before it is saved. The
 * finally block discards the session, so nothing is kept unless save was reached.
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.ant.BuildException;

public class RealmCreateImpl extends BaseSecurityModify {
    @Override
    public void execute(ConnectionHelper helper, BeanProperties properties) {

        Session session = new Session();
        ConfigService configService = null;
        try {

            String realm = properties.getProperty("name");
            String baseEntry = properties.getProperty("addBaseEntry");

            configService = helper.getConfigServiceProxy();

            // This check runs after the config service is obtained, so the finally block still
            // discards the session. The BuildException thrown here is caught below and wrapped
            // again as "Create realm failed." with this one as its cause.
            if (realm == null || realm.length() == 0) {
                throw new BuildException("Realm names 'null' and '' are not valid. Please enter a valid realm name.");
            }

            if (realmExists(configService, helper, properties, realm)) {

                // Boolean.valueOf gives true only for "true" in any case, and a missing property
                // gives false. So a duplicate realm fails the build by default, and when
                // duplicates are ignored nothing is created or saved.
                boolean ignoreDup = Boolean.valueOf(properties.getProperty("ignoreDuplicateIDs")).booleanValue();
                if (!ignoreDup) {
                    throw new BuildException("Realm " + realm + " already exists in the WIM Repository System.");
                } else {
                    System.out.println("Realm " + realm + " already exists in the WIM Repository System. Continuing with next task.");
                }

            } else {

                if (!runCreateCommand(session, helper, properties)) {
                    throw new BuildException("Create realm failed.");
                }

                // This runs only after a successful create and on the same session, so the realm
                // and its base entry are saved together. A false result from addRealmBaseEntry
                // only skips the message; the save below still goes ahead.
                if (baseEntry != null && baseEntry.length() > 0) {
                    if (addRealmBaseEntry(session, helper, properties)) {
                        System.out.println("Base entry " + baseEntry + " was created successfully.");
                    }
                }

                // Without this save, the discard in the finally block would drop the new realm.
                configService.save(session, true);
                System.out.println("Realm " + realm + " was created successfully.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Create realm failed.", e);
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
     * Runs createIdMgrRealm Admin Command
     */
    private boolean runCreateCommand(Session session, ConnectionHelper helper, BeanProperties properties) throws CommandNotFoundException,
                    CommandException, ConnectorException, ConfigServiceException {

        AdminCommandMgr commandMgr = getCommandMgr(properties, helper);
        AdminCommand cmd = commandMgr.createCommand("createIdMgrRealm");

        cmd.setConfigSession(session);
        cmd.setLocale(Locale.getDefault());

        cmd.setParameter("name", properties.getProperty("name"));

        // securityUse and delimiter are declared as optional string parameters and passed,
        // together with the properties, to the inherited processParams. name is the only parameter
        // set in every case.
        Map optionalParamTypeMap = new HashMap();
        optionalParamTypeMap.put("securityUse", "string");
        optionalParamTypeMap.put("delimiter", "string");
        processParams(cmd, properties, optionalParamTypeMap);

        cmd.execute();
        log("Result: " + cmd.getResult());
        // A failed command prints its exception and returns false, and execute turns false into a
        // BuildException.
        boolean isSuccess = cmd.getCommandResult().isSuccessful();
        if (!isSuccess) {
            cmd.getCommandResult().getException().printStackTrace();
        }
        return isSuccess;
    }
}
