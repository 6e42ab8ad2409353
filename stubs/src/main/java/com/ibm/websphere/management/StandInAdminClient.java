/* Stand-in for the admin client of a remote deployment manager: opens no connection, serves the MBeans of the stand-ins' cell, and records each operation in <profile>/logs/adminclient.log. Not the product's code. */
package com.ibm.websphere.management;

import com.ibm.websphere.management.application.AppManagementFactory;
import com.ibm.websphere.management.application.AppNotification;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConnectorException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import standin.StandInProfile;

public class StandInAdminClient implements AdminClient {
    /** The type of the application management notifications. */
    public static final String APPMGMT_NOTIFICATION = "websphere.admin.appmgmt";

    private final Properties connector;
    private final List<Object[]> listeners = new ArrayList<>();
    private long sequence = 0;

    StandInAdminClient(Properties props) {
        connector = new Properties();
        connector.putAll(props);
    }

    public Properties getConnectorProperties() {
        return connector;
    }

    /** The MBeans of the cell: a deployment manager, its repository, data source helper and application management, a NodeSync per node and a Cluster per cluster. */
    public Set queryNames(ObjectName pattern, QueryExp query) throws ConnectorException {
        Set<ObjectName> names = new LinkedHashSet<>();
        try {
            ConfigService cs = ConfigServiceFactory.createConfigService(true, null);
            String cell = (String) cs.getAttribute(null, cs.resolve(null, "Cell=")[0], "name");
            String dmgr = null;
            String dmgrNode = null;
            for (ObjectName server : cs.resolve(null, "Node=:Server=")) {
                if ("DEPLOYMENT_MANAGER".equals(cs.getAttribute(null, server, "serverType"))) {
                    dmgr = (String) cs.getAttribute(null, server, "name");
                    String uri = ConfigServiceHelper.getConfigDataId(server).getContextUri();
                    dmgrNode = uri.substring(uri.indexOf("/nodes/") + 7, uri.indexOf("/servers/"));
                }
            }
            String where = ",cell=" + cell + ",node=" + dmgrNode + ",process=" + dmgr;
            if (dmgr != null) {
                for (String type : new String[] { "DeploymentManager", "ConfigRepository", "DataSourceCfgHelper", "AppManagement" }) {
                    names.add(new ObjectName("WebSphere:type=" + type + ",name=" + type + where));
                }
            }
            for (ObjectName node : cs.resolve(null, "Node=")) {
                String nodeName = (String) cs.getAttribute(null, node, "name");
                if (!nodeName.equals(dmgrNode)) {
                    names.add(new ObjectName("WebSphere:type=NodeSync,name=NodeSync,cell=" + cell + ",node=" + nodeName + ",process=nodeagent"));
                }
            }
            for (ObjectName cluster : cs.resolve(null, "ServerCluster=")) {
                names.add(new ObjectName("WebSphere:type=Cluster,name=" + cs.getAttribute(null, cluster, "name") + where));
            }
        } catch (Exception e) {
            throw new ConnectorException("Cannot read the cell: " + e.getMessage());
        }
        // The query argument is ignored and only the name pattern filters; a JMX queryNames also
        // applies the QueryExp.
        names.removeIf(name -> pattern != null && !pattern.apply(name));
        return names;
    }

    /** A cluster's state: the stand-in starts no server, so every cluster is stopped. */
    public Object getAttribute(ObjectName name, String attribute)
            throws AttributeNotFoundException, InstanceNotFoundException, ConnectorException {
        exists(name);
        if ("Cluster".equals(name.getKeyProperty("type")) && "state".equals(attribute)) {
            return "websphere.cluster.stopped";
        }
        // Every attribute other than a cluster's state gives AttributeNotFoundException here,
        // while a real server's MBeans expose many readable attributes.
        throw new AttributeNotFoundException(attribute);
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
            throws InstanceNotFoundException, ReflectionException, ConnectorException {
        exists(name);
        record(name.getKeyProperty("type") + "." + operation + (params == null ? "" : " " + Arrays.toString(params))
                + (name.getKeyProperty("type").equals("NodeSync") ? " node=" + name.getKeyProperty("node") : ""));
        String op = name.getKeyProperty("type") + "." + operation;
        try {
            switch (op) {
            case "ConfigRepository.refreshRepositoryEpoch":
                return Integer.valueOf(recorded(op));
            case "DeploymentManager.restartActiveNodes":
                Set<String> nodes = new LinkedHashSet<>();
                for (Object sync : queryNames(new ObjectName("WebSphere:type=NodeSync,*"), null)) {
                    nodes.add(((ObjectName) sync).getKeyProperty("node"));
                }
                return nodes;
            case "NodeSync.sync":
                // Reports success without synchronizing anything, while a real node agent's
                // NodeSync pulls the configuration from the deployment manager before answering.
                return Boolean.TRUE;
            case "DataSourceCfgHelper.reload":
                return null;
            case "AppManagement.getApplicationInfo":
                return AppManagementFactory.createLocalAppManagementImpl().getApplicationInfo((String) params[0], (Hashtable) params[1], null);
            case "AppManagement.compareSecurityPolicy":
                return AppManagementFactory.createLocalAppManagementImpl().compareSecurityPolicy((String) params[0], (Hashtable) params[1], null);
            default:
                // Any operation outside the cases above throws a ReflectionException wrapping
                // NoSuchMethodException, though the real MBeans of these types offer many more
                // operations.
                throw new ReflectionException(new NoSuchMethodException(op));
            }
        } catch (ReflectionException | ConnectorException e) {
            throw e;
        } catch (Exception e) {
            throw new ReflectionException(e, op);
        }
    }

    public synchronized void addNotificationListener(ObjectName name, NotificationListener listener,
            NotificationFilter filter, Object handback) throws InstanceNotFoundException, ConnectorException {
        exists(name);
        listeners.add(new Object[] { name, listener, filter, handback });
    }

    public synchronized void removeNotificationListener(ObjectName name, NotificationListener listener)
            throws ListenerNotFoundException {
        if (!listeners.removeIf(l -> l[0].equals(name) && l[1] == listener)) {
            throw new ListenerNotFoundException(String.valueOf(listener));
        }
    }

    /** Sends an application management event to the listeners of the AppManagement MBean. */
    public void emit(AppNotification event) {
        List<Object[]> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (Object[] l : current) {
            if (!"AppManagement".equals(((ObjectName) l[0]).getKeyProperty("type"))) {
                continue;
            }
            Notification note = new Notification(APPMGMT_NOTIFICATION, l[0], ++sequence, event.toString());
            note.setUserData(event);
            NotificationFilter filter = (NotificationFilter) l[2];
            if (filter == null || filter.isNotificationEnabled(note)) {
                ((NotificationListener) l[1]).handleNotification(note, l[3]);
            }
        }
    }

    private void exists(ObjectName name) throws InstanceNotFoundException, ConnectorException {
        if (name == null || !queryNames(name, null).contains(name)) {
            throw new InstanceNotFoundException(String.valueOf(name));
        }
    }

    private static File log() {
        return new File(StandInProfile.dir(), "logs/adminclient.log");
    }

    private static void record(String line) throws ConnectorException {
        try {
            File log = log();
            log.getParentFile().mkdirs();
            Files.writeString(log.toPath(), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new ConnectorException("Cannot record " + line + ": " + e.getMessage());
        }
    }

    private static int recorded(String operation) throws IOException {
        return (int) Files.readAllLines(log().toPath()).stream().filter(l -> l.startsWith(operation)).count();
    }
}
