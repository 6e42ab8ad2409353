/*
 * Deletes each ServerTarget under a deployed application whose name and nodeName equal the server
 * and node properties, then saves the session. It follows the same resolve, query and compare path
 * as the create task, but deletes each match instead of only recording it. An unknown application
 * ends the call early with a message. Once a ConfigService proxy has been obtained, the finally
 * block discards the session, and any failure is printed and rethrown as a BuildException.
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

public class ServerTargetRemoveImpl extends AbstractAdminBeanImpl {

    @Override
    public void execute(final ConnectionHelper ch, final BeanProperties props) {
        final String appName = props.getProperty("appName");
        final String nodeName = props.getProperty("node");
        final String serverName = props.getProperty("server");

        ObjectName[] serverTarget = null;
        ObjectName[] deployment = null;
        final Session session = new Session();
        ConfigService cs = null;

        try {

            // First we need to see if application with given name exists

            final String scope = "Deployment=" + appName;
            cs = ch.getConfigServiceProxy();
            deployment = cs.resolve(session, scope);

            // An empty resolve result means no Deployment has this name; the method returns before
            // any query, and the finally block still discards the session.
            if (deployment.length == 0) {
                System.out.println("Application with name: " + appName + " does not exit... exiting");
                return;
            }

            // Retrieve the deployment object.
            final ObjectName deploymentObjName = deployment[0];

            // Create a new Deployment Target object and set attributes
            final AttributeList targetAttrs = new AttributeList();
            targetAttrs.add(new Attribute("name", serverName));
            targetAttrs.add(new Attribute("nodeName", nodeName));

            // Now we check to see if the ServerTarget already exists for this application
            serverTarget = cs.queryConfigObjects(session, deploymentObjName, ConfigServiceHelper.createObjectName(null, "ServerTarget"), null);

            // The loop does not stop at the first match, so two targets with the same name and
            // node are both deleted, each with its own message; with no match, nothing is deleted
            // and nothing is printed.
            for (int i = 0; i < serverTarget.length; i++) {
                String nameFromService, nodeFromService;
                nameFromService = (String) cs.getAttribute(session, serverTarget[i], "name");
                nodeFromService = (String) cs.getAttribute(session, serverTarget[i], "nodeName");
                if (nameFromService.equals(serverName) && nodeFromService.equals(nodeName)) {
                    // deleteConfigData removes the entry from the session; the change reaches the
                    // configuration through the save below.
                    cs.deleteConfigData(session, serverTarget[i]);
                    System.out.println("ServerTarget with name " + serverName + " removed successfully");
                }
            }

            // save runs even when no target matched.
            cs.save(session, false);

        } catch (Exception exc) {
            System.out.println("Server Target Remove for application" + appName + " fail.");
            exc.printStackTrace();
            // Wrapping the exception in BuildException fails the Ant build after the trace has
            // been printed.
            throw new BuildException(exc);
        } finally {
            try {
                if (cs != null)
                    cs.discard(session);
            } catch (ConfigServiceException e) {
                // A failed discard also fails the build, and it replaces any exception already
                // thrown from the try block.
                e.printStackTrace();
                throw new BuildException(e);
            } catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }

    }

}
