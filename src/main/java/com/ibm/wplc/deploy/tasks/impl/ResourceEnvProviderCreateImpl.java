/*
 * Creates a resource environment provider, or updates its description if a provider with that name
 * already exists, at a scope taken from the cell, node and server properties. execute lists the
 * providers under the first resolved scope and sets name and description on each one whose name
 * matches. With no match, it creates a provider together with an empty J2EEResourcePropertySet
 * under it. The session is then saved, and the finally block discards it; errors are rethrown as
 * an Ant BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ResourceEnvProviderCreateImpl extends AbstractAdminBeanImpl {

    @Override
    public void execute(ConnectionHelper connHelper, BeanProperties props) {
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        
        String name = props.getProperty("name");
        String description = props.getProperty("description");

        Session session = new Session();
        ConfigService configService = null;
        try
        {

            // This four-argument getScope overload also receives the connection helper, and it
            // runs before the config service proxy is obtained.
            String couName = getScope(cell, node, server, connHelper);

            configService = connHelper.getConfigServiceProxy();
            ObjectName scopes[] = configService.resolve(session, couName);
            ObjectName rootScope = scopes[0];
            ObjectName coupT = ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider");
            ObjectName coups[] = configService.queryConfigObjects(session, rootScope, coupT, null);

            // The same attribute list serves both the update and the create path, so both write
            // identical name and description values.
            AttributeList attr = new AttributeList();
            attr.add(new Attribute("name", name));
            attr.add(new Attribute("description", description));

            boolean found = false;
            // Every provider whose name matches is updated, so duplicates all receive the new
            // description.
            for (int i = 0; i < coups.length; i++)
            {
                String coupsName = (String) configService.getAttribute(session, coups[i], "name");
                if (coupsName.equals(name))
                {
                    configService.setAttributes(session, coups[i], attr);
                    found = true;
                    System.out.println("Resource Environment Provider - " + name
                            + "- modify success.");
                }
            }

            // The create runs only when no provider matched, which keeps repeated runs from adding
            // a second provider with the same name.
            if (!found)
            {
                ObjectName coup = configService.createConfigData(session, rootScope,
                        "ResourceEnvironmentProvider", "ResourceEnvironmentProvider", attr);
                // The empty property set created under "propertySet" is what the custom-property
                // tasks later resolve with "J2EEResourcePropertySet=", so providers made here can
                // take custom properties.
                configService.createConfigData(session, coup, "propertySet",
                        "J2EEResourcePropertySet", new AttributeList());

                System.out
                        .println("Resource Environment Provider - " + name + "- create success.");
            }

            // One save commits either the updates or the two new objects.
            configService.save(session, false);
        }
        catch (Exception e)
        {
            System.out
                    .println("Resource Environment Provider - " + name + "- create fail.");
            e.printStackTrace();
            // Failure at any step, including the save, fails the Ant build.
            throw new BuildException(e);
        }
        finally
        {
            try
            {
                if (configService != null)
                    configService.discard(session);
            }
            catch (ConfigServiceException e)
            {
                e.printStackTrace();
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
