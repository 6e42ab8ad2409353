/*
 * Deletes a named resource environment entry from a named resource environment provider in the
 * WebSphere configuration. execute resolves the scope from the cell, node and server properties,
 * finds the provider by name under the first resolved scope, and lists the entries under that
 * provider. Each entry whose name matches is deleted, and the session is then saved; a missing
 * provider prints a message and saves nothing. One config-service session carries every call and
 * is discarded in the finally block, and any failure is rethrown as an Ant BuildException.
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

public class ResourceEnvEntryRemoveImpl extends AbstractAdminBeanImpl {

    @Override
    public void execute(ConnectionHelper connHelper, BeanProperties props) {
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        String providerName = props.getProperty("providerName");
        // Here "name" is the entry to delete, unlike the custom-property tasks, where it names a
        // property.
        String name = props.getProperty("name");

        Session session = new Session();
        ConfigService configService = null;
        try
        {
            configService = connHelper.getConfigServiceProxy();
            // The three-argument getScope overload is used; the resolve result is indexed at 0
            // without a length check.
            String couName = getScope(cell, node, server);
            ObjectName scopes[] = configService.resolve(session, couName);
            ObjectName coupT = ConfigServiceHelper.createObjectName(null,
                    "ResourceEnvironmentProvider");
            ObjectName coups[] = configService.queryConfigObjects(session,
                    scopes[0], coupT, null);

            ObjectName coup = null;
            // Providers are matched by exact name; with duplicates, the last one listed wins
            // because the loop does not break.
            for (int i = 0; i < coups.length; i++)
            {
                String coupsName = (String) configService.getAttribute(session,
                        coups[i], "name");
                if (coupsName.equals(providerName))
                    coup = coups[i];
            }

            if (coup == null)
            {
                System.out
                        .println("No Resource Environment Provider with name: "
                                + providerName + " exists.");
            } else {
                ObjectName resourceEntryType = ConfigServiceHelper
                        .createObjectName(null, "ResourceEnvEntry");
                ObjectName[] resourceEntries = configService
                        .queryConfigObjects(session, coup, resourceEntryType,
                                null);

                // Entries are listed only directly under the matched provider, so entries with the
                // same name under other providers are untouched.
                for (int i = 0; i < resourceEntries.length; i++)
                {
                    String currentName = (String) configService.getAttribute(
                            session, resourceEntries[i], "name");
                    if (currentName.equals(name))
                    {
                        System.out
                                .println("(Resource ENV Provider) ResourceEnvEntry "
                                        + name + " remove success.");
                        // The delete happens inside the loop, so every entry carrying the name is
                        // removed; the loop keeps iterating over the array fetched before the
                        // deletes.
                        configService.deleteConfigData(session,
                                resourceEntries[i]);
                    }
                }

                // The save runs even when no entry matched, so it then commits an unchanged
                // session.
                configService.save(session, false);
            }
        }
        catch (Exception e)
        {
            System.out
                    .println("(Resource ENV Provider) ResourceEnvEntry "
                            + name + " create fail.");
            e.printStackTrace();
            // Any exception from the lookups, deletes or save ends here and fails the Ant build.
            throw new BuildException(e);
        }
        finally
        {
            try
            {
                // Runs after save as well as after failures; with a null configService the discard
                // is skipped.
                if (configService != null)
                    configService.discard(session);
            }
            catch (ConfigServiceException e)
            {
                e.printStackTrace();
                // An exception from discard replaces one already thrown from the catch block.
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
