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

import java.util.Iterator;
import java.util.Locale;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * This class implements the task that deletes a given top-level base entry from an existing
 * IdMgrRealm (WimConfig) in the Portal Security Configuration / WIM Configuration.
 * 
 * Before the deletion a BuildException is thrown if an admin is in the base entry to be
 * deleted. Checked are the primaryAdminId of the cell scoped WIMUserRegistry and the
 * property values of the resource environment provider
 * "WP AccessControlDataManagementService" in the server scope.
 */
public class RealmBaseEntryDeleteImpl extends BaseSecurityModify {
    private static final String RESOURCE_ENVIRONMENT_PROVIDER_NAME = "WP AccessControlDataManagementService";

    /**
     * Deletes deleteBaseEntry from a realm only when neither the WAS nor the Portal admin ID ends
     * with that entry.
     */
    @Override
    public void execute(ConnectionHelper helper, BeanProperties props) {
        Session configSession = new Session();
        ConfigService config = null;

        try {
            String realmName = props.getProperty("name");
            config = helper.getConfigServiceProxy();            
            
            // Ensure a realm name is given.
            if (realmName == null || realmName.length() == 0) {
                realmName = getDefaultRalm(helper, props);
                System.out
                        .println("No realm name given -> default realm will be modified: "
                                + realmName);
                // Written back so the delete command uses the resolved realm name.
                props.setProperty("name", realmName);
            }

            // Check if given Realm exists
            if (!realmExists(config, helper, props, realmName)) {
                throw new BuildException("Realm " + realmName
                        + " was not found in the WIM Repository System.");
            }

            // Check if no admins are in the baseentry to be deleted, then delete it, then save to DB.
            String baseEntry = props.getProperty("deleteBaseEntry");
            // The admin check runs before the delete so a refused delete leaves nothing changed in
            // the session.
            if (baseEntryDeletable(configSession, props, config))
                if (deleteRealmBaseEntry(configSession, helper, props)) {
                    config.save(configSession, false);
                    System.out.println("Base entry " + baseEntry
                            + " was deleted successfully.");
                } else
                    throw new BuildException("Base entry " + baseEntry
                            + " could not be deleted.");
            else
                throw new BuildException("Base entry " + baseEntry
                        + " could not be deleted due to existing admin user(s).");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Delete realm base entry failed.", e);
        } finally {
            try {
                if (config != null)
                    config.discard(configSession);
            } catch (ConfigServiceException e) {
                e.printStackTrace();
                throw new BuildException(e);
            } catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }
    }
    
    private String getDefaultRalm(ConnectionHelper helper, BeanProperties properties)
            throws CommandNotFoundException, CommandException, ConnectorException,
            ConfigServiceException {
        AdminCommand command = getCommandMgr(properties, helper).createCommand(
                "getIdMgrDefaultRealm");
        command.execute();
        Iterator result = command.getResult().iterator();
        // Returns an empty string when the command gives no result, which the realm check then
        // handles.
        String defaultRealm = (result.hasNext() ? (String) (result.next()) : "");
        return defaultRealm;
    }
    
    private boolean deleteRealmBaseEntry(Session configSession, ConnectionHelper helper,
            BeanProperties props) throws CommandNotFoundException, CommandException,
            ConnectorException, ConfigServiceException {
        AdminCommand command = getCommandMgr(props, helper).createCommand("deleteIdMgrRealmBaseEntry");
        command.setConfigSession(configSession);
        command.setLocale(Locale.getDefault());
        command.setParameter("name", props.getProperty("name"));
        command.setParameter("baseEntry", props.getProperty("deleteBaseEntry"));
        command.execute();
        log("Delete base entry result: " + command.getResult());
        // A failed command is reported by return value, not by exception.
        boolean success = command.getCommandResult().isSuccessful();
        if (!success) command.getCommandResult().getException().printStackTrace();
        return success;
    }

