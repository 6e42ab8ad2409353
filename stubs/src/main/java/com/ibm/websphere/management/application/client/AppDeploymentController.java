/* Stand-in for the application server's application deployment controller. Not the product's code. */
package com.ibm.websphere.management.application.client;

import java.util.Hashtable;

public class AppDeploymentController {
    /** What the controller knows of one task. */
    public static class TaskInfo {
        public AppDeploymentMessages appMessages = new AppDeploymentTaskMessages();
    }

    public TaskInfo getTaskInfo(String taskName) {
        return new TaskInfo();
    }

    public AppDeploymentTask getFirstTask() throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public AppDeploymentTask getNextTask() throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public Hashtable getAppOptions() throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public String getSecurityPolicyData() throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public String getSecurityPolicyWarning() throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public void saveAndClose() throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public void close(boolean save, boolean a, boolean b) throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }

    public Hashtable getAppDeploymentSavedResults() throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }
}
