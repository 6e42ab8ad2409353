/* Stand-in for the application server's cluster configuration tasks. Not the product's code. */
package com.ibm.websphere.management.configservice.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;

import javax.management.AttributeList;
import javax.management.ObjectName;

public class ServerClusterTasks {
    public ServerClusterTasks(ConfigService configService) {
    }

    public ObjectName convertToCluster(Session session, ObjectName server, String clusterName) throws Exception {
        throw new UnsupportedOperationException("The cluster stand-in comes with the cluster issue.");
    }

    public ObjectName createClusterMember(Session session, ObjectName cluster, AttributeList attrs,
            ObjectName node, ObjectName template) throws Exception {
        throw new UnsupportedOperationException("The cluster stand-in comes with the cluster issue.");
    }
}
