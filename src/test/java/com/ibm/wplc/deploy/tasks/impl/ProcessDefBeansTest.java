/*
 * Runs the tasks that change server1's Java process definition and its JVM through AntHarness and
 * checks config/cell.xml after each run. Objects are located with ServerBeansTest.block by their
 * seed ids, JavaProcessDef_5116 and JavaVirtualMachine_5117. Expected attributes are built with
 * ServerBeansTest.attr, so the checks match the file's exact text. The last test rewrites the cell
 * to hold a second, Control process definition and runs the tasks with isZos set, showing how the
 * target definition is chosen by processType.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.SERVER1;
import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.attr;
import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.block;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The beans that change server1's process definition and its JVM. */
public class ProcessDefBeansTest {

    /**
     * Re-reads cell.xml on each call, so every assertion sees the state left by the latest run.
     */
    private static String jvm(AntHarness ant) throws Exception {
        return block(ant.read("config/cell.xml"), "JavaVirtualMachine_5117");
    }

    @Test
    public void javaProcessDefModifySetsItsAttributesExecutionAndMonitoring() throws Exception {
        AntHarness ant = new AntHarness();
        // ${USER_INSTALL_ROOT} is not an Ant property here, so it reaches the task as literal text
        // and is stored that way.
        ant.run("<JavaProcessDefModify" + SERVER1 + "><attribute name='workingDirectory' value='${USER_INSTALL_ROOT}'/>"
                + "<attribute name='startCommandArgs' value='a'/>"
                + "<execution name='processPriority' value='10'/><monitoringpolicy name='maximumStartupAttempts' value='5'/>"
                + "</JavaProcessDefModify>");
        String def = block(ant.read("config/cell.xml"), "JavaProcessDef_5116");
        assertTrue(def, def.contains(attr("workingDirectory", "String", "${USER_INSTALL_ROOT}")));
        // On this run without isZos, startCommandArgs leaves no trace in the process definition,
        // unlike the z/OS case below.
        assertFalse(def, def.contains("startCommandArgs"));
        // The nested execution and monitoringpolicy elements write their values as Integer
        // attributes.
        assertTrue(def, def.contains(attr("processPriority", "Integer", "10")));
        assertTrue(def, def.contains(attr("maximumStartupAttempts", "Integer", "5")));
    }

