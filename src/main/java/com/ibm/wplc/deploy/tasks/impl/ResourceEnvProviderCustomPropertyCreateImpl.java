/*
 * Creates or updates a custom property on a named resource environment provider in the WebSphere
 * configuration. execute resolves the scope, finds the provider by name, and then the first
 * property set held by that provider. It builds one attribute list from name, value, description
 * and required, applies it to every existing property with the same name, and creates a new
 * property only if none matched. A missing provider prints a message and saves nothing. The shared
 * session is discarded in the finally block, and errors become an Ant BuildException.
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

public class ResourceEnvProviderCustomPropertyCreateImpl extends AbstractAdminBeanImpl {

    @Override
    public void execute(ConnectionHelper connHelper, BeanProperties props) {
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        String name = props.getProperty("name");
        String value = props.getProperty("value");
        String description = props.getProperty("description");
        String providerName = props.getProperty("providerName");
        // required arrives as a string and is turned into a Boolean below.
        String required = props.getProperty("required");

        Session session = new Session();
        ConfigService configService = null;
        try
        {
            configService = connHelper.getConfigServiceProxy();
            // Scope resolution uses the four-argument getScope, and only the first resolved object
            // is searched.
            ObjectName scopes[] = configService.resolve(session, getScope(cell, node, server, connHelper));
            ObjectName coupT = ConfigServiceHelper.createObjectName(null,
                    "ResourceEnvironmentProvider");
            ObjectName coups[] = configService.queryConfigObjects(session,
                    scopes[0], coupT, null);

            ObjectName coup = null;
            // The provider match is exact and case-sensitive, and the last matching provider is
            // kept.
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
                // The property set under the provider is the one ResourceEnvProviderCreateImpl
                // adds when it creates a provider; only the first resolved set is used.
                ObjectName je2 = configService.resolve(session, parent,
                        "J2EEResourcePropertySet=")[0]; //TODO: Verify this [0] index is ok.
                ObjectName je2t = ConfigServiceHelper.createObjectName(null,
                        "J2EEResourceProperty");
                ObjectName[] j2ees = configService.queryConfigObjects(session,
                        je2, je2t, null);

                AttributeList attributes = new AttributeList();
                attributes.add(new Attribute("name", name));
                attributes.add(new Attribute("value", value));
                attributes.add(new Attribute("description", description));
                // Boolean.valueOf yields true only for "true" in any letter case: "TRUE" gives
                // true, while "yes", an empty string or null give false.
                attributes.add(new Attribute("required", Boolean
                        .valueOf(required)));

                boolean filterFound = false;

                // Updates apply to every property with this name, so duplicates all end with the
                // same value, description and required flag.
                for (int i = 0; i < j2ees.length; i++) {
                    String j2eesName = (String) configService.getAttribute(session, j2ees[i], "name");
                    if (j2eesName.equals(name)) {
                        configService.setAttributes(session, j2ees[i], attributes);
                        filterFound = true;
                        System.out
                                .println("(Resource ENV Provider) J2EEResourceProperty property "
                                        + name + " modify success.");
                    }
                }

                // The new property goes into the set's "resourceProperties" attribute, and only
                // when no existing property matched, so reruns update rather than duplicate.
                if (!filterFound) {
                    configService.createConfigData(session, je2,
                            "resourceProperties", "J2EEResourceProperty",
                            attributes);
                    System.out
                            .println("(Resource ENV Provider) J2EEResourceProperty property "
                                    + name + " create success.");
                }

                // The save sits inside the provider branch, so the no-provider path commits
                // nothing.
                configService.save(session, false);
            }
        }
        catch (Exception e)
        {
            System.out
                    .println("(Resource ENV Provider) J2EEResourceProperty property "
                            + name + " create fail.");
            e.printStackTrace();
            // Failure in any lookup, set, create or save call fails the Ant build.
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
