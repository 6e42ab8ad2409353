/*
 * Checks the taskset task: a definition file can declare new tasks, while missing, conflicting,
 * absent or malformed sources stop the build with set messages.
 */
package com.ibm.wplc.deploy.tasks;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TaskSetTaskTest {

    @Test
    public void definesTasksFromAFile() throws Exception {
        AntHarness ant = new AntHarness();
        File defs = new File(ant.profile, "defs.xml");
        // The attrset with id ids declares an id attribute, and attrsetref pulls it into the task,
        // so FileBean accepts id='7' besides its required name, and both print as name="value"
        // pairs.
        Files.writeString(defs.toPath(), "<taskset class='com.ibm.wplc.deploy.tasks.AdminTask'>"
                + "<attrset id='ids'><attribute name='id'/></attrset><attrsetref refid='ids'/>"
                + "<task name='FileBean' bean='com.ibm.wplc.deploy.tasks.impl.TestAdminBeanImpl'>"
                + "<attribute name='name' required='true'/></task></taskset>");
        String out = ant.run("<taskset file='" + defs + "'/><FileBean name='fromFile' id='7' wasuser='u' waspassword='p'/>");
        assertTrue(out, out.contains("name=\"fromFile\"") && out.contains("id=\"7\""));
    }

    @Test
    public void refusesWrongSources() throws Exception {
        AntHarness ant = new AntHarness();
        ant.expectFailure("<taskset/>", "Either a file or resource attribute must be specified.");
        ant.expectFailure("<taskset file='x.xml' resource='y.xml'/>", "Only one of 'file' and 'resource' attributes may be used.");
        ant.expectFailure("<taskset file='" + ant.profile + "/none.xml'/>", "none.xml' not found.");
        ant.expectFailure("<taskset resource='none.xml'/>", "Resource 'none.xml' not found.");
        File bad = new File(ant.profile, "bad.xml");
        Files.writeString(bad.toPath(), "<taskset><bogus/></taskset>");
        // An element the definition reader does not know stops the build, and the message quotes
        // the element's name.
        ant.expectFailure("<taskset file='" + bad + "'/>", "Unexpected node, 'bogus', in task definition set.");
    }
}
