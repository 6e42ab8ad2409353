/* Stand-in for the application server's admin client factory: makes a client that opens no connection and reaches the stand-ins' cell. Not the product's code. */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;

public class AdminClientFactory {
    public static AdminClient createAdminClient(Properties props) throws ConnectorException {
        if (props.getProperty(AdminClient.CONNECTOR_HOST) == null || props.getProperty(AdminClient.CONNECTOR_PORT) == null) {
            throw new ConnectorException("A host and a port are needed for a connector.");
        }
        return new StandInAdminClient(props);
    }
}
