/* Stand-in for the application server's local application management: keeps each installed EAR in <profile>/installedApps and records it as a Deployment in the cell through the configuration service stand-in. Not the product's code. */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentTask;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.AdminException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import standin.EarArchive;
import standin.StandInProfile;

/**
 * The application Deployment (named after the application) holds its ApplicationDeployment in
 * deployedObject: the installed EAR's path (binariesURL), startingWeight, warClassLoaderPolicy, a
 * classloader with its mode, targetMappings (one DeploymentTargetMapping a server or cluster, with
 * enable and target) and modules (one a module, with uri and its own target mapping); a redeploy
 * records it anew. The work is done before a call returns; the listener of a local call hears of
 * it (InProgress, then Completed or Failed) on another thread, as from a server.
 */
final class LocalAppManagement implements AppManagement {
    private static final String INSTALL = "InstallApplication";
    private static final String UNINSTALL = "UninstallApplication";
    private static final String TYPE = ConfigServiceHelper.TYPE_KEY;

    private interface Work {
        void run() throws Exception;
    }

    public void installApplication(String earPath, String appName, Hashtable prefs, String workspaceId) throws Exception {
        deploy(earPath, appName, prefs, false);
    }

    public void installApplicationLocal(String earPath, String appName, Hashtable prefs, AppNotification.Listener listener,
            String workspaceId) {
        run(listener, INSTALL, () -> deploy(earPath, appName, prefs, false));
    }

    public void redeployApplication(String earPath, String appName, Hashtable prefs, String workspaceId) throws Exception {
        deploy(earPath, appName, prefs, true);
    }

    public void redeployApplicationLocal(String earPath, String appName, Hashtable prefs, AppNotification.Listener listener,
            String workspaceId) {
        run(listener, INSTALL, () -> deploy(earPath, appName, prefs, true));
    }

    public void updateApplication(String appName, String moduleUri, String contentPath, String contentType, Hashtable prefs,
            String workspaceId) throws Exception {
        if (moduleUri != null) {
            // Unlike the server's application management, which can also update a single module of
            // an application, this stub refuses any non-null moduleUri and ignores contentType.
            throw new UnsupportedOperationException("The application management stand-in updates whole applications only.");
        }
        deploy(contentPath, appName, prefs, true);
    }

    public void uninstallApplication(String appName, Hashtable prefs, String workspaceId) throws Exception {
        remove(appName);
    }

    public void uninstallApplicationLocal(String appName, Hashtable prefs, AppNotification.Listener listener) {
        run(listener, UNINSTALL, () -> remove(appName));
    }

