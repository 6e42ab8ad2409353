/*
 * Runs server-level Ant tasks through AntHarness against its seeded profile. It checks what they
 * print and what they save to config/cell.xml. The block helper cuts one object's saved element
 * out of the cell file by its id, and attr builds the exact attr element a saved value takes, so
 * assertions look for text inside a single object. ServerServicesBeansTest imports both helpers
 * together with SERVER1. The last test runs every task against a server that does not exist: each
 * must either fail the build with its own message or print a notice, and the cell file must then
 * be unchanged.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The server-level beans on the seed's server1: the server itself and what the others share. */
public class ServerBeansTest {
    /** The attributes every server-level task takes, naming the seed's server1. */
    static final String SERVER1 = " cell='cell1' node='node1' server='server1' wasuser='u' waspassword='p'";

    /** The saved element of the object with this id, with all it holds ("" when it is not there). */
    static String block(String cell, String id) {
        // Searching with the closing quote keeps id Server_2 from matching inside id="Server_22";
        // the first object carrying the id wins.
        int start = cell.indexOf("id=\"" + id + "\"");
        if (start < 0) {
            return "";
        }
        // Steps back to the start of the tag that holds the id, which must be an object tag for
        // the cut element to be whole.
        start = cell.lastIndexOf("<object", start);
        // Group 1 is the slash of a self-closing object tag and is empty for an opening one; the
        // region starts the scan at the object just found.
        Matcher m = Pattern.compile("<object[^>]*?(/?)>|</object>").matcher(cell).region(start, cell.length());
        int depth = 0;
        while (m.find()) {
            // Opening tags add one, self-closing ones add nothing and end tags take one away: for
            // <object id="A"><object id="B"/></object> the depth goes 1, 1, 0, and the cut ends
            // after the end tag.
            depth += m.group().startsWith("</") ? -1 : m.group(1).isEmpty() ? 1 : 0;
            // A self-closing object leaves the depth at 0 on its first match, so its element is
            // that one tag.
            if (depth == 0) {
                return cell.substring(start, m.end());
            }
        }
        // With more opening than closing tags, the element runs to the end of the file.
        return cell.substring(start);
    }

    /**
     * Mirrors the saved form with double quotes and the type word, so attr("name", "String",
     * "server2") gives <attr name="name" type="String">server2</attr>; a value saved in any other
     * form would not be found.
     */
    static String attr(String name, String type, String value) {
        return "<attr name=\"" + name + "\" type=\"" + type + "\">" + value + "</attr>";
    }

    @Test
    public void serverCreateMakesTheServerFromTheTemplate() throws Exception {
        AntHarness ant = new AntHarness();
        String out = ant.run("<ServerCreate cell='cell1' node='node1' server='' serverName='server2'"
                + " serverTemplateNameWPS='default' serverTemplateNameBPC='none' wasuser='u' waspassword='p'/>");
        assertTrue(out, out.contains("create successful."));
        // The new server is looked for only inside the saved element of the object Node_17.
        String node = block(ant.read("config/cell.xml"), "Node_17");
        int server2 = node.indexOf(attr("name", "String", "server2"));
        assertTrue(node, server2 > 0);
        // Searching from the name's position requires a VariableMap type to follow the new
        // server's name within that node element.
        assertTrue(node, node.indexOf("type=\"VariableMap\"", server2) > 0);
    }

