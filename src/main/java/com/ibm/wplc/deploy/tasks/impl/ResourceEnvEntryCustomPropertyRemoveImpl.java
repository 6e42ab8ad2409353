/*
 * Removes a named custom property from a resource environment entry that sits under a resource
 * environment provider in the WebSphere configuration. execute reads the scope, provider, entry
 * and property names from the bean properties and resolves the scope. It then walks down by name:
 * the provider, the entry under it, the entry's property set, and finally the properties in that
 * set. Matching properties are deleted and the session is saved; a missing provider or entry only
 * prints a message. All calls share one config-service session, which the finally block discards,
 * and failures surface as an Ant BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ResourceEnvEntryCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

    @Override
    public void execute(ConnectionHelper connHelper, BeanProperties props) {
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        String name = props.getProperty("name");
        String providerName = props.getProperty("providerName");
        // The entry is looked up by the "entryName" key, while "name" is the property to remove
        // inside that entry.
        String resourceEnvEntryName = props.getProperty("entryName");

        // The session is created outside the try so the finally block can discard it; every
        // lookup, delete and the save run in this one session.
        Session session = new Session();
        ConfigService configService = null;
        try
        {
            configService = connHelper.getConfigServiceProxy();
            // The inherited three-argument getScope builds the scope string; resolve may return
            // several objects, and only the first is used below.
            String couName = getScope(cell, node, server);
            ObjectName scopes[] = configService.resolve(session, couName);
            ObjectName coupT = ConfigServiceHelper.createObjectName(null,
                    "ResourceEnvironmentProvider");
            // A null query argument applies no filter, so every provider under the scope is
            // returned and matched by name in the loop.
            ObjectName coups[] = configService.queryConfigObjects(session,
                    scopes[0], coupT, null);

            ObjectName coup = null;
            // The loop does not break, so if several providers share the name, the last one listed
            // is used.
            for (int i = 0; i < coups.length; i++) {
                String coupsName = (String) configService.getAttribute(session,
                        coups[i], "name");
                if (coupsName.equals(providerName))
                    coup = coups[i];
            }

            if (coup == null) {
                System.out
                        .println("No Resource Environment Provider with name: "
                                + providerName + " exists.");
            } else {
                ObjectName parent = coup;
                ObjectName resourceEntryType = ConfigServiceHelper
                        .createObjectName(null, "ResourceEnvEntry");
                ObjectName[] resourceEntries = configService
                        .queryConfigObjects(session, parent, resourceEntryType, null);
                ObjectName foundre = null;

                for (int i = 0; i < resourceEntries.length; i++) {
                    String currentName = (String) configService.getAttribute(
                            session, resourceEntries[i], "name");
                    // The name match is an exact, case-sensitive String.equals; as with providers,
                    // the last matching entry is kept.
                    if (currentName.equals(resourceEnvEntryName)) {
                        foundre = (ObjectName) resourceEntries[i];
                        System.out
                                .println("(Resource ENV Provider) ResourceEnvEntry "
                                        + name + " found");
                    }
                }

                if (foundre == null) {
                    System.out
                            .println("No Resource Environment Provider Entry with name: "
                                    + resourceEnvEntryName + " exists.");
                } else {
                    // The containment path "J2EEResourcePropertySet=" finds the property set held
                    // by the entry; only the first result is queried.
                    ObjectName je2 = configService.resolve(session, foundre,
                            "J2EEResourcePropertySet=")[0]; //TODO: Verify this [0] index is ok.
                    ObjectName je2t = ConfigServiceHelper.createObjectName(null,
                            "J2EEResourceProperty");
                    ObjectName[] j2ees = configService.queryConfigObjects(
                            session, je2, je2t, null);

                    // Every property with a matching name is deleted, not just the first; with no
                    // match nothing is deleted, yet the save below still runs.
                    for (int i = 0; i < j2ees.length; i++) {
                        String j2eesName = (String) configService
                                .getAttribute(session, j2ees[i], "name");
                        if (j2eesName.equals(name)) {
                            System.out
                                    .println("(Resource ENV Provider) J2EEResourceProperty property "
                                            + name + " remove success.");
                            configService.deleteConfigData(session, j2ees[i]);
                        }
                    }

                    // Deletes become persistent only at this save; false asks the service not to
                    // overwrite on a conflict.
                    configService.save(session, false);
                }
            }
        }
        catch (Exception e)
        {
            System.out
                    .println("(Resource ENV Provider) J2EEResourceProperty property "
                            + name + " create fail.");
            e.printStackTrace();
            // Wrapping in BuildException makes the Ant task fail, with the original exception kept
            // as the cause.
            throw new BuildException(e);
        }
        finally
        {
            try
            {
                // configService is still null if getConfigServiceProxy failed, and the discard is
                // then skipped.
                if (configService != null)
                    configService.discard(session);
            }
            catch (ConfigServiceException e)
            {
                e.printStackTrace();
                // A failure in discard also becomes a BuildException; thrown from finally, it
                // replaces any exception already being thrown from the catch block.
                throw new BuildException(e);
            }
            catch (ConnectorException e)
            {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }
    }

}
