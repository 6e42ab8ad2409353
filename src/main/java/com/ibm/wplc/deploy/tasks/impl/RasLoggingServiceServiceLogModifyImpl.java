/*
 * Looks up the RAS logging service under the cell, node and server scope from the bean properties
 * and takes the first ServiceLog object beneath it. It hands that object, the properties and the
 * config service to the inherited doWork, then saves. The session is discarded in finally after
 * success or failure, and any error surfaces as BuildException.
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

public class RasLoggingServiceServiceLogModifyImpl extends AbstractAdminBeanImpl {
    public void execute(ConnectionHelper helper, BeanProperties props) { 
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");

        Session session = new Session();
        ConfigService config = null;
        try {
            // Obtain the RasLoggingService object under the given target 
            String scope = getScope(cell, node, server);
            config = helper.getConfigServiceProxy();
            ObjectName rlsObj[]; 
            // The path is the scope string followed by ":RASLoggingService=", and only the first
            // resolved object is used.
            rlsObj = config.resolve(session, scope + ":RASLoggingService=");
            // If the service has no ServiceLog child, indexing [0] throws, and the catch below
            // turns that into a BuildException.
            ObjectName serviceLog = (config.queryConfigObjects(session, rlsObj[0], ConfigServiceHelper.createObjectName(null, "ServiceLog"), null))[0];
            super.doWork(helper, props,(ObjectName)serviceLog, config, null);
            // The save runs only after doWork returns normally.
            config.save(session, false);
        } catch (Exception e) {
            System.out.println("Application Server modify fail.");
            e.printStackTrace();
            throw new BuildException(e);
        } finally {
            try {
                if (config != null)
                    config.discard(session);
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