    @Test
    public void javaProcessDefCustomPropertyCreateAppendsAndRemoveTakesOut() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<JavaProcessDefCustomPropertyCreate" + SERVER1 + " name='PATH' value='a'/>");
        ant.run("<JavaProcessDefCustomPropertyCreate" + SERVER1 + " name='PATH' value='b'/>");
        String def = block(ant.read("config/cell.xml"), "JavaProcessDef_5116");
        // A second create for the same name appends its value after a colon: a then b gives a:b.
        assertTrue(def, def.contains(attr("value", "String", "a:b")));
        // Removing ':b', separator included, leaves a.
        ant.run("<JavaProcessDefCustomPropertyRemove" + SERVER1 + " name='PATH' value=':b'/>");
        def = block(ant.read("config/cell.xml"), "JavaProcessDef_5116");
        assertTrue(def, def.contains(attr("value", "String", "a")));
        ant.run("<JavaProcessDefCustomPropertyRemove" + SERVER1 + " name='PATH' value='a'/>");
        def = block(ant.read("config/cell.xml"), "JavaProcessDef_5116");
        // Removing the last remaining value takes the property out altogether.
        assertFalse(def, def.contains("PATH"));
    }

    @Test
    public void javaVirtualMachineModifySetsClasspathsAndAppendsArguments() throws Exception {
        AntHarness ant = new AntHarness();
        String job = "<JavaVirtualMachineModify" + SERVER1 + " hprofArguments='-Xh' debugArgs='-Xdebug' genericJvmArguments='-Xmx1g'>"
                + "<attribute name='classpath' value='a.jar,b.jar'/><attribute name='bootClasspath' value='c.jar'/>"
                + "<attribute name='verboseModeGarbageCollection' value='true'/></JavaVirtualMachineModify>";
        // Run twice so the checks cover a second run over values the first already wrote.
        ant.run(job);
        ant.run(job);
        String jvm = jvm(ant);
        // The comma-separated classpath becomes a values list with one value element per entry.
        assertTrue(jvm, jvm.contains("<values name=\"classpath\" type=\"String\">\n"));
        assertTrue(jvm, jvm.matches("(?s).*<value>a.jar</value>\\s*<value>b.jar</value>.*"));
        assertTrue(jvm, jvm.matches("(?s).*<values name=\"bootClasspath\" type=\"String\">\\s*<value>c.jar</value>.*"));
        assertTrue(jvm, jvm.contains(attr("verboseModeGarbageCollection", "String", "true")));
        // The argument attributes end with the given value after a space, as the debugArgs value,
        // -Djava.compiler=NONE followed by -Xdebug, shows.
        assertTrue(jvm, jvm.contains(attr("hprofArguments", "String", " -Xh")));
        assertTrue(jvm, jvm.contains(attr("debugArgs", "String", "-Djava.compiler=NONE -Xdebug")));
        assertTrue(jvm, jvm.contains(attr("genericJvmArguments", "String", " -Xmx1g")));
    }

    @Test
    public void jvmCustomPropertyCreateAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<JVMCustomPropertyCreate" + SERVER1 + " name='p1' value='a' description='d'/>");
        String jvm = jvm(ant);
        assertTrue(jvm, jvm.contains(attr("name", "String", "p1")) && jvm.contains(attr("value", "String", "a"))
                && jvm.contains(attr("required", "Boolean", "false")));
        ant.run("<JVMCustomPropertyCreate" + SERVER1 + " name='p1' value='b'/>");
        // Creating p1 with b twice still gives a:b, so a value already present is not appended
        // again.
        ant.run("<JVMCustomPropertyCreate" + SERVER1 + " name='p1' value='b'/>");
        assertTrue(jvm(ant), jvm(ant).contains(attr("value", "String", "a:b")));
        // Removing the whole value a:b removes the property.
        ant.run("<JVMCustomPropertyRemove" + SERVER1 + " name='p1' value='a:b'/>");
        assertFalse(jvm(ant).contains("p1"));
        // Two creates in one run give abc:a.
        ant.run("<JVMCustomPropertyCreate" + SERVER1 + " name='p2' value='abc'/><JVMCustomPropertyCreate" + SERVER1 + " name='p2' value='a'/>");
        assertTrue(jvm(ant), jvm(ant).contains(attr("value", "String", "abc:a")));
        // Removing a leaves abc, so removal matches a whole value between colons, not any
        // substring.
        ant.run("<JVMCustomPropertyRemove" + SERVER1 + " name='p2' value='a'/>");
        assertTrue(jvm(ant), jvm(ant).contains(attr("value", "String", "abc")));
    }

    /** With isZos=true the process definition is the one whose processType is zosProcessDefType (Servant when none is given). */
    @Test
    public void onZosTheBeansPickTheProcessDefinitionByProcessType() throws Exception {
        AntHarness ant = new AntHarness();
        File cellFile = new File(ant.profile, "config/cell.xml");
        String servant = "<object type=\"JavaProcessDef\" id=\"JavaProcessDef_5116\">";
        // Puts a Control process definition, with its own JVM JavaVirtualMachine_9002 and an empty
        // systemProperties list, in front of the seed definition and marks the seed one as
        // Servant, so the cell holds two definitions to choose between.
        Files.writeString(cellFile.toPath(), ant.read("config/cell.xml").replace(servant,
                "<object type=\"JavaProcessDef\" id=\"JavaProcessDef_9001\">" + attr("processType", "String", "Control")
                        + "<list name=\"environment\"/><list name=\"jvmEntries\">"
                        + "<object type=\"JavaVirtualMachine\" id=\"JavaVirtualMachine_9002\"><list name=\"systemProperties\"/></object>"
                        + "</list></object>" + servant + attr("processType", "String", "Servant")));

        // No zosProcessDefType is given, so the property goes to the Servant definition's JVM.
        ant.run("<JVMCustomPropertyCreate" + SERVER1 + " name='s1' value='a'/>", "isZos", "true");
        ant.run("<JVMCustomPropertyCreate" + SERVER1 + " name='c1' value='a' zosProcessDefType='Control'/>", "isZos", "true");
        // On z/OS the start command arguments are split at *** into separate values.
        ant.run("<JavaProcessDefModify" + SERVER1 + ">"
                + "<attribute name='startCommandArgs' value='-a***-b'/></JavaProcessDefModify>", "isZos", "true");
        String cell = ant.read("config/cell.xml");
        assertTrue(block(cell, "JavaVirtualMachine_5117").contains("s1"));
        String control = block(cell, "JavaProcessDef_9001");
        assertTrue(control, block(control, "JavaVirtualMachine_9002").contains("c1"));
        String servantDef = block(cell, "JavaProcessDef_5116");
        assertTrue(servantDef, servantDef.matches("(?s).*<values name=\"startCommandArgs\" type=\"String\">\\s*<value>-a</value>\\s*<value>-b</value>.*"));
        // A limit of -1 keeps trailing empty pieces, so the count is exact: startCommandArgs
        // appears once, in the Servant definition only.
        assertEquals(1, cell.split("startCommandArgs", -1).length - 1);
    }
}
