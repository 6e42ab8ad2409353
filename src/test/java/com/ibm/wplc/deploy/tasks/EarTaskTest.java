/*
 * Checks the Ear tasks through AntHarness. Required attributes and nested role and runas elements
 * are checked, each failing with a fixed message. A run that gets through writes a wkplc_<task>
 * profile under config/work/was, which WsAdminPathTest.profileWritten reads back. Before such a
 * run, WsAdminPathTest.script places the matching wkplc_<task>.jacl in config/was.
 */
package com.ibm.wplc.deploy.tasks;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EarTaskTest {

    @Test
    public void checksTheirSettings() throws Exception {
        AntHarness ant = new AntHarness();
        File ear = new File(ant.profile, "app.ear");
        Files.write(ear.toPath(), new byte[0]);
        String user = " wasuser='u' waspassword='p'";
        ant.expectFailure("<EarRemove" + user + "/>", "'appname' attribute must be set.");
        ant.expectFailure("<EarCreate appname='a'" + user + "/>", "'earfile' attribute must be set.");
        // EarCreate and EarUpdate word a missing ear differently, so each message is matched
        // exactly as that task prints it.
        ant.expectFailure("<EarCreate appname='a' earfile='none.ear'" + user + "/>", "none.ear is not a file or directory.");
        ant.expectFailure("<EarUpdate appname='a' earfile='none.ear'" + user + "/>", "none.ear is not a file or does not exist.");
        ant.expectFailure("<EarEdit appname='a'" + user + "><role name='r' users='x'/></EarEdit>",
                "'groups' attribute must be set on role element.");
        ant.expectFailure("<EarEdit appname='a'" + user + "><runas name='r' userid='x'/></EarEdit>",
                "'password' attribute must be set on runas element.");
    }

    @Test
    public void editWritesOptionsRolesAndRunAsIntoTheProfile() throws Exception {
        AntHarness ant = new AntHarness();
        WsAdminPathTest.script(ant, "wkplc_EarEdit");
        String out = ant.run("<EarEdit appname='shop' wasuser='u' waspassword='p'>"
                + "<option key='MapWebModToVH' value='default_host'/>"
                + "<role name='admin' users='alice' groups='ops' everyone='false' allauthenticated='true'/>"
                + "<runas name='batch' userid='bob' password='pw'/></EarEdit>");
        String profile = WsAdminPathTest.profileWritten(ant, "wkplc_EarEdit");
        assertTrue(profile, profile.contains("shop"));
        assertTrue(profile, profile.contains("MapWebModToVH"));
        // Role flags are written as No/Yes: everyone='false' gives No and allauthenticated='true'
        // gives Yes, followed by the quoted users and groups, all under MapRolesToUsers.
        assertTrue(profile, profile.contains("MapRolesToUsers") && profile.contains("admin\" No Yes \"alice\" \"ops\""));
        // The runas element becomes {"batch" "bob" "pw"} under MapRunAsRolesToUsers, the form
        // RunAs.getValue builds.
        assertTrue(profile, profile.contains("MapRunAsRolesToUsers") && profile.contains("batch\" \"bob\" \"pw\""));
        assertTrue(out, out.contains("wsadmin conntype=SOAP"));
    }

    @Test
    public void createModifyUpdateAndRemoveTakeTheWsAdminPath() throws Exception {
        AntHarness ant = new AntHarness();
        File ear = new File(ant.profile, "app.ear");
        // An empty app.ear is enough here, because the test only passes its path and never checks
        // its contents.
        Files.write(ear.toPath(), new byte[0]);
        String user = " wasuser='u' waspassword='p'";
        // Pairs of task name and snippet; the loop steps by two. Before each run it writes
        // wkplc_<name>.jacl, and afterwards it reads back that task's own profile. All four runs
        // share one profile directory, and filtering by prefix is what keeps profileWritten's
        // one-file check true.
        String[] runs = {
            "EarCreate", "<EarCreate appname='shop' earfile='" + ear + "' cell='c' node='n' server='s'" + user + "/>",
            "EarModify", "<EarModify appname='shop' classloadermode='PARENT_LAST' startingweight='5'" + user + "/>",
            "EarUpdate", "<EarUpdate appname='shop' earfile='" + ear + "'" + user + "/>",
            "EarRemove", "<EarRemove appname='shop'" + user + "/>" };
        for (int i = 0; i < runs.length; i += 2) {
            WsAdminPathTest.script(ant, "wkplc_" + runs[i]);
            ant.run(runs[i + 1]);
            String profile = WsAdminPathTest.profileWritten(ant, "wkplc_" + runs[i]);
            assertTrue(profile, profile.contains("shop"));
        }
        // Only the modify profile is expected to hold the class loader mode given to EarModify.
        assertTrue(WsAdminPathTest.profileWritten(ant, "wkplc_EarModify").contains("PARENT_LAST"));
    }
}
