/* Stand-in for the application server's application management event. Not the product's code. */
package com.ibm.websphere.management.application;

import java.io.Serializable;

public class AppNotification implements Serializable {
    public String taskName;
    public String taskStatus;
    public String message;

    public AppNotification(String taskName, String taskStatus, String message) {
        this.taskName = taskName;
        this.taskStatus = taskStatus;
        this.message = message;
    }

    public String toString() {
        return taskName + " " + taskStatus + (message == null ? "" : ": " + message);
    }

    /** Receives the events of a local install or uninstall. */
    public interface Listener {
        void appEventReceived(AppNotification event);
    }
}
