/* Stand-in for the application server's application management factory: reads archives and makes the local manager. Not the product's code. */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentException;

import java.util.Hashtable;
import java.util.Vector;

public class AppManagementFactory extends AppManagementBaseFactory {
    public static AppDeploymentController readArchive(String earPath, Hashtable prefs) throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public static AppDeploymentController readArchiveForRedeployment(String earPath, Hashtable prefs, Vector oldTasks)
            throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }
}
