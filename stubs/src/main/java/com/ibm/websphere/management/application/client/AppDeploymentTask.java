/* Stand-in for the application server's application deployment task: a table of data with a header row. Not the product's code. */
package com.ibm.websphere.management.application.client;

public class AppDeploymentTask {
    protected String name;
    protected String[][] taskData;
    protected boolean[] mutableColumns;
    protected boolean[] requiredColumns;
    protected boolean disabled;

    public String getName() {
        return name;
    }

    public String[][] getTaskData() {
        return taskData;
    }

    public void setTaskData(String[][] data) {
        this.taskData = data;
    }

    public boolean getMutableColumns(int column) {
        return mutableColumns != null && mutableColumns[column];
    }

    public boolean getRequiredColumns(int column) {
        return requiredColumns != null && requiredColumns[column];
    }

    public boolean isTaskDisabled() {
        return disabled;
    }

    public boolean isTaskEmpty() {
        return taskData == null || taskData.length <= 1;
    }
}
