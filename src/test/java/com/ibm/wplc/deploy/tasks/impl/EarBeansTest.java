/*
 * Tests the application tasks: installing an EAR, redeploying it, changing its settings,
 * extracting the installed archive, uninstalling it, validating deployed-object settings, and the
 * InstallApp command line. ear builds a small archive on the fly, and installed runs a local
 * EarCreate with it. Most tests start from that installed state and then read config/cell.xml or
 * installedApps/shop.ear. deployments counts Deployment objects, compared against an untouched
 * harness. contextRoot reads the context root back out of an archive. The remote test is checked
 * for its completion notice and an empty staging folder.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class EarBeansTest {
    /**
     * Credentials suffix added to each task tag.
     */
    static final String USER = " wasuser='u' waspassword='p'";
    /**
     * Nested attributes for a local install, conntype NONE with cell and node names; EarCreate
     * takes them as child elements.
     */
    static final String LOCAL = "<attribute name='conntype' value='NONE'/><attribute name='cell.name' value='cell1'/>"
            + "<attribute name='node.name' value='node1'/>";

    /** An EAR with one web module, shop.war, at context root /shop. */
    static File ear(AntHarness ant) throws IOException {
        // The war is built in memory so its bytes can be stored as the shop.war entry of the EAR.
        ByteArrayOutputStream war = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(war)) {
            z.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
            z.write("<web-app/>".getBytes(StandardCharsets.UTF_8));
        }
        // Same path on every call, so calling ear again rewrites the one file.
        File ear = new File(ant.profile, "shop.ear");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(ear))) {
            z.putNextEntry(new ZipEntry("META-INF/application.xml"));
            z.write(("<application><display-name>shop</display-name><module><web><web-uri>shop.war</web-uri>"
                    + "<context-root>/shop</context-root></web></module></application>").getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("shop.war"));
            z.write(war.toByteArray());
        }
        return ear;
    }

    /**
     * Fresh harness with shop installed locally, the starting state of most tests.
     */
    static AntHarness installed() throws IOException {
        AntHarness ant = new AntHarness();
        ant.run("<EarCreate appname='shop' earfile='" + ear(ant) + "'" + USER + ">" + LOCAL + "</EarCreate>");
        return ant;
    }

    static int deployments(String cell) {
        // Splitting on the marker gives one more piece than there are matches, so subtracting one
        // counts them; two matches split into three pieces and give 2.
        return cell.split("type=\"Deployment\"").length - 1;
    }

    static String contextRoot(File ear) throws IOException {
        try (ZipFile zip = new ZipFile(ear)) {
            String xml = new String(zip.getInputStream(zip.getEntry("META-INF/application.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // (?s) lets .* span lines and only the text between the context-root tags is kept;
            // with no such tag nothing matches and the whole document comes back.
            return xml.replaceAll("(?s).*<context-root>(.*)</context-root>.*", "$1");
        }
    }

    @Test
    public void createInstallsTheEarAndASecondCreateRedeploysIt() throws Exception {
        AntHarness ant = installed();
        String cell = ant.read("config/cell.xml");
        assertTrue(cell, cell.contains("<attr name=\"name\" type=\"String\">shop</attr>") && cell.contains("WebModuleDeployment")
                && cell.contains("shop.war") && cell.contains(":cell=cell1,node=node1,server=server1"));
        File installed = new File(ant.profile, "installedApps/shop.ear");
        // With no contextroot given, the installed copy keeps the archive's own /shop.
        assertEquals("/shop", contextRoot(installed));

        // Redeploying with contextroot='/store' must rewrite the installed archive; this run
        // passes no cell or node attributes.
        ant.run("<EarCreate appname='shop' earfile='" + ear(ant) + "' contextroot='/store'" + USER + ">"
                + "<attribute name='redeploy' value='yes'/><attribute name='conntype' value='NONE'/></EarCreate>");
        assertEquals("/store", contextRoot(installed));
        cell = ant.read("config/cell.xml");
        // A fresh harness gives the seed cell's count, so the cell must hold exactly one
        // Deployment more than the seed, which shows the redeploy added no second one.
        assertEquals(deployments(new AntHarness().read("config/cell.xml")) + 1, deployments(cell));
        assertTrue(cell, cell.contains(":cell=cell1,node=node1,server=server1"));
    }

    @Test
    public void createWithoutConntypeInstallsLocallyAndSetsTheContextRootOfTheFirstWebModule() throws Exception {
        AntHarness ant = new AntHarness();
        // Builds an unpacked EAR whose first module is an EJB jar and whose web module has no
        // context root, so contextroot must land on the first web module.
        File dir = new File(ant.profile, "orders");
        new File(dir, "META-INF").mkdirs();
        Files.writeString(new File(dir, "META-INF/application.xml").toPath(), "<application><display-name>shop</display-name>"
                + "<module><ejb>orders.jar</ejb></module><module><web><web-uri>shop.war</web-uri></web></module></application>");
        Files.writeString(new File(dir, "shop.war").toPath(), "a web module");
        File zipped = new File(ant.profile, "orders.ear");
        // The Ant zip task packs the folder first, and LOCAL is reused with its conntype attribute
        // stripped out.
        ant.run("<zip destfile='" + zipped + "' basedir='" + dir + "'/><EarCreate appname='shop' earfile='" + zipped
                + "' contextroot='/orders'" + USER + ">" + LOCAL.replace("<attribute name='conntype' value='NONE'/>", "") + "</EarCreate>");
        assertEquals("/orders", contextRoot(new File(ant.profile, "installedApps/shop.ear")));
    }

    @Test
    public void modifyChangesClassLoaderModeAndStartingWeight() throws Exception {
        AntHarness ant = installed();
        String out = ant.run("<EarModify appname='shop' classloadermode='PARENT_LAST' startingweight='5'" + USER + "/>");
        String cell = ant.read("config/cell.xml");
        assertTrue(cell, cell.contains("<attr name=\"mode\" type=\"String\">PARENT_LAST</attr>")
                && cell.contains("<attr name=\"startingWeight\" type=\"Integer\">5</attr>"));
        // No ApplicationConfig object may be made and "adding new attribute" must not be printed;
        // the existing attributes are changed in place.
        assertEquals(cell, 0, ant.count("ApplicationConfig"));
        assertFalse(out, out.contains("adding new attribute"));
    }

    @Test
    public void extractWritesTheInstalledEar() throws Exception {
        AntHarness ant = installed();
        File out = new File(ant.profile, "out.ear");
        ant.run("<ExtractEarLocalOrRemote appName='shop' earFile='" + out + "'" + USER + "/>");
        // The extracted file must match the installed archive byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ant.profile, "installedApps/shop.ear").toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void modifyDeployedObjectDisablesItsTargetAndTheValidationChecksIt() throws Exception {
        AntHarness ant = installed();
        ant.run("<ModifyDeployedObject appname='shop' enabled='false'" + USER + "/>");
        assertTrue(ant.read("config/cell.xml").contains("<attr name=\"enable\" type=\"Boolean\">false</attr>"));
        // Expecting false matches the disabled target and records TEMP_OK for post-basic-config;
        // expecting true lists the mismatched setting and records TEMP_FAIL.
        assertTrue(ant.output, validate(ant, "false").contains("Deployed object settings have been validated."));
        assertTrue(ant.read("config/registry.xml"), ant.read("config/registry.xml").contains("name=\"post-basic-config\" status=\"TEMP_OK\""));
        assertTrue(ant.output, validate(ant, "true").contains("Settings set incorrectly (setting, expected, actual): [enable, true, false]"));
        assertTrue(ant.read("config/registry.xml"), ant.read("config/registry.xml").contains("name=\"post-basic-config\" status=\"TEMP_FAIL\""));
    }

    /** What the validation printed; it writes its status for task post-basic-config of comp1. */
    static String validate(AntHarness ant, String enable) throws IOException {
        // The expected value goes in as a nested attribute named after the setting it checks.
        return ant.run("<ValidateModifyDeployedObject appname='shop' task='post-basic-config' componentName='comp1'" + USER
                + "><attribute name='enable' value='" + enable + "'/></ValidateModifyDeployedObject>");
    }

    @Test
    public void aRemoteInstallWaitsForItsNotificationAndARemoteExtractDownloadsTheEar() throws Exception {
        AntHarness ant = new AntHarness();
        String[] remote = { "ConnectionType", "SOAP", "WasRemoteHostName", "localhost", "WasSoapPort", "8879" };
        // Here conntype is SOAP along with the remote properties; the output must show the JMX
        // notification and the completed status.
        String out = ant.run("<EarCreate appname='shop' earfile='" + ear(ant) + "'" + USER + "><attribute name='conntype' value='SOAP'/><attribute name='cell.name' value='cell1'/>"
                + "<attribute name='node.name' value='node1'/></EarCreate>", remote);
        assertTrue(out, out.contains("JMX event Recd") && out.contains("Status = Complete"));
        assertTrue(ant.read("config/cell.xml").contains("<attr name=\"name\" type=\"String\">shop</attr>"));
        File copy = new File(ant.profile, "copy.ear");
        ant.run("<ExtractEarLocalOrRemote appName='shop' earFile='" + copy + "'" + USER + "/>", remote);
        assertArrayEquals(Files.readAllBytes(new File(ant.profile, "installedApps/shop.ear").toPath()), Files.readAllBytes(copy.toPath()));
        // The remote install and download must leave nothing behind in the staging folder.
        assertEquals(0, new File(ant.profile, "staging").list().length);
    }

    @Test
    public void removeUninstallsIt() throws Exception {
        AntHarness ant = installed();
        ant.run("<EarRemove appname='shop'" + USER + "/>");
        // After removal the cell holds as many Deployment objects as a fresh seed cell, and the
        // installed archive is gone.
        assertEquals(deployments(new AntHarness().read("config/cell.xml")), deployments(ant.read("config/cell.xml")));
        assertFalse(new File(ant.profile, "installedApps/shop.ear").exists());
    }

    @Test
    public void installAppCommandLineInstallsAnEarAndWithoutArgumentsPrintsHelp() throws Exception {
        AntHarness ant = new AntHarness();
        // With no arguments InstallApp prints its usage, including the deploy EJB database type
        // option.
        String help = installApp(ant);
        assertTrue(help, help.contains("Usage syntax is: InstallApp") && help.contains("-deployejb.dbtype (database type ["));
        // The app name comes first, then option pairs; conntype NONE installs into the profile
        // handed to the child JVM.
        String out = installApp(ant, "shop", "-original.ear.location", ear(ant).getPath(), "-conntype", "NONE");
        assertTrue(out, out.contains("InstallApplication Completed"));
        assertTrue(ant.read("config/cell.xml").contains("shop.war"));
    }

    /** Runs InstallApp in its own JVM (it may end with System.exit) on the harness's profile; returns what it printed once it exits with 0. */
    static String installApp(AntHarness ant, String... args) throws Exception {
        // The child JVM runs on the current JRE and class path, and a system property gives it the
        // harness's profile directory.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Dstandin.profile=" + ant.profile,
                "com.ibm.wplc.deploy.tasks.utils.InstallApp");
        // Arguments added after the main class name reach InstallApp as its own arguments.
        pb.command().addAll(Arrays.asList(args));
        // Error output is merged into standard output so the returned text holds both.
        Process p = pb.redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test, with the printed text as the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
