/* Stand-in for the application server's application deployment messages. Not the product's code. */
package com.ibm.websphere.management.application.client;

public interface AppDeploymentMessages {
    String getMessage(String key);

    String getGoalTitle(String taskName);

    String getGoalMessage(String taskName);

    String getEmptyTaskMessage(String taskName);

    String getDisableTaskMessage(String taskName);

    String getColumnName(String column, String taskName);
}
