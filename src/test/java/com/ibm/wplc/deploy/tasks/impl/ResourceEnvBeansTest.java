/*
 * Exercises the resource environment tasks end to end. Each test builds a fresh AntHarness, runs
 * task tags as Ant XML and reads the resulting cell configuration back through count, attr and
 * xpath queries. Most tests follow the same order: create, create again (which must update in
 * place rather than duplicate), remove, then the error paths. Some missing targets only print a
 * message into the output returned by run, while an unknown cell makes the task fail with a
 * message that expectFailure checks. Provider counts are taken relative to a seed read before any
 * task runs, because the copied cell may already hold providers.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ResourceEnvBeansTest {
    /**
     * Credentials appended to every task tag; the leading space lets it follow another attribute
     * directly.
     */
    static final String AUTH = " wasuser='u' waspassword='p'";
    /**
     * Matches provider objects at any depth, so it covers cell, node, server and cluster scopes
     * alike.
     */
    static final String PROVIDER = "//object[@type='ResourceEnvironmentProvider']";
    static final String PROPERTY = "J2EEResourceProperty";

    static String provider(String name) {
        return PROVIDER + "[attr[@name='name']='" + name + "']";
    }

    @Test
    public void providerCreateUpdatesAndRemoves() throws Exception {
        AntHarness ant = new AntHarness();
        // Baseline taken before any task runs, so the later asserts need not know what the cell
        // copy already holds.
        int seed = ant.count("ResourceEnvironmentProvider");
        ant.run("<ResourceEnvProviderCreate cell='cell1' name='REP1' description='d1'" + AUTH + "/>");
        assertEquals("d1", ant.attr("ResourceEnvironmentProvider", "REP1", "description"));
        // Creating a provider also gives it exactly one property set, which later custom
        // properties are stored under.
        assertEquals(1, ant.count(provider("REP1"), "J2EEResourcePropertySet"));
        // Same name again: the seed + 1 check below shows the description is updated and no second
        // provider is added.
        ant.run("<ResourceEnvProviderCreate cell='cell1' name='REP1' description='d2'" + AUTH + "/>");
        assertEquals(seed + 1, ant.count("ResourceEnvironmentProvider"));
        assertEquals("d2", ant.attr("ResourceEnvironmentProvider", "REP1", "description"));
        ant.run("<ResourceEnvProviderRemove cell='cell1' name='REP1'" + AUTH + "/>");
        assertEquals(seed, ant.count("ResourceEnvironmentProvider"));
        // An unknown cell makes the task fail; the expected text keeps the task's own spacing
        // around the name.
        ant.expectFailure("<ResourceEnvProviderCreate cell='nocell' name='REP1'" + AUTH + "/>",
                "Resource Environment Provider - REP1- create fail.");
    }

    @Test
    public void providerCustomPropertyCreateUpdatesAndRemoves() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ResourceEnvProviderCreate cell='cell1' name='REP1'" + AUTH + "/>");
        // Left unclosed so each call can append its own value attribute and the closing of the
        // tag.
        String create = "<ResourceEnvProviderCustomPropertyCreate cell='cell1' providerName='REP1' name='host' required='true'" + AUTH;
        ant.run(create + " value='h1'/>");
        assertEquals("h1", ant.attr(PROPERTY, "host", "value"));
        assertEquals("true", ant.attr(PROPERTY, "host", "required"));
        ant.run(create + " value='h2'/>");
        // The second create replaced the value on the existing property rather than adding one, so
        // the count stays at 1.
        assertEquals(1, ant.count(provider("REP1"), PROPERTY));
        assertEquals("h2", ant.attr(PROPERTY, "host", "value"));
        ant.run("<ResourceEnvProviderCustomPropertyRemove cell='cell1' providerName='REP1' name='host'" + AUTH + "/>");
        assertEquals(0, ant.count(provider("REP1"), PROPERTY));
        // An unknown provider does not fail the build; the task only reports it, and the count
        // check below shows nothing was created.
        String out = ant.run("<ResourceEnvProviderCustomPropertyCreate cell='cell1' providerName='none' name='host'" + AUTH + "/>");
        assertTrue(out, out.contains("No Resource Environment Provider with name: none exists."));
        assertEquals(0, ant.count(provider("REP1"), PROPERTY));
        out = ant.run("<ResourceEnvProviderCustomPropertyRemove cell='cell1' providerName='none' name='host'" + AUTH + "/>");
        assertTrue(out, out.contains("No Resource Environment Provider with name: none exists."));
        // Unknown cell on remove is also reported rather than failed, with a different message
        // from an unknown provider.
        out = ant.run("<ResourceEnvProviderCustomPropertyRemove cell='nocell' providerName='REP1' name='host'" + AUTH + "/>");
        assertTrue(out, out.contains("Scope not found"));
    }

    @Test
    public void referenceablesEntriesAndTheirProperties() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ResourceEnvProviderCreate cell='cell1' name='REP1'" + AUTH + "/>");
        // Shared by the referenceable tasks and the entry task, so the entry names the same
        // factory class the referenceable is created with.
        String ref = " cell='cell1' providerName='REP1' referenceable.FactoryClass='a.F' referenceable.Class='a.C'" + AUTH;
        String entry = "<ResourceEnvEntryCreate name='e1' jndiName='jndi/e1' catagory='cat1'" + ref + "/>";
        // The entry cannot be created until a referenceable with its factory class exists.
        ant.expectFailure(entry, "Referenceable a.F does not exists.");
        ant.run("<ResourceReferenceableCreate" + ref + "/>");
        // Running the create twice still leaves one referenceable, checked by the count below.
        ant.run("<ResourceReferenceableCreate" + ref + "/>");
        assertEquals(1, ant.count("Referenceable"));
        assertEquals("a.C", ant.xpath("//object[@type='Referenceable'][attr[@name='factoryClassname']='a.F']/attr[@name='classname']"));
        ant.run(entry);
        // Recreating with catagory changed to cat2 updates the one entry; the value shows up in
        // its category attr.
        ant.run(entry.replace("cat1", "cat2"));
        assertEquals(1, ant.count("ResourceEnvEntry"));
        assertEquals("cat2", ant.attr("ResourceEnvEntry", "e1", "category"));
        // The entry points at the referenceable through a ref whose value equals the
        // referenceable's id.
        assertEquals(ant.xpath("//object[@type='Referenceable']/@id"),
                ant.xpath("//object[@type='ResourceEnvEntry']/ref[@name='referenceable']/@ref"));
        String property = " cell='cell1' providerName='REP1' entryName='e1' name='p1'" + AUTH;
        ant.run("<ResourceEnvEntryCustomPropertyCreate value='v1'" + property + "/>");
        assertEquals("v1", ant.xpath("//object[@type='ResourceEnvEntry']//object[@type='J2EEResourceProperty']/attr[@name='value']"));
        ant.run("<ResourceEnvEntryCustomPropertyRemove" + property + "/>");
        assertEquals(0, ant.count("//object[@type='ResourceEnvEntry']", PROPERTY));
        // A wrong provider on entry remove is only reported, and the entry survives to be removed
        // on the next line.
        String out = ant.run("<ResourceEnvEntryRemove cell='cell1' providerName='none' name='e1'" + AUTH + "/>");
        assertTrue(out, out.contains("No Resource Environment Provider with name: none exists."));
        ant.run("<ResourceEnvEntryRemove cell='cell1' providerName='REP1' name='e1'" + AUTH + "/>");
        assertEquals(0, ant.count("ResourceEnvEntry"));
        ant.run("<ResourceReferenceableRemove" + ref + "/>");
        assertEquals(0, ant.count("Referenceable"));
        // With the entry gone, its custom property has nowhere to go, so the task reports the
        // missing entry.
        out = ant.run("<ResourceEnvEntryCustomPropertyCreate value='v1'" + property + "/>");
        assertTrue(out, out.contains("No Resource Environment Provider Entry with name: e1 exists."));
        // Replacing "'REP1'" with its quotes changes only the providerName value; the report names
        // the factory class instead of the provider.
        out = ant.run("<ResourceReferenceableCreate" + ref.replace("'REP1'", "'none'") + "/>");
        assertTrue(out, out.contains("No Resource Environment Provider with factory class name: a.F exists."));
        // Unknown cell on entry remove fails, and the expected text is the one this task gives,
        // which reads "create fail".
        ant.expectFailure("<ResourceEnvEntryRemove cell='nocell' providerName='REP1' name='e1'" + AUTH + "/>",
                "(Resource ENV Provider) ResourceEnvEntry e1 create fail.");
    }

    @Test
    public void groupMovesToAnotherScopeAndIsRemovedByPattern() throws Exception {
        AntHarness ant = new AntHarness();
        int seed = ant.count("ResourceEnvironmentProvider");
        String node = "//object[@type='Node']";
        // Separate baseline for providers under the node, because the move must add exactly to
        // this scope.
        int seedAtNode = ant.count(node, "ResourceEnvironmentProvider");
        // Four tasks in one run, executed in order; only Grp A gets a property, used later to
        // check that properties travel with a move.
        ant.run("<ResourceEnvProviderCreate cell='cell1' name='Grp A'" + AUTH + "/>"
                + "<ResourceEnvProviderCustomPropertyCreate cell='cell1' providerName='Grp A' name='x' value='1'" + AUTH + "/>"
                + "<ResourceEnvProviderCreate cell='cell1' name='Grp B'" + AUTH + "/>"
                + "<ResourceEnvProviderCreate cell='cell1' name='Other'" + AUTH + "/>");
        // Pattern 'Grp' selects Grp A and Grp B but not Other: node count rises by 2 while the
        // overall count is seed + 3, so the two were moved, not copied.
        ant.run("<ResourceEnvProviderGroupMoveScope cell='cell1' node='node1' sourcescope='cell' targetscope='node' modifypattern='Grp'" + AUTH + "/>");
        assertEquals(seedAtNode + 2, ant.count(node, "ResourceEnvironmentProvider"));
        assertEquals(seed + 3, ant.count("ResourceEnvironmentProvider"));
        // The property set on Grp A at cell scope is found under the node after the move.
        assertEquals("1", ant.xpath(node + provider("Grp A") + "//object[@type='J2EEResourceProperty']/attr[@name='value']"));
        // At node scope the pattern 'Grp A' removes only that provider; Grp B stays, leaving
        // seedAtNode + 1.
        ant.run("<ResourceEnvProviderGroupRemove cell='cell1' node='node1' sourcescope='node' modifypattern='Grp A'" + AUTH + "/>");
        // replaceFirst strips the leading slashes so the provider step can follow "/list/" as a
        // direct child step under the node.
        assertEquals("Grp B", ant.xpath(node + "/list/" + PROVIDER.replaceFirst("^/+", "") + "/attr[@name='name']"));
        assertEquals(seedAtNode + 1, ant.count(node, "ResourceEnvironmentProvider"));
        // Empty pattern with an unknown node fails; the expected message contains "null" where a
        // name would be.
        ant.expectFailure("<ResourceEnvProviderGroupMoveScope cell='cell1' node='nonode' sourcescope='cell' targetscope='node' modifypattern=''"
                + AUTH + "/>", "Resource Environment Provider - null- move fail.");
    }

    @Test
    public void providersAndPropertiesFromPropertyFiles() throws Exception {
        AntHarness ant = new AntHarness();
        // Property files live under the harness profile so each test gets its own copy.
        File dir = new File(ant.profile, "reprops");
        dir.mkdirs();
        // The file body carries a comment line before host and another before port; the asserts
        // below show which of them becomes a description.
        Files.writeString(new File(dir, "Mail.properties").toPath(), "# Default is mailhost\nhost = relay\n# a note\nport=25\n");
        String byDir = " cell='cell1' rpPropertyDirectoryName='" + dir + "' rpPrefix='WP'" + AUTH + "/>";
        // Builds one provider per property file, named from the prefix, a space and the file name
        // without ".properties": "WP" + " " + "Mail".
        ant.run("<REProviderCreateByDirectory" + byDir);
        assertEquals("1", ant.xpath("count(" + provider("WP Mail") + ")"));
        // Creating by directory adds no properties; the separate update task on the next run fills
        // them in.
        assertEquals(0, ant.count(provider("WP Mail"), PROPERTY));
        ant.run("<REProviderCustPropUpdateByDirectory" + byDir);
        assertEquals("relay", ant.attr(PROPERTY, "host", "value"));
        // host takes its description from the comment above it, while port, despite the "# a note"
        // line above it, gets an empty description.
        assertEquals("Default is mailhost", ant.attr(PROPERTY, "host", "description"));
        assertEquals("", ant.attr(PROPERTY, "port", "description"));

        // Only the final ".properties" is dropped, so Cache.txt.properties maps to provider "WP
        // Cache.txt".
        File one = new File(dir, "Cache.txt.properties");
        Files.writeString(one.toPath(), "size=10\n");
        ant.run("<REProviderCustPropUpdateByFileOne cell='cell1' rpPropertyFileName='" + one + "' rpPrefix='WP'" + AUTH + "/>");
        // The provider WP Cache.txt was never created by directory, so this single-file update
        // also creates the provider.
        assertEquals("10", ant.xpath(provider("WP Cache.txt") + "//object[@type='J2EEResourceProperty']/attr[@name='value']"));

        File two = new File(ant.profile, "two.txt");
        // Each line is split on '=' into a leading field, provider name, property name and value;
        // the second line shows that splitting stops there, so k gets "v=w".
        Files.writeString(two.toPath(), "a=WP Mail=port=26\nb=WP New=k=v=w\n");
        ant.run("<REProviderCustPropUpdateByFileTwo cell='cell1' rpPropertyFileName='" + two + "'" + AUTH + "/>");
        assertEquals("26", ant.attr(PROPERTY, "port", "value"));
        // port was updated in place, so WP Mail still has just host and port.
        assertEquals(2, ant.count(provider("WP Mail"), PROPERTY));
        assertEquals("v=w", ant.xpath(provider("WP New") + "//object[@type='J2EEResourceProperty'][attr[@name='name']='k']/attr[@name='value']"));
        // The directory now also holds Cache.txt.properties, and the expected failure names that
        // provider.
        ant.expectFailure("<REProviderCreateByDirectory" + byDir.replace("'cell1'", "'nocell'"), "(Resource ENV Provider)  WP Cache.txt create fail.");
        ant.expectFailure("<REProviderCustPropUpdateByFileTwo cell='nocell' rpPropertyFileName='" + two + "'" + AUTH + "/>",
                "(Resource ENV Provider) J2EEResourceProperty property port create fail.");
    }

    @Test
    public void providersScopeToTheClusterOfTheServer() throws Exception {
        AntHarness ant = new AntHarness();
        // The harness profile holds the seed cell's configuration, which is edited here before any
        // task runs.
        File cell = new File(ant.profile, "config/cell.xml");
        String anchor = "<attr name=\"cellType\" type=\"String\">STANDALONE</attr>\n";
        // Inserts cluster1 with server1 on node1 as a member right after the cellType attr, so the
        // tasks below find that server inside a cluster.
        Files.writeString(cell.toPath(), Files.readString(cell.toPath()).replace(anchor, anchor
                + "<list name=\"clusters\"><object type=\"ServerCluster\" id=\"ServerCluster_4901\">"
                + "<attr name=\"name\" type=\"String\">cluster1</attr><list name=\"members\">"
                + "<object type=\"ClusterMember\" id=\"ClusterMember_4902\"><attr name=\"memberName\" type=\"String\">server1</attr>"
                + "<attr name=\"nodeName\" type=\"String\">node1</attr></object></list></object></list>\n"));
        int seed = ant.count("ResourceEnvironmentProvider");
        int seedAtServer = ant.count("//object[@type='Server']", "ResourceEnvironmentProvider");
        // Names and values in alternating pairs, passed to run for each server-scoped task below.
        String[] server = { "CellName", "cell1", "NodeName", "node1", "ServerName", "server1" };
        String scope = " cell='cell1' node='node1' server='server1'" + AUTH;
        String cluster = "//object[@type='ServerCluster']";
        String out = ant.run("<ResourceEnvProviderCreate name='REPC'" + scope + "/>", server);
        // The task notices the cluster membership and reports scoping to the cluster instead of
        // the server.
        assertTrue(out, out.contains("Server/Node are part of Cluster cluster1 Will scope to Cluster"));
        assertEquals(1, ant.count(cluster, "ResourceEnvironmentProvider"));
        // The server's own provider count is unchanged, confirming the provider went only to the
        // cluster.
        assertEquals(seedAtServer, ant.count("//object[@type='Server']", "ResourceEnvironmentProvider"));
        ant.run("<ResourceEnvProviderCustomPropertyCreate providerName='REPC' name='p' value='v'" + scope + "/>", server);
        assertEquals("v", ant.xpath(cluster + "//object[@type='J2EEResourceProperty']/attr[@name='value']"));
        ant.run("<ResourceEnvProviderCustomPropertyRemove providerName='REPC' name='p'" + scope + "/>", server);
        assertEquals(0, ant.count(cluster, PROPERTY));
        ant.run("<ResourceEnvProviderRemove name='REPC'" + scope + "/>", server);
        // Removing by server scope also finds the provider at the cluster, returning the total to
        // the seed.
        assertEquals(seed, ant.count("ResourceEnvironmentProvider"));
    }
}
