/*
 * Deletes a named custom property from a named resource environment provider in the WebSphere
 * configuration. execute resolves the scope and, if any scope object is found, matches the
 * provider by name under the first one. It then resolves the first property set held by that
 * provider and deletes every property in it with the matching name before saving. A missing scope
 * or provider only prints a message and saves nothing. One session carries all calls and is
 * discarded in the finally block, and failures are rethrown as an Ant BuildException.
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

public class ResourceEnvProviderCustomPropertyRemoveImpl extends AbstractAdminBeanImpl
{

    @Override
    public void execute(ConnectionHelper connHelper, BeanProperties props)
    {
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        String name = props.getProperty("name");
        // "name" is the property to delete, and "providerName" selects the provider that holds it.
        String providerName = props.getProperty("providerName");

        Session session = new Session();
        ConfigService configService = null;
        try
        {
            configService = connHelper.getConfigServiceProxy();
            ObjectName couScopes[] = configService.resolve(session, getScope(cell, node, server, connHelper));
            // An empty resolve result goes to the else branch with a message instead of indexing
            // into the array.
            if(couScopes.length > 0)
            {
                ObjectName coupT = ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider");
                ObjectName coups[] = configService.queryConfigObjects(session, couScopes[0], coupT, null);

                ObjectName coup = null;
                // The loop does not break, so with several providers of the same name the last
                // match is used.
                for(int i = 0; i < coups.length; i++)
                {
                    String coupsName = (String) configService.getAttribute(
                            session, coups[i], "name");
                    if(coupsName.equals(providerName))
                    {
                        coup = coups[i];
                    }
                }

                if(coup == null)
                {
                    System.out.println("No Resource Environment Provider with name: "
                                + providerName + " exists.");
                }
                else
                {
                    // The first property set under the provider is resolved by containment path,
                    // and only its properties are searched.
                    ObjectName j2ePropTypes = configService.resolve(session, coup,
                            "J2EEResourcePropertySet=")[0];
                    ObjectName j2ePropType = ConfigServiceHelper.createObjectName(
                            null, "J2EEResourceProperty");
                    ObjectName[] j2eeProps = configService.queryConfigObjects(
                            session, j2ePropTypes, j2ePropType, null);

                    // Every property with a matching name is deleted; with none, the save still
                    // runs with nothing changed.
                    for (int i = 0; i < j2eeProps.length; i++)
                    {
                        String j2eesName = (String) configService.getAttribute(
                                session, j2eeProps[i], "name");
                        if (j2eesName.equals(name))
                        {
                            System.out.println("(Resource ENV Provider) J2EEResourceProperty property "
                                            + name + " remove success.");
                            configService.deleteConfigData(session,
                                    j2eeProps[i]);
                        }
                    }
                    // The save runs only when a provider was found, so the message-only paths
                    // leave the configuration unchanged.
                    configService.save(session, false);
                }
            }
            else
            {
                // Nothing is saved on this path, and the finally block still discards the session.
                System.out.println("Scope not found in WAS");
            }
        }
        catch (Exception e)
        {
            System.out.println("(Resource ENV Provider) J2EEResourceProperty property "
                            + name + " create fail.");
            e.printStackTrace();
            // Any failure, including one from the save, fails the Ant build with the exception as
            // cause.
            throw new BuildException(e);
        }
        finally
        {
            try
            {
                // Skipped when getConfigServiceProxy failed and configService is still null.
                if (configService != null) {
                    configService.discard(session);
                }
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