    /**
     * Checks if no admins are in the baseentry to be deleted.
     * @param configSession
     * @param props
     * @param config
     * @return true if no admins are in the baseentry to be deleted.
     * @throws CommandNotFoundException
     * @throws CommandException
     * @throws ConnectorException
     * @throws ConfigServiceException
     */
    private boolean baseEntryDeletable(Session configSession, BeanProperties props, ConfigService config)
            throws CommandNotFoundException, CommandException, ConnectorException,
            ConfigServiceException {
        // both checks are always run, for wim admin and portal admin
        boolean noWasAdmin = !wasAdminInBaseEntry(configSession, props, config);
        // Both checks run, not short-circuited, so errors from either surface before deletion.
        boolean noPortalAdmin = !portalAdminInBaseEntry(configSession, props, config);
        return noWasAdmin && noPortalAdmin;
    }
    
    private boolean wasAdminInBaseEntry(Session configSession, BeanProperties props, ConfigService config)
            throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
        // get all the config information needed
        String cell = props.getProperty("cell");
        String server = props.getProperty("server");
        String baseEntry = props.getProperty("deleteBaseEntry");
        // Get the cell scope
        String scope = getScope(cell, "", "");
        // The wim admin is the primaryAdminId of the cell scoped WIMUserRegistry.
        ObjectName[] wUreg = config.resolve(configSession, scope + ":Security=:WIMUserRegistry=");
        // Only the first WIMUserRegistry under the cell security object is checked; a null
        // primaryAdminId throws in endsWithIgnoreCase.
        String WIM_ADMIN_USER_ID = (String) config.getAttribute(configSession, wUreg[0], "primaryAdminId");

        return adminInBaseEntry(WIM_ADMIN_USER_ID, baseEntry);
    }
    
    private boolean portalAdminInBaseEntry(Session configSession, BeanProperties props,
            ConfigService config) throws CommandNotFoundException, CommandException,
            ConnectorException, ConfigServiceException {
        // get all the config information needed
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        String baseEntry = props.getProperty("deleteBaseEntry");
        // Get the server scope
        String scope = getScope(cell, node, server);
        // Get resource environment providers for this scope.
        ObjectName[] envProviders = config.resolve(configSession, scope
                + ":ResourceEnvironmentProvider");
        // Find the WP admin provider
        ObjectName accessDataManagementProf = null;
        for (int i = 0; i < envProviders.length; i++) {
            String envProviderName = (String) config.getAttribute(configSession, envProviders[i],
                    "name");
            // Stops at the first provider with this exact name.
            if (RESOURCE_ENVIRONMENT_PROVIDER_NAME.equals(envProviderName)) {
                accessDataManagementProf = envProviders[i];
                break;
            }
        }
        // Get all the properties
        ObjectName resEnvProps = config.resolve(configSession, accessDataManagementProf,
                "J2EEResourcePropertySet")[0];
        ObjectName[] resEnvProps2 = config.resolve(configSession, resEnvProps,
                "J2EEResourceProperty");
        // Now iterate over the properties and find portal admin
        boolean hasPortalAdmin = false;
        for (int i = 0; i < resEnvProps2.length; i++) {
            String admin = (String) config.getAttribute(configSession, resEnvProps2[i], "value");
            // Every property value is treated as a possible admin ID; a null value throws.
            hasPortalAdmin |= adminInBaseEntry(admin, baseEntry);
            if (hasPortalAdmin) break;
        }
        
        return hasPortalAdmin;
    }

    private boolean adminInBaseEntry(String admin, String baseEntry) {
        // Membership is a case-insensitive suffix test: "uid=a,o=Org" is in base entry "O=ORG".
        return endsWithIgnoreCase(admin, baseEntry);
    }
    
    private boolean endsWithIgnoreCase(String string, String suffix) {
        int length = string.length();
        int suffixLength = suffix.length();
        // If the suffix is longer than the string the offset is negative and regionMatches returns
        // false.
        return string.regionMatches(true, length-suffixLength, suffix, 0, suffixLength);
    }
}
