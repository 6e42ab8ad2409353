/*
 * Checks the path from a task to wsadmin. A run writes a wkplc_<task>_Profile file of Jacl
 * settings under config/work/was and builds curJaclScript.jacl, which sources the task's script.
 * It then prints the wsadmin command line, except when the executeWsAdmin property is false.
 * script and profileWritten are shared with EarTaskTest.
 */
package com.ibm.wplc.deploy.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class WsAdminPathTest {

    /**
     * Writes config/was/<name>.jacl, which the combined script sources; its single line prints the
     * names variable that the profile sets.
     */
    static File script(AntHarness ant, String name) throws Exception {
        File script = new File(ant.profile, "config/was/" + name + ".jacl");
        Files.writeString(script.toPath(), "puts $names\n");
        return script;
    }

    static String profileWritten(AntHarness ant, String prefix) throws Exception {
        // Matches files named prefix + "_Profile" and asserts there is exactly one, so two runs of
        // the same task in one harness would trip this check; config/work/was must exist by the
        // time this is called.
        File[] written = new File(ant.profile, "config/work/was").listFiles((d, n) -> n.startsWith(prefix + "_Profile"));
        assertEquals(Arrays.toString(written), 1, written.length);
        return Files.readString(written[0].toPath());
    }

    @Test
    public void handsTheProfileAndScriptToWsAdmin() throws Exception {
        AntHarness ant = new AntHarness();
        File script = script(ant, "wkplc_AdminTask");
        String out = ant.run("<TestAdminBean name='n1' wasuser='u' waspassword='p'>"
                + "<attribute name='k1' value='v1'/><attribute name='k2' value='v2'/></TestAdminBean>");
        String profile = profileWritten(ant, "wkplc_AdminTask");
        assertTrue(profile, profile.contains("set names { {n1}"));
        // Each nested attribute becomes a {key} {value } pair inside the attributes list, in the
        // order the elements were given.
        assertTrue(profile, profile.contains("set attributes { { { {k1} {v1 }} { {k2} {v2 }} } }"));
        String combined = ant.read("config/work/was/curJaclScript.jacl");
        assertTrue(combined, combined.contains("source {" + script + "}"));
        assertTrue(out, out.contains("wsadmin conntype=SOAP lang=jacl user=u script=" + ant.profile + "/config/work/was/curJaclScript.jacl"));
        assertFalse(out, out.contains("n1\" ]"));
    }

    @Test
    public void writesWithoutRunningWhenExecutionIsOff() throws Exception {
        AntHarness ant = new AntHarness();
        File script = new File(ant.profile, "other.jacl");
        Files.writeString(script.toPath(), "");
        String out = ant.run("<TestAdminBean name='n2' script='" + script + "' wasuser='u' waspassword='p'/>",
                "executeWsAdmin", "false");
        assertTrue(profileWritten(ant, "wkplc_AdminTask").contains("n2"));
        assertFalse(new File(ant.profile, "config/work/was/curJaclScript.jacl").exists());
        assertFalse(out, out.contains("wsadmin conntype"));
    }

    @Test
    public void consolidatesNestedTasksIntoOneRun() throws Exception {
        AntHarness ant = new AntHarness();
        File script = script(ant, "wkplc_AdminTask");
        String out = ant.run("<ConsolidateWsAdminTask wasuser='u' waspassword='p'>"
                + "<TestAdminBean name='a' wasuser='u' waspassword='p'/><TestAdminBean name='b' wasuser='u' waspassword='p'/>"
                + "</ConsolidateWsAdminTask>");
        String combined = ant.read("config/work/was/curJaclScript.jacl");
        // Four pieces from the split mean the save command appears three times, provided text
        // follows the last one; two pieces of output mean wsadmin ran once for both nested tasks.
        assertEquals(combined, 4, combined.split("\\$AdminConfig save").length);
        assertTrue(combined, combined.contains("source {" + script + "}") && combined.contains("empty.jacl}"));
        assertEquals(out, 2, out.split("wsadmin conntype").length);
    }
}