    public void exportApplication(String appName, String earPath, Hashtable prefs, String workspaceId) throws Exception {
        Files.copy(installed(appName, true).toPath(), new File(earPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The install tasks of the installed application, with the servers its modules were mapped to. */
    public Vector getApplicationInfo(String appName, Hashtable prefs, String workspaceId) throws Exception {
        File ear = installed(appName, true);
        ConfigService cs = ConfigServiceFactory.createConfigService(true, new Properties());
        ObjectName deployed = (ObjectName) ConfigServiceHelper.getAttributeValue(cs.getAttributes(null,
                cs.resolve(null, "Deployment=" + appName)[0], new String[] { "deployedObject" }, false), "deployedObject");
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] { "module", "uri", "server" });
        for (Object m : (List) cs.getAttribute(null, deployed, "modules")) {
            AttributeList module = (AttributeList) m;
            AttributeList mapping = (AttributeList) ((List) ConfigServiceHelper.getAttributeValue(module, "targetMappings")).get(0);
            rows.add(new String[] { (String) ConfigServiceHelper.getAttributeValue(module, "uri"), null,
                    (String) ConfigServiceHelper.getAttributeValue(mapping, "target") });
        }
        Hashtable options = new Hashtable();
        options.put(AppDeploymentController.MODULE_TO_SERVER, rows.toArray(new String[0][]));
        AppDeploymentController controller = AppManagementFactory.readArchive(ear.getPath(), options);
        Vector tasks = new Vector();
        for (AppDeploymentTask t = controller.getFirstTask(); t != null; t = controller.getNextTask()) {
            tasks.add(t);
        }
        return tasks;
    }

    public Vector compareSecurityPolicy(String policy, Hashtable prefs, String workspaceId) {
        throw new UnsupportedOperationException("The application management stand-in keeps no security policies.");
    }

    private static void run(AppNotification.Listener listener, String task, Work work) {
        List<AppNotification> events = new ArrayList<>();
        events.add(new AppNotification(task, "InProgress", null));
        try {
            work.run();
            events.add(new AppNotification(task, "Completed", null));
        } catch (Exception e) {
            events.add(new AppNotification(task, "Failed", e.getMessage()));
        }
        if (listener != null) {
            new Thread(() -> events.forEach(listener::appEventReceived), "AppManagement events").start();
        }
    }

    /** The installed EAR of the application; with mustExist, fails if it is not installed. */
    private static File installed(String appName, boolean mustExist) throws AdminException {
        File f = new File(new File(StandInProfile.dir(), "installedApps"), appName + ".ear");
        if (mustExist && !f.isFile()) {
            throw new AdminException("Application " + appName + " is not installed.");
        }
        return f;
    }

    /** Installs (or with redeploy replaces) the application: copies the EAR and records its Deployment. */
    private static synchronized void deploy(String earPath, String appName, Hashtable prefs, boolean redeploy) throws Exception {
        if (!redeploy && installed(appName, false).isFile()) {
            throw new AdminException("Application " + appName + " already exists.");
        }
        File dest = installed(appName, redeploy);
        // Reading the archive first leaves everything as it was if it cannot be read.
        AppDeploymentController controller = AppManagementFactory.readArchive(earPath, prefs);
        Hashtable options = controller.getAppDeploymentSavedResults();
        String[][] servers = (String[][]) options.get(AppDeploymentController.MODULE_TO_SERVER);
        List<Object> modules = new ArrayList<>();
        Set<String> targets = new LinkedHashSet<>();
        for (int i = 1; i < servers.length; i++) {
            String descriptor = servers[i][1];
            targets.add(servers[i][2]);
            modules.add(attrs(TYPE, descriptor.endsWith("/web.xml") ? "WebModuleDeployment"
                    : descriptor.endsWith("/ejb-jar.xml") ? "EJBModuleDeployment" : "ModuleDeployment",
                    "uri", servers[i][0], "targetMappings", mappings(servers[i][2])));
        }
        AttributeList deployment = attrs("name", appName, "deployedObject", attrs(TYPE, "ApplicationDeployment",
                "binariesURL", dest.getPath(), "startingWeight", 1,
                "warClassLoaderPolicy", "1".equals(options.get("classLoaderPolicy")) ? "SINGLE" : "MULTIPLE",
                "classloader", attrs(TYPE, "Classloader", "mode", "1".equals(options.get("classLoadingMode")) ? "PARENT_LAST" : "PARENT_FIRST"),
                "targetMappings", mappings(targets.toArray(new String[0])), "modules", modules));
        EarArchive.copy(new File(earPath), dest);
        record(appName, deployment);
    }

    private static synchronized void remove(String appName) throws Exception {
        Files.delete(installed(appName, true).toPath());
        record(appName, null);
    }

    /** Replaces the application's Deployment in the cell by the one given (none for null), in one save. */
    private static void record(String appName, AttributeList deployment) throws Exception {
        ConfigService cs = ConfigServiceFactory.createConfigService(true, new Properties());
        Session session = new Session();
        try {
            for (ObjectName old : cs.resolve(session, "Deployment=" + appName)) {
                cs.deleteConfigData(session, old);
            }
            if (deployment != null) {
                cs.createConfigData(session, null, null, "Deployment", deployment);
            }
            cs.save(session, false);
        } finally {
            cs.discard(session);
        }
    }

    private static List<Object> mappings(String... targets) {
        List<Object> out = new ArrayList<>();
        for (String target : targets) {
            out.add(attrs(TYPE, "DeploymentTargetMapping", "enable", Boolean.TRUE, "target", target));
        }
        return out;
    }

    private static AttributeList attrs(Object... namesAndValues) {
        AttributeList out = new AttributeList();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            out.add(new Attribute((String) namesAndValues[i], namesAndValues[i + 1]));
        }
        return out;
    }
}
