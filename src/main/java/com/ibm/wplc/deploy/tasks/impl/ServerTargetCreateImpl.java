/*
 * Adds a ServerTarget for a given server and node under a deployed application's configuration,
 * unless a target with the same name and node already exists. execute resolves the Deployment by
 * application name and queries its ServerTarget children. It compares each child's name and
 * nodeName attributes with the properties and creates a new deploymentTargets entry only when none
 * matches. Every call shares one config Session, which is saved and then, once a ConfigService
 * proxy exists, discarded in the finally block. Any failure is printed and rethrown as an Ant
 * BuildException.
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

public class ServerTargetCreateImpl extends AbstractAdminBeanImpl {

    @Override
    public void execute(final ConnectionHelper ch, final BeanProperties props) {
        // The properties appName, node and server give the application, node and server; the
        // remove task reads the same three keys.
        final String appName = props.getProperty("appName");
        final String nodeName = props.getProperty("node");
        final String serverName = props.getProperty("server");

        ObjectName[] serverTarget = null;
        ObjectName[] deployment = null;
        // One Session carries every call below, so the query, the create and the save all act on
        // the same working copy of the configuration.
        final Session session = new Session();
        ConfigService cs = null;

        try {

            // First we need to see if application with given name exists

            final String scope = "Deployment=" + appName;
            cs = ch.getConfigServiceProxy();
            deployment = cs.resolve(session, scope);

            // resolve gives an empty array when no Deployment has this name; the method then
            // returns without saving, and the finally block still discards the session.
            if (deployment.length == 0) {
                System.out.println("Application with name: " + appName + " does not exit... exiting");
                return;
            }

            // Retrieve the deployment object.
            final ObjectName deploymentObjName = deployment[0];

            // Create a new Deployment Target object and set attributes
            final AttributeList targetAttrs = new AttributeList();
            // The attribute list is built before the existence check, but createConfigData uses it
            // only when no match is found.
            targetAttrs.add(new Attribute("name", serverName));
            targetAttrs.add(new Attribute("nodeName", nodeName));

            // Now we check to see if the ServerTarget already exists for this application
            serverTarget = cs.queryConfigObjects(session, deploymentObjName, ConfigServiceHelper.createObjectName(null, "ServerTarget"), null);

            boolean targetExists = false;
            // A match needs both name and nodeName to be equal, case-sensitive; if server1 exists
            // on nodeA, a request for server1 on nodeB does not match and is created. The loop
            // does not break, so a repeated match prints the message again.
            for (int i = 0; i < serverTarget.length; i++) {
                String nameFromService, nodeFromService;
                nameFromService = (String) cs.getAttribute(session, serverTarget[i], "name");
                nodeFromService = (String) cs.getAttribute(session, serverTarget[i], "nodeName");
                if (nameFromService.equals(serverName) && nodeFromService.equals(nodeName)) {
                    targetExists = true;
                    System.out.println("ServerTarget with name " + serverName + " already exists... exiting");
                }
            }

            if (!targetExists) {
                // The new ServerTarget is attached under the Deployment's deploymentTargets
                // attribute, with the name and nodeName built above.
                cs.createConfigData(session, deploymentObjName, "deploymentTargets", "ServerTarget", targetAttrs);
                System.out.println("Server target with name " + serverName + " created successfully");
            }

            // save also runs when the target already existed and nothing was created.
            cs.save(session, false);

        } catch (Exception exc) {
            System.out.println("Server Target Create for application" + appName + " create fail.");
            exc.printStackTrace();
            // Wrapping the exception in BuildException fails the Ant build after the stack trace
            // has been printed.
            throw new BuildException(exc);
        } finally {
            // cs is still null if getConfigServiceProxy threw, and the discard is then skipped.
            try {
                if (cs != null)
                    cs.discard(session);
            } catch (ConfigServiceException e) {
                // A failed discard also fails the build; if the try block had already thrown, this
                // BuildException replaces that exception.
                e.printStackTrace();
                throw new BuildException(e);
            } catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }

    }

}
