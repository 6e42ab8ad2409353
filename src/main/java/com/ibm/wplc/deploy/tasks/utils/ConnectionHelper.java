package com.ibm.wplc.deploy.tasks.utils;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.application.AppNotification;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.client.ConfigRepositoryClientFactory;

import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * This class is a generic helper class to help set up the
 * various websphere connectors to communicate with the appserver.
 * It will wait for connections to complete and check for status
 * of those requests and handle failures through JMX notificiations
 * from the appserver.
 */

public class ConnectionHelper
{
    /**
     * A remote application request starts as Pending and becomes Complete or Failure when the
     * server's notification arrives. Local connections and config service proxies report Complete
     * at once.
     */
    public static final String STATUS_COMPLETED = "Complete";
    public static final String STATUS_FAILED    = "Failure";
    public static final String STATUS_PENDING   = "Pending";

    private AdminClient client = null;
    // Set and cleared from the JMX notification thread while waitForStatus polls.
    private volatile NotificationListener listener = null;
    private volatile String status = STATUS_PENDING;

    /**
     * Constructor, create a ConnectionHelper object for a remote connection.
     *
     * @param client AdminClient client.
     */
    public ConnectionHelper( AdminClient client )
    {
        this.client = client;
    }

    public ConnectionHelper( )
    {
    }

    /***********************************
     * Inner class to do the heavy lifting of setting up linseners and to monitor the application
     * management JMX notifications.
     */
    private class AppManagementListener implements NotificationListener
    {
        AdminClient client = null;
        NotificationFilterSupport filter = null;
        ObjectName on = null;

        public AppManagementListener( AdminClient adminClient,
                                      NotificationFilterSupport nsFilter)
            throws Exception
        {
            client = adminClient;
            filter = nsFilter;

            // Register listener for the TaskNotifications on AppManagement.
            on = (ObjectName)client.queryNames( new ObjectName( "WebSphere:type=AppManagement,*" ), null ).iterator().next();

            System.out.println("ObjectName: " + on );
            // The listener passes itself as the handback object, which handleNotification prints.
            client.addNotificationListener( on, this, filter, this );
        }

        public void handleNotification( Notification note, Object handback )
        {
            AppNotification notemsg = (AppNotification) note.getUserData();
            System.out.println( "!! JMX event Recd: (handback obj= " + handback + "): " + notemsg );

            // Check for completion of task or failure of task.
            if (notemsg.taskStatus.equals("Completed" ) ||
                  notemsg.taskStatus.equals( "Failed" ) ) {
                try {
                    client.removeNotificationListener(on, this );
                }
                catch ( Throwable t) {
                    // A failed removal is only printed, and the final status is still recorded.
                    System.out.println( "Error removing listener: " + t );
                }

                if (notemsg.taskStatus.equals("Completed" )) {
                    status = STATUS_COMPLETED;
                }
                else {
                    status = STATUS_FAILED;
                }
                // This must stay after the status assignment, because waitForStatus stops once
                // listener is null and then reads status.
                listener = null;
            }
        }
    }

    /***********************************
     * Get a AppManagementProxy object and set any listeners needed.
     * @throws BuildException Failed to create the proxy or register the listener.
     */
    public AppManagement getAppManagementProxy()
    {
        AppManagement proxy = null;
        try
        {
            AppManagement appManProxy = null;

            if (client == null) {
                // Admin Client is null, going to a local connection.  Don't register
                // any listeners and pass back a local object.
                appManProxy = AppManagementProxy.getLocalProxy( );
                status = STATUS_COMPLETED;
            }
            else {
                // Connecting remote so prepare JMX listener for notifications.
                appManProxy = AppManagementProxy.getJMXProxyForClient( client );

                // Set up the listener.
                NotificationFilterSupport suppFilter = new NotificationFilterSupport();
                // Only application management notifications reach the listener.
                suppFilter.enableType("websphere.admin.appmgmt");

                listener = new AppManagementListener( client, suppFilter );
                status = STATUS_PENDING;
            }

            proxy = appManProxy;
        }
        catch ( Exception e )
        {
            throw new BuildException( "Unable to establish application management proxy.  Error text is:  " + e.getLocalizedMessage() );
        }
        return proxy;
    }

