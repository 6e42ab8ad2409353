/*
 * Drives the TestAdminBean task through AntHarness and checks what it prints. Attributes and
 * nested attribute elements reach the bean, and resources nested in the task or read from a
 * deployfile each have their name printed. Missing settings stop the build with set messages, and
 * a testBeanClass attribute puts another bean in place of the usual one. Each test builds its own
 * harness, so each starts on a fresh copy of the seed profile.
 */
package com.ibm.wplc.deploy.tasks;

import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.impl.AdminBean;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.junit.Test;

public class AdminTaskTest {

    @Test
    public void runsTheBeanWithAttributesAndNestedElements() throws Exception {
        // Top-level attributes print as name="value" pairs; the nested attribute element shows up
        // as an attribute: label followed by its quoted value.
        String out = new AntHarness().run("<TestAdminBean name='n1' value='v1' wasuser='u' waspassword='p'>"
                + "<attribute name='color' value='blue'/></TestAdminBean>");
        assertTrue(out, out.contains("name=\"n1\""));
        assertTrue(out, out.contains("value=\"v1\""));
        assertTrue(out, out.contains("attribute:"));
        assertTrue(out, out.contains("\"blue\""));
    }

    @Test
    public void runsTheBeanOnceForEachResource() throws Exception {
        AntHarness ant = new AntHarness();
        String out = ant.run("<TestAdminBean name='n' wasuser='u' waspassword='p'>"
                + "<resource name='r1'/><resource name='r2'/></TestAdminBean>");
        assertTrue(out, out.contains("name=\"r1\"") && out.contains("name=\"r2\""));

        File deploy = new File(ant.profile, "deploy.xml");
        // The deploy file repeats the task element with nested resources, so the next run reports
        // d1 and d2 although the task in the snippet nests none.
        Files.writeString(deploy.toPath(), "<TestAdminBean><resource name='d1'/><resource name='d2' value='x'/></TestAdminBean>");
        out = ant.run("<TestAdminBean name='n' deployfile='" + deploy + "' wasuser='u' waspassword='p'/>");
        assertTrue(out, out.contains("name=\"d1\"") && out.contains("name=\"d2\""));
    }

    @Test
    public void failsOnMissingRequiredSettings() throws Exception {
        AntHarness ant = new AntHarness();
        // Three separate failures: no name attribute, no wasuser, and a deployfile that is not an
        // existing file; each must stop the build with the quoted message.
        ant.expectFailure("<TestAdminBean wasuser='u' waspassword='p'/>", "'name' attribute must be set.");
        ant.expectFailure("<TestAdminBean name='n' waspassword='p'/>", "'wasuser' property must be set.");
        ant.expectFailure("<TestAdminBean name='n' wasuser='u' waspassword='p' deployfile='none.xml'/>",
                "none.xml is not a file or does not exist.");
    }

    @Test
    public void runsAnotherBeanClass() throws Exception {
        String out = new AntHarness().run("<TestAdminBean name='n' wasuser='u' waspassword='p' testBeanClass='"
                + RecordingBean.class.getName() + "'/>");
        // RecordingBean was handed a null connection helper, which shows the bean class named by
        // testBeanClass ran without a connection.
        assertTrue(out, out.contains("recorded n without a connection"));
    }

    /** A bean that says what it was given. */
    public static class RecordingBean implements AdminBean {
        /**
         * Prints the name property and whether connectionHelper is null, the only things
         * runsAnotherBeanClass reads back.
         */
        public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
            System.out.println("recorded " + props.getProperty("name")
                    + (connectionHelper == null ? " without a connection" : " with a connection"));
        }

        public void setProject(Project project) {
        }
    }
}