    @Test
    public void serverRemoveDeletesTheServerOnce() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ServerRemove" + SERVER1 + "/>");
        // block gives "" only when no object carries the id, so this proves Server_22 is gone
        // after the first run.
        assertEquals("", block(ant.read("config/cell.xml"), "Server_22"));
        // The second run must not fail the build; it only reports that there is nothing left to
        // remove.
        String out = ant.run("<ServerRemove" + SERVER1 + "/>");
        assertTrue(out, out.contains("Server already removed"));
    }

    @Test
    public void modifyServerAttributesSetsThem() throws Exception {
        AntHarness ant = new AntHarness();
        // The nested attribute element names the attribute and its value, and the value is saved
        // as a String attr on the Server_22 object.
        ant.run("<ModifyServerAttributes" + SERVER1 + "><attribute name='shortName' value='S1'/></ModifyServerAttributes>");
        String server = block(ant.read("config/cell.xml"), "Server_22");
        assertTrue(server, server.contains(attr("shortName", "String", "S1")));
    }

    @Test
    public void getHostPortInServerSetsTheEndpointsHostAndPort() throws Exception {
        // The echo runs in the same build after the task, so ${hostInJMX} and ${portInJMX} expand
        // only if the task set them; Ant leaves an unset reference as literal text.
        String out = new AntHarness().run("<GetHostPortInServer" + SERVER1 + " endPointName='WC_defaulthost'/>"
                + "<echo message='endpoint=${hostInJMX}:${portInJMX}'/>");
        // In the seed, WC_defaulthost of server1 has host * and port 9080.
        assertTrue(out, out.contains("endpoint=*:9080"));
    }

    @Test
    public void aMissingServerFailsWithTheBeansOwnMessage() throws Exception {
        AntHarness ant = new AntHarness();
        // Snapshot of the cell before any job, compared with the file after all 32 jobs.
        String cell = ant.read("config/cell.xml");
        String none = " cell='cell1' node='node1' server='nosuch' wasuser='u' waspassword='p'";
        // Each row pairs a task aimed at server nosuch with the message the build must fail with.
        String[][] failing = {
                { "<ServerCreate" + none + " serverName='s' serverTemplateNameWPS='default'/>", "Application Server nosuch create fail." },
                { "<ModifyServerAttributes" + none + "/>", "Application Server modify fail." },
                { "<ApplicationServerModify" + none + "/>", "Application Server modify fail." },
                { "<ApplicationServerClassloaderCreate" + none + " mode='PARENT_LAST'/>", "Application Server Classloader with mode PARENT_LAST create fail." },
                { "<ApplicationServerLibraryRefCreate" + none + " mode='PARENT_FIRST' libraryName='l'/>", "LibraryRef l create fail." },
                { "<ApplicationServerWebContainerCustomPropertyCreate" + none + " name='p'/>", "ApplicationServer Web Container property p create fail." },
                { "<ApplicationServerTransactionServiceModify" + none + " attributename='clientInactivityTimeout' attributevalue='1'/>",
                        "Application Server Transaction Service attribute modification failure: clientInactivityTimeout" },
                { "<ApplicationServerTransactionServiceTimeoutModify" + none + " timeoutvalue='1'/>", "Application Server Transaction Service Timeout modify failure." },
                { "<ApplicationServerTransactionServiceCustomPropertyCreate" + none + " name='p'/>", "TransactionService property p create fail." },
                { "<TraceServiceModify" + none + "/>", "Application Server modify fail." },
                { "<TraceServiceTraceLogModify" + none + "/>", "Application Server modify fail." },
                { "<RASLoggingServiceModify" + none + "/>", "Application Server modify fail." },
                { "<RasLoggingServiceServiceLogModify" + none + "/>", "Application Server modify fail." },
                { "<StreamRedirectModify" + none + " type='outputStreamRedirect'/>", "Application Server modify fail." },
                { "<ServerDynamicCacheModify" + none + " defaultpriority='1' hashsize='1' cachesize='1' pushfrequency='1'/>",
                        "Server dynamic cache for nosuch modify fail." },
                { "<ServerHTTPTimeouts" + none + " timeOutValue='1'/>", "ServerHTTPTimeoutsImpl timeout value modify failed." },
                { "<PMEServerExtensionModify" + none + " type='I18NService'/>", "PME Server Extension modify fail." },
                { "<TransportChannelServiceCustomPropertyCreate" + none + " name='p' channelServiceType='HTTPInboundChannel' channelServiceName='HTTP_1'/>",
                        "TransportChannelService property p create fail." } };
        for (String[] job : failing) {
            // expectFailure gets the task markup and the message this row expects.
            ant.expectFailure(job[0], job[1]);
        }
        // These 14 tasks treat the missing server as nothing to do: the build goes on and the
        // row's notice is printed.
        String[][] quiet = {
                { "<ServerRemove" + none + "/>", "Server already removed" },
                { "<GetHostPortInServer" + none + " endPointName='WC_defaulthost'/>", "No serverEntryId found with the specified server name" },
                { "<ApplicationServerClassloaderRemove" + none + " mode='PARENT_FIRST'/>", "Nothing found at this scope... exiting" },
                { "<ApplicationServerLibraryRefRemove" + none + " mode='PARENT_FIRST' libraryName='l'/>", "Nothing found at this scope... exiting" },
                { "<ApplicationServerWebContainerCustomPropertyRemove" + none + " name='p'/>", "Nothing found at this scope... exiting" },
                { "<ApplicationServerTransactionServiceCustomPropertyRemove" + none + " name='p'/>", "Nothing found at this scope... exiting" },
                { "<TransportChannelServiceCustomPropertyRemove" + none + " name='p' channelServiceType='HTTPInboundChannel' channelServiceName='HTTP_1'/>",
                        "Nothing found at this scope... exiting" },
                { "<JavaProcessDefModify" + none + "/>", "No Java Process Definition defined" },
                { "<JavaProcessDefCustomPropertyCreate" + none + " name='p'/>", "No Java Process Definition defined" },
                { "<JavaProcessDefCustomPropertyRemove" + none + " name='p' value='v'/>", "No Java Process Definition defined" },
                { "<JavaVirtualMachineModify" + none + " hprofArguments='' debugArgs='' genericJvmArguments=''/>", "No Java Process Definition defined" },
                { "<JVMCustomPropertyCreate" + none + " name='p'/>", "No Java Process Definition defined" },
                { "<JVMCustomPropertyRemove" + none + " name='p' value='v'/>", "No Java Process Definition defined" },
                { "<ClusterCacheInstanceModify" + none + " cacheinstancename='c' pushfrequency='1' serverCluster='nosuch'/>",
                        "Nothing found at this scope... exiting" } };
        for (String[] job : quiet) {
            String out = ant.run(job[0]);
            // The task is put in the assertion message, so a failure shows which row broke.
            assertTrue(job[0] + "\n" + out, out.contains(job[1]));
        }
        // Every job ran on one harness, so this shows that neither the failures nor the notices
        // saved anything.
        assertEquals(cell, ant.read("config/cell.xml"));
    }
}
