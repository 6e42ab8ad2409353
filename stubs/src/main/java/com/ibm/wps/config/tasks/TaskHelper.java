/* Stand-in for the portal configuration engine's task helper: sets Ant project properties. Not the product's code. */
package com.ibm.wps.config.tasks;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;

public class TaskHelper {
    /** Sets the project property, replacing an earlier value (unlike Ant's immutable properties). */
    public static void addProperty(Project project, String name, String value) {
        PropertyHelper.getPropertyHelper(project).setProperty(name, value, false);
    }
}
