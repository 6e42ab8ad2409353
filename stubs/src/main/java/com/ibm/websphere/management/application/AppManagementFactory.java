/* Stand-in for the application server's application management factory: reads archives and makes the local manager. Not the product's code. */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentException;
import com.ibm.websphere.management.application.client.AppDeploymentTask;

import java.util.Hashtable;
import java.util.Vector;

public class AppManagementFactory extends AppManagementBaseFactory {
    public static AppDeploymentController readArchive(String earPath, Hashtable prefs) throws AppDeploymentException {
        return new AppDeploymentController(earPath, prefs);
    }

    /** Like readArchive, with the old application's tasks (from getApplicationInfo) kept for the modules both name. */
    public static AppDeploymentController readArchiveForRedeployment(String earPath, Hashtable prefs, Vector oldTasks)
            throws AppDeploymentException {
        AppDeploymentController controller = readArchive(earPath, prefs);
        for (Object o : oldTasks) {
            AppDeploymentTask old = (AppDeploymentTask) o;
            controller.getAppOptions().putIfAbsent(old.getName(), old.getTaskData());
        }
        return controller;
    }
}
