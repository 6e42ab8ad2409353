/*
 * Prints the base entries of one identity-manager realm, named by the "name" property, by running
 * the listIdMgrRealmBaseEntries admin command in a fresh config session. execute gets the config
 * service, lets runQueryCommand build and run the command, and prints each element of the result.
 * The session is only read, so the finally block discards it and never saves it. An exception ends
 * as a BuildException, while a failed command prints its own message and trace and leaves nothing
 * to list.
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

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

public class RealmBaseEntryQueryImpl extends BaseSecurityModify {
    @Override
    public void execute(ConnectionHelper helper, BeanProperties properties) {

        // The session is never saved. Once the config service has been obtained, the finally block
        // discards it, even after the early return below.
        Session session = new Session();
        ConfigService configService = null;
        try {

            configService = helper.getConfigServiceProxy();

            String realm = properties.getProperty("name");

            Collection cmdResults = runQueryCommand(session, helper, properties);
            if (cmdResults != null) {
                // Each element is cast to Vector. An element of another type raises
                // ClassCastException, which the catch below turns into a BuildException.
                for (Iterator it = cmdResults.iterator(); it.hasNext();) {
                    Vector cmdResult = (Vector) it.next();
                    System.out.println("Base entries for realm " + realm + ": " + cmdResult);
                }
            }

            return;

        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Query realm base entries failed.", e);
        } finally {
            // If discard fails, the BuildException thrown here replaces any exception already
            // leaving the try block.
            try {
                if (configService != null)
                    configService.discard(session);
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
     * Runs listIdMgrRealmBaseEntries Admin Command
     */
    private Collection runQueryCommand(Session session, ConnectionHelper helper, BeanProperties properties) throws CommandNotFoundException,
        CommandException, ConnectorException, ConfigServiceException {

        // On success the command's raw result is returned as a Collection. On failure the
        // command's exception is printed and null is returned, which execute treats as nothing to
        // print.
        AdminCommandMgr commandMgr = getCommandMgr(properties, helper);
        AdminCommand cmd = commandMgr.createCommand("listIdMgrRealmBaseEntries");

        cmd.setConfigSession(session);
        cmd.setLocale(Locale.getDefault());

        cmd.setParameter("name", properties.getProperty("name"));
        cmd.execute();

        if (cmd.getCommandResult().isSuccessful()) {
            return (Collection)cmd.getResult();
        } else {
            System.out.println("Querying WIM realm base entries failed.");
            cmd.getCommandResult().getException().printStackTrace();
            return null;
        }
    }
}