    /***********************************
     * Get a ConfigRepository object.
     * @throws BuildException Failed to create the ConfigRepository.
     */
    public ConfigRepository getConfigRepositoryProxy()
    {
        ConfigRepository configRepositoryProxy = null;
        Properties props = new Properties();

        if (client == null) {
            props.setProperty( "location", "local" );
        }
        else {
            Properties connectProps = client.getConnectorProperties();

            // Properties.setProperty rejects null, so the client's connector properties must hold
            // a host and a port. Otherwise this throws outside the try.
            props.setProperty( AdminClient.CONNECTOR_HOST, connectProps.getProperty( AdminClient.CONNECTOR_HOST ) );
            props.setProperty( AdminClient.CONNECTOR_PORT, connectProps.getProperty( AdminClient.CONNECTOR_PORT ) );
            // The repository client always connects over SOAP, whatever connector the AdminClient
            // itself uses.
            props.setProperty( AdminClient.CONNECTOR_TYPE, "soap" );
            props.setProperty( "location", "remote" );
        }

        try {
            configRepositoryProxy = ConfigRepositoryClientFactory.getConfigRepositoryClient( props );
            configRepositoryProxy.initialize( props );
        }
        catch ( Exception e ) {
            throw new BuildException( "Unable to create ConfigRepository object.  Error text is:  " + e.getLocalizedMessage() );
        }
        return configRepositoryProxy;
    }

    /***********************************
     * Get a ConfigService object.
     * @throws BuildException Failed to create the ConfigService.
     */
    public ConfigService getConfigServiceProxy()
    {
        ConfigService configServiceProxy = null;
        Properties props = new Properties();

        if (client != null) {
            // JMX connection to server.
            try {
                configServiceProxy = new ConfigServiceProxy(client);
                status = STATUS_COMPLETED;
            }
            catch ( Exception ex ) {
                throw new BuildException( "Unable to create ConfigService proxy.  Error text is:  " + ex.getLocalizedMessage() );
            }
        }
        else {
            // Logged into a local client.
            configServiceProxy = ConfigServiceFactory.getConfigService();
            if ( null != configServiceProxy ) {
                // A local ConfigService already exists, so reuse it.
                status = STATUS_COMPLETED;
                return configServiceProxy;
            }

            props.setProperty( "location", "local");

            try {
                configServiceProxy = ConfigServiceFactory.createConfigService( true, props );
            }
            catch ( AdminException ae ) {
                throw new BuildException( "Unable to create a connection to the ConfigService.  Error text is:  " + ae.getLocalizedMessage() );
            }
            status = STATUS_COMPLETED;
        }
        return configServiceProxy;
    }

    /***********************************
     * Get the AdminClient used for the connection, or null for a local connection.
     */
    public AdminClient getAdminClient()
    {
        return (client != null) ? client : null;
    }

    /***********************************
     * Watch for the connection status to see if task completed or
     * not.  If pending we'll wait for completion.  This method will
     * block until the request completes and returns its final status.
     */
    public String waitForStatus( )
    {
        // Local connection will have completed initial request.
        if (client == null) {
            return STATUS_COMPLETED;
        }

        // While status is in pending state, wait for the return from the
        // registered listener either about being done or failure.
        while ( listener != null)
        {
            // Polls every 100 ms with no timeout, so this blocks for as long as no final
            // notification arrives. If no listener was registered, it returns the current status
            // at once.
            try
            {
                Thread.sleep(100);
            }
            catch( InterruptedException ie )
            {
                // An interrupt during the wait ends the call with a BuildException.
                throw new BuildException( "Execution was interrupted while waiting for action to complete. " + ie.getLocalizedMessage() );
            }
        }
        return status;
    }

}
