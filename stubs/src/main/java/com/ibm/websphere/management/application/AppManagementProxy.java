/* Stand-in for the application server's application management proxy: the local manager, or one reached through an admin client that reports each install and uninstall as notifications of the client. Not the product's code. */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.StandInAdminClient;

import java.util.Hashtable;
import java.util.Vector;

public class AppManagementProxy {
    public static AppManagement getLocalProxy() throws Exception {
        return AppManagementBaseFactory.createLocalAppManagementImpl();
    }

    /** The manager of the server the client reaches: the same applications, its events sent to the client's listeners. */
    public static AppManagement getJMXProxyForClient(AdminClient client) throws Exception {
        AppManagement local = AppManagementBaseFactory.createLocalAppManagementImpl();
        // The client must be a StandInAdminClient or this cast throws ClassCastException. The
        // application server's proxy takes any AdminClient and reaches the server's manager over
        // JMX, but here the work runs in this JVM.
        AppNotification.Listener events = ((StandInAdminClient) client)::emit;
        return new AppManagement() {
            public void installApplication(String earPath, String appName, Hashtable prefs, String workspaceId) throws Exception {
                // The server's proxy returns once the install has started. This one finishes the
                // install before returning, and the client's listeners get the events afterwards
                // on another thread.
                local.installApplicationLocal(earPath, appName, prefs, events, workspaceId);
            }

            public void installApplicationLocal(String earPath, String appName, Hashtable prefs,
                    AppNotification.Listener listener, String workspaceId) throws Exception {
                local.installApplicationLocal(earPath, appName, prefs, listener, workspaceId);
            }

            public void redeployApplication(String earPath, String appName, Hashtable prefs, String workspaceId) throws Exception {
                local.redeployApplicationLocal(earPath, appName, prefs, events, workspaceId);
            }

            public void redeployApplicationLocal(String earPath, String appName, Hashtable prefs,
                    AppNotification.Listener listener, String workspaceId) throws Exception {
                local.redeployApplicationLocal(earPath, appName, prefs, listener, workspaceId);
            }

            public void updateApplication(String appName, String moduleUri, String contentPath, String contentType,
                    Hashtable prefs, String workspaceId) throws Exception {
                if (moduleUri != null) {
                    local.updateApplication(appName, moduleUri, contentPath, contentType, prefs, workspaceId);
                } else {
                    local.redeployApplicationLocal(contentPath, appName, prefs, events, workspaceId);
                }
            }

            public void uninstallApplication(String appName, Hashtable prefs, String workspaceId) throws Exception {
                local.uninstallApplicationLocal(appName, prefs, events);
            }

            public void uninstallApplicationLocal(String appName, Hashtable prefs, AppNotification.Listener listener)
                    throws Exception {
                local.uninstallApplicationLocal(appName, prefs, listener);
            }

            public void exportApplication(String appName, String earPath, Hashtable prefs, String workspaceId) throws Exception {
                local.exportApplication(appName, earPath, prefs, workspaceId);
            }

            public Vector getApplicationInfo(String appName, Hashtable prefs, String workspaceId) throws Exception {
                return local.getApplicationInfo(appName, prefs, workspaceId);
            }

            public Vector compareSecurityPolicy(String policy, Hashtable prefs, String workspaceId) throws Exception {
                return local.compareSecurityPolicy(policy, prefs, workspaceId);
            }
        };
    }
}
