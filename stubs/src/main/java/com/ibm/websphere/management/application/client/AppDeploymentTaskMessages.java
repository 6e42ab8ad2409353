/* Stand-in for the application server's application deployment task messages: a key is its own message. Not the product's code. */
package com.ibm.websphere.management.application.client;

public class AppDeploymentTaskMessages implements AppDeploymentMessages {
    public String getMessage(String key) {
        return key;
    }

    public String getGoalTitle(String taskName) {
        return taskName;
    }

    public String getGoalMessage(String taskName) {
        return taskName;
    }

    public String getEmptyTaskMessage(String taskName) {
        return taskName + " has no data.";
    }

    public String getDisableTaskMessage(String taskName) {
        return taskName + " is disabled.";
    }

    public String getColumnName(String column, String taskName) {
        return column;
    }
}
