/* Stand-in for the application server's cluster configuration tasks: makes the cluster, its members and their servers in the cell through the configuration service. Not the product's code. */
package com.ibm.websphere.management.configservice.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class ServerClusterTasks {
    private final ConfigService configService;

    public ServerClusterTasks(ConfigService configService) {
        this.configService = configService;
    }

    /** Makes a cluster named clusterName whose first member is the given server. */
    public ObjectName convertToCluster(Session session, ObjectName server, String clusterName) throws Exception {
        ObjectName cell = configService.resolve(session, "Cell=")[0];
        AttributeList attrs = new AttributeList();
        attrs.add(new Attribute("name", clusterName));
        ObjectName cluster = configService.createConfigData(session, cell, "clusters", "ServerCluster", attrs);
        String uri = ConfigServiceHelper.getConfigDataId(server).getContextUri();
        String nodeName = uri.substring(uri.indexOf("/nodes/") + 7, uri.indexOf("/servers/"));
        addMember(session, cluster, server, nodeName);
        return cluster;
    }

    /** Adds a member to the cluster: a new server on the node, made from the server template, named memberName. */
    public ObjectName createClusterMember(Session session, ObjectName cluster, AttributeList attrs, ObjectName node,
            ObjectName template) throws Exception {
        String memberName = (String) ConfigServiceHelper.getAttributeValue(attrs, "memberName");
        if (template == null) {
            ObjectName[] templates = configService.queryTemplates(session, "Server");
            template = templates.length > 0 ? templates[0] : null;
        }
        AttributeList serverAttrs = new AttributeList();
        serverAttrs.add(new Attribute("name", memberName));
        ObjectName server = configService.createConfigDataByTemplate(session, node, "Server", serverAttrs, template);
        return addMember(session, cluster, server, (String) configService.getAttribute(session, node, "name"));
    }

    private ObjectName addMember(Session session, ObjectName cluster, ObjectName server, String nodeName)
            throws Exception {
        String clusterName = (String) configService.getAttribute(session, cluster, "name");
        AttributeList member = new AttributeList();
        member.add(new Attribute("memberName", configService.getAttribute(session, server, "name")));
        member.add(new Attribute("nodeName", nodeName));
        AttributeList clusterAttr = new AttributeList();
        clusterAttr.add(new Attribute("clusterName", clusterName));
        configService.setAttributes(session, server, clusterAttr);
        return configService.createConfigData(session, cluster, "members", "ClusterMember", member);
    }
}
