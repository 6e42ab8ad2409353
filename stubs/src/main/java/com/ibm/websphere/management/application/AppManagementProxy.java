/* Stand-in for the application server's application management proxy. Not the product's code. */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.AdminClient;

public class AppManagementProxy {
    public static AppManagement getLocalProxy() throws Exception {
        return AppManagementBaseFactory.createLocalAppManagementImpl();
    }

    public static AppManagement getJMXProxyForClient(AdminClient client) throws Exception {
        throw new UnsupportedOperationException("Application management through an AdminClient comes with the remote connection issue.");
    }
}
