/* Stand-in for the application server's application management proxy. Not the product's code. */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.AdminClient;

public class AppManagementProxy {
    public static AppManagement getLocalProxy() throws Exception {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public static AppManagement getJMXProxyForClient(AdminClient client) throws Exception {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }
}
