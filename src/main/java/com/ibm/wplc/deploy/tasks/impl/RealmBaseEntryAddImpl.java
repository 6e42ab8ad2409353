/*
 * Adds the base entry named by the addBaseEntry property to a WIM realm, using the default realm
 * when no name is given. It checks that the realm exists, then either reports an existing entry or
 * adds the entry and saves. The session is discarded in finally.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import org.apache.tools.ant.BuildException;

/**
 * This class implements the task that adds a given top-level base entry to an existing
 * IdMgrRealm (WimConfig) in the Portal Security Configuration / WIM Configuration.
 */
public class RealmBaseEntryAddImpl extends BaseSecurityModify {
    @Override
    public void execute(ConnectionHelper helper, BeanProperties props) {
        Session configSession = new Session();
        ConfigService config = null;

        try {
            String realmName = props.getProperty("name");
            String name = props.getProperty("addBaseEntry");
            config = helper.getConfigServiceProxy();
            
            // Ensure a realm name is given.
            if (realmName == null || realmName.length() == 0) {
                realmName = getDefaultRealm(props, helper);
                System.out.println("No realm name given -> default realm will be modified: " + realmName);
                // addRealmBaseEntry receives only props, not realmName, so the default realm is
                // written back here.
                props.setProperty("name", realmName);
            }
            
            // Check if given Realm exists
            if (!realmExists(config, helper, props, realmName)) {
                // This and the other BuildExceptions thrown in the try are caught below and
                // rethrown, wrapped with "Add base entry to realm failed.".
                throw new BuildException("Realm " + realmName + " not found in the WIM Repository System");
            }

            // Check if the base entry already exists.        
            if (baseEntryExists(configSession, helper, props, name)) {
                // Boolean.valueOf yields true only for "true", ignoring case, so a missing
                // ignoreDuplicateIDs property makes a duplicate entry fail the task.
                if (!Boolean.valueOf(props.getProperty("ignoreDuplicateIDs")).booleanValue()){
                    throw new BuildException("Base entry" + name + " already exists in the WIM Repository System.");
                } else {
                    // The duplicate path saves nothing.
                    System.out.println("Base entry" + name + " already exists. Continuing with next task.");
                }
            } else {
                if (addRealmBaseEntry(configSession, helper, props)) {
                    // The save happens only when the add reports success.
                    config.save(configSession, false);
                    System.out.println("Base entry " + name + " was added successfully.");
                } else {
                    throw new BuildException("Base entry " + name + " could not be added.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Add base entry to realm failed.", e);
        } finally {
            try {
                // Discard runs after save as well; it is skipped when config is null.
                if (config != null) {
                    config.discard(configSession);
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
}
