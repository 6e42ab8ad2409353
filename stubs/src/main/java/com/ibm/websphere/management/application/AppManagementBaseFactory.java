/* Stand-in for the application server's application management factory. Not the product's code. */
package com.ibm.websphere.management.application;

public class AppManagementBaseFactory {
    public static AppManagement createLocalAppManagementImpl() {
        return new LocalAppManagement();
    }
}
