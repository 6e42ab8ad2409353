/* Stand-in for the application server's admin client factory. Not the product's code. */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;

public class AdminClientFactory {
    public static AdminClient createAdminClient(Properties props) throws ConnectorException {
        throw new UnsupportedOperationException("The remote admin client stand-in comes with the remote connection issue.");
    }
}
