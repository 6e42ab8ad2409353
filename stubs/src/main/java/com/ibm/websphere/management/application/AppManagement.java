/* Stand-in for the application server's application management interface. Not the product's code. */
package com.ibm.websphere.management.application;

import java.util.Hashtable;
import java.util.Vector;

public interface AppManagement {
    void installApplication(String earPath, String appName, Hashtable prefs, String workspaceId) throws Exception;

    void installApplicationLocal(String earPath, String appName, Hashtable prefs, AppNotification.Listener listener,
            String workspaceId) throws Exception;

    void redeployApplication(String earPath, String appName, Hashtable prefs, String workspaceId) throws Exception;

    void redeployApplicationLocal(String earPath, String appName, Hashtable prefs, AppNotification.Listener listener,
            String workspaceId) throws Exception;

    void updateApplication(String appName, String moduleUri, String contentPath, String contentType, Hashtable prefs,
            String workspaceId) throws Exception;

    void uninstallApplication(String appName, Hashtable prefs, String workspaceId) throws Exception;

    void uninstallApplicationLocal(String appName, Hashtable prefs, AppNotification.Listener listener) throws Exception;

    void exportApplication(String appName, String earPath, Hashtable prefs, String workspaceId) throws Exception;

    Vector getApplicationInfo(String appName, Hashtable prefs, String workspaceId) throws Exception;

    Vector compareSecurityPolicy(String policy, Hashtable prefs, String workspaceId) throws Exception;
}
