/* Stand-in for the application server's application deployment controller: reads an EAR and walks the install tasks (the module-to-server mapping) with the options set on it. Not the product's code. */
package com.ibm.websphere.management.application.client;

import com.ibm.websphere.management.configservice.ConfigServiceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import standin.EarArchive;

/**
 * The options start as a copy of the preferences the archive was read with (plus the application
 * name from application.xml and an empty deployejb.options table) and can be changed in place
 * through getAppOptions. The tasks are made when first asked for, from the options as they are
 * then: a task's data given in the options under the task's name (from an earlier install) is
 * kept for the modules it names. The saved results are the options plus each task's data under
 * the task's name.
 */
public class AppDeploymentController {
    public static final String MODULE_TO_SERVER = "MapModulesToServers";

    /** What the controller knows of one task. */
    public static class TaskInfo {
        public AppDeploymentMessages appMessages = new AppDeploymentTaskMessages();
    }

    private final EarArchive ear;
    private final Hashtable options;
    private List<AppDeploymentTask> tasks;
    private int next;

    public AppDeploymentController(String earPath, Hashtable prefs) throws AppDeploymentException {
        try {
            ear = EarArchive.read(earPath);
        } catch (IOException e) {
            throw new AppDeploymentException(e.getMessage());
        }
        options = prefs == null ? new Hashtable() : new Hashtable(prefs);
        options.putIfAbsent("appname", ear.displayName);
        options.putIfAbsent("deployejb.options", new Hashtable());
    }

    public TaskInfo getTaskInfo(String taskName) {
        return new TaskInfo();
    }

    public AppDeploymentTask getFirstTask() throws AppDeploymentException {
        next = 0;
        return getNextTask();
    }

    public AppDeploymentTask getNextTask() throws AppDeploymentException {
        return next < tasks().size() ? tasks().get(next++) : null;
    }

    public Hashtable getAppOptions() throws AppDeploymentException {
        return options;
    }

    /** The stand-in keeps no security policies: an archive is taken to ask for none. */
    public String getSecurityPolicyData() throws AppDeploymentException {
        return null;
    }

    public String getSecurityPolicyWarning() throws AppDeploymentException {
        return null;
    }

    public void saveAndClose() throws AppDeploymentException {
        close(true, false, false);
    }

    /** The archive is read in place, so closing leaves nothing to clean up. */
    public void close(boolean save, boolean a, boolean b) throws AppDeploymentException {
    }

    public Hashtable getAppDeploymentSavedResults() throws AppDeploymentException {
        Hashtable results = new Hashtable(options);
        for (AppDeploymentTask t : tasks()) {
            results.put(t.getName(), t.getTaskData());
        }
        return results;
    }

    private List<AppDeploymentTask> tasks() {
        if (tasks == null) {
            tasks = new ArrayList<>();
            tasks.add(moduleToServerTask());
        }
        return tasks;
    }

    /** One row a module: its URI, its URI and descriptor, and the server (or cluster) it runs on. */
    private AppDeploymentTask moduleToServerTask() {
        String[][] given = (String[][]) options.get(MODULE_TO_SERVER);
        String[][] data = new String[ear.modules.size() + 1][];
        data[0] = new String[] { "module", "uri", "server" };
        for (int i = 0; i < ear.modules.size(); i++) {
            EarArchive.Module m = ear.modules.get(i);
            String server = defaultServer(m);
            for (int r = 1; given != null && r < given.length; r++) {
                if (m.uri.equals(given[r][0])) {
                    server = given[r][2];
                }
            }
            data[i + 1] = new String[] { m.uri, m.uri + "," + m.descriptor, server };
        }
        AppDeploymentTask task = new AppDeploymentTask();
        task.name = MODULE_TO_SERVER;
        task.taskData = data;
        task.mutableColumns = new boolean[] { false, false, true };
        task.requiredColumns = new boolean[] { false, false, true };
        return task;
    }

    /** From the moduleToServer option (keyed moduleURI+descriptorURI), else the cluster or the cell, node and server named. */
    private String defaultServer(EarArchive.Module m) {
        Map moduleToServer = (Map) options.get("moduleToServer");
        if (moduleToServer != null && moduleToServer.get(m.uri + "+" + m.descriptor) != null) {
            return (String) moduleToServer.get(m.uri + "+" + m.descriptor);
        }
        String cell = ConfigServiceHelper.DOMAIN + ":cell=" + options.get("cell.name");
        return options.get("cluster.name") != null ? cell + ",cluster=" + options.get("cluster.name")
                : cell + ",node=" + options.get("node.name") + ",server=" + options.get("server.name");
    }
}
