/*
 * Runs the updateIdMgrSupportedEntityType admin command for the entity type named by the name
 * property, and saves the config session when the command reports success. execute obtains the
 * ConfigService proxy, calls runUpdateCommand, and turns a false result or any exception into a
 * BuildException. runUpdateCommand builds the command on that same session, hands extra properties
 * to the inherited processParams with declared types, runs the command and returns its success
 * flag. The finally block discards the session once the proxy exists.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.HashMap;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class SupportedEntityTypeUpdateImpl extends BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper ch, BeanProperties props) {
        Session session = new Session();
        ConfigService cs = null;
        try {
            String name = props.getProperty("name");
            cs = ch.getConfigServiceProxy();
            // The command is bound to this session, so the save below commits its changes together
            // with the session.
            boolean result = runUpdateCommand(session, props);
            if (result == false) {
                // This BuildException is caught by the catch below and wrapped again with the same
                // message.
                throw new BuildException("Update entity type failed.");
            } else {
                cs.save(session, false);
                System.out.println("Entity type " + name + " was updated successfully.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Update entity type failed.", e);
        } finally {
            // Discard runs after a save as well as after a failure; a failed discard replaces any
            // exception already in flight.
            try {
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

    private boolean runUpdateCommand(Session session, BeanProperties props) throws CommandNotFoundException, CommandException, ConnectorException,
            ConfigServiceException {
        CommandMgr cmdMgr;
        AdminCommand updateCmd;
        cmdMgr = CommandMgr.getCommandMgr();
        // createCommand looks the command up by name and throws CommandNotFoundException if it is
        // not found.
        updateCmd = cmdMgr.createCommand("updateIdMgrSupportedEntityType");
        updateCmd.setConfigSession(session);
        updateCmd.setLocale(Locale.getDefault());
        updateCmd.setParameter("name", props.getProperty("name"));

        // name is set directly above, while defaultParent and rdnProperties are handed to
        // processParams, both declared as string type.
        HashMap<String, String> paramTypes = new HashMap<String, String>();
        paramTypes.put("defaultParent", "string");
        paramTypes.put("rdnProperties", "string");

        processParams(updateCmd, props, paramTypes);

        updateCmd.execute();
        System.out.println("Update supported entity type - result: " + updateCmd.getResult());
        // Success is read from the CommandResult, because execute returned normally; on failure
        // the result's exception is printed before false is returned.
        boolean suc = updateCmd.getCommandResult().isSuccessful();
        if (!suc) {
            updateCmd.getCommandResult().getException().printStackTrace();
        }
        return suc;
    }
}
