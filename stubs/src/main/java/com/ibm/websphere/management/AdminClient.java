/* Stand-in for the application server's admin client interface (a JMX connection to a deployment manager). Not the product's code. */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * Declares only some of the product interface's members; the real AdminClient also offers calls
 * such as setAttribute and isRegistered.
 */
public interface AdminClient {
    String CONNECTOR_HOST = "host";
    String CONNECTOR_PORT = "port";
    String CONNECTOR_TYPE = "type";

    Properties getConnectorProperties();

    Set queryNames(ObjectName name, QueryExp query) throws ConnectorException;

    Object getAttribute(ObjectName name, String attribute)
            throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException,
            ConnectorException;

    Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException;

    void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
            Object handback) throws InstanceNotFoundException, ConnectorException;

    void removeNotificationListener(ObjectName name, NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException, ConnectorException;
}
