/*
 * Tests the Ant tasks that create and remove deployment-target objects in the seeded cell: server
 * index entries, server targets, web module mappings, EJB timers and data source mapping modules.
 * Each test runs a create and usually repeats it to check that no duplicate is added. It then
 * checks the result with XPath queries or counts, runs the matching remove, and finally tries a
 * bad name and checks the message. One attribute string per test is appended to several tag names,
 * so the create and remove tasks address the same object.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import org.junit.Test;

/** The seed cell holds the application TargetMappingApp, deployed on server1 with the web module TargetMappingWeb.war. */
public class DeploymentTargetBeansTest {
    /**
     * Shared credentials suffix; every attribute string ends with it and closes the tag.
     */
    static final String AUTH = " wasuser='u' waspassword='p'";

    @Test
    public void deployedApplicationsOfTheServerIndex() throws Exception {
        AntHarness ant = new AntHarness();
        // Used for both create and remove, so both address the same server entry and application.
        String entry = " cell='cell1' node='node1' server='server1' deployString='TargetMappingApp'" + AUTH + "/>";
        // Selects every deployed-application value of the server entries; wrapping it in count()
        // lets the test check that removal leaves none.
        String apps = "//object[@type='ServerEntry']/values[@name='deployedApplications']/value";
        ant.run("<DeployedApplicationServerIndexCreate" + entry);
        assertEquals("TargetMappingApp", ant.xpath(apps));
        ant.run("<DeployedApplicationServerIndexRemove" + entry);
        assertEquals("0", ant.xpath("count(" + apps + ")"));
        // Only the server name changes, so the reported failure comes from the server entry
        // lookup.
        String out = ant.run("<DeployedApplicationServerIndexCreate" + entry.replace("server1", "noserver"));
        assertTrue(out, out.contains("No serverEntryId found with the specified server name"));
    }

    @Test
    public void serverTargetsOfTheApplication() throws Exception {
        AntHarness ant = new AntHarness();
        String target = " appName='TargetMappingApp' node='node1' server='server2'" + AUTH + "/>";
        ant.run("<ServerTargetCreate" + target);
        String out = ant.run("<ServerTargetCreate" + target);
        assertTrue(out, out.contains("ServerTarget with name server2 already exists... exiting"));
        // Two ServerTargets must remain under the Deployment, the seeded server1 target and
        // server2; the repeated create adds no third.
        assertEquals(2, ant.count("//object[@type='Deployment']", "ServerTarget"));
        assertEquals("node1", ant.attr("ServerTarget", "server2", "nodeName"));
        ant.run("<ServerTargetRemove" + target);
        assertEquals(1, ant.count("ServerTarget"));
        out = ant.run("<ServerTargetCreate" + target.replace("TargetMappingApp", "none"));
        assertTrue(out, out.contains("Application with name: none does not exit... exiting"));
    }

    @Test
    public void webModuleMappedToAServerTarget() throws Exception {
        AntHarness ant = new AntHarness();
        String mapping = " appName='TargetMappingApp' node='node1' server='server1' uri='TargetMappingWeb.war'" + AUTH + "/>";
        ant.run("<DeploymentTargetMappingCreate" + mapping);
        String out = ant.run("<DeploymentTargetMappingCreate" + mapping);
        assertTrue(out, out.contains("ServerTarget Mapping with name server1 already exists... exiting"));
        assertEquals(1, ant.count("//object[@type='WebModuleDeployment']", "DeploymentTargetMapping"));
        // The mapping's target ref must equal the id of the existing ServerTarget, so the mapping
        // links the web module to that target.
        assertEquals(ant.xpath("//object[@type='ServerTarget']/@id"),
                ant.xpath("//object[@type='DeploymentTargetMapping']/ref[@name='target']/@ref"));
        ant.run("<DeploymentTargetMappingRemove" + mapping);
        assertEquals(0, ant.count("DeploymentTargetMapping"));
        out = ant.run("<DeploymentTargetMappingCreate" + mapping.replace("TargetMappingWeb.war", "none.war"));
        assertTrue(out, out.contains("WebModule Deployment not found with uri: none.war"));
        // A server with no ServerTarget is refused; the mapping task does not make the target
        // itself.
        out = ant.run("<DeploymentTargetMappingCreate" + mapping.replace("server1", "server9"));
        assertTrue(out, out.contains("Server Target with name: server9 does not exit... exiting"));
        // Makes a second server1 target on node2, reusing the mapping string with its uri
        // attribute dropped.
        ant.run("<ServerTargetCreate" + mapping.replace("node1", "node2").replace(" uri='TargetMappingWeb.war'", ""));
        ant.run("<DeploymentTargetMappingCreate" + mapping.replace("node1", "node2"));
        // Two server1 targets now exist on different nodes, and the new mapping must reference the
        // node2 one, so the node as well as the server name picks the target.
        assertEquals(ant.xpath("//object[@type='ServerTarget'][attr[@name='nodeName']='node2']/@id"),
                ant.xpath("//object[@type='DeploymentTargetMapping']/ref[@name='target']/@ref"));
    }

    @Test
    public void ejbTimerOfTheServersContainer() throws Exception {
        AntHarness ant = new AntHarness();
        String timer = " cell='cell1' node='node1' server='server1' schedulerJNDIName='sched/s1'" + AUTH + "/>";
        ant.run("<EJBTimerCreate" + timer);
        // The second create must add nothing: only one EJBTimer sits under the container
        // afterwards.
        ant.run("<EJBTimerCreate" + timer);
        assertEquals(1, ant.count("//object[@type='EJBContainer']", "EJBTimer"));
        assertEquals("sched/s1", ant.xpath("//object[@type='EJBTimer']/attr[@name='schedulerJNDIName']"));
        ant.run("<EJBTimerRemove" + timer);
        assertEquals(0, ant.count("EJBTimer"));
        // Unlike the other tasks here, an unknown server makes EJBTimerCreate fail the build
        // instead of only printing a message.
        ant.expectFailure("<EJBTimerCreate" + timer.replace("server1", "noserver"), "EJBTimer with schedulerJNDIName sched/s1 create fail.");
    }

    @Test
    public void mappingModuleOfADataSource() throws Exception {
        AntHarness ant = new AntHarness();
        String module = " cell='cell1' jdbcprovidername='Derby JDBC Provider' datasourcename='DefaultDatasource'"
                + " mappingConfigAlias='DefaultPrincipalMapping' authDataAlias='cell1/defaultAuth'" + AUTH + "/>";
        ant.run("<MappingModuleCreate" + module);
        ant.run("<MappingModuleCreate" + module);
        // Limits the count and the lookup below to the DefaultDatasource object.
        String dataSource = "//object[@type='DataSource'][attr[@name='name']='DefaultDatasource']";
        assertEquals(1, ant.count(dataSource, "MappingModule"));
        assertEquals("cell1/defaultAuth", ant.xpath(dataSource + "//object[@type='MappingModule']/attr[@name='authDataAlias']"));
        ant.run("<MappingModuleRemove" + module);
        assertEquals(0, ant.count("MappingModule"));
        // Including the quotes keeps the replacement to the datasourcename value.
        String out = ant.run("<MappingModuleCreate" + module.replace("'DefaultDatasource'", "'none'"));
        assertTrue(out, out.contains("datsource does not exists... exiting..."));
    }
}
