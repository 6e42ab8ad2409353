/*
 * Runs the tasks that change server1's services and checks the saved objects in config/cell.xml.
 * Each test uses a fresh AntHarness, so no test sees another's changes. Objects are found by the
 * ids they hold in the seeded cell, cut out with block and matched with attr from ServerBeansTest.
 * Beyond plain attribute changes, the tests check that a task touches only the object its type or
 * name selects. They also check that a custom property created twice stays single, and that a
 * cluster's cache instance is found once a cluster is spliced into the cell.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.SERVER1;
import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.attr;
import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.block;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The beans that change server1's services: trace, logging, stream redirects, cache, channels, PME. */
public class ServerServicesBeansTest {

    /** Runs a bean that sets its nested attributes on the object it finds; returns that object's saved element. */
    private static String modify(String task, String attrs, String attribute, String id) throws Exception {
        // A new harness per call, so each modify starts from the seed.
        AntHarness ant = new AntHarness();
        // The attribute markup goes in as the task's nested content, between its start and end
        // tags.
        ant.run("<" + task + SERVER1 + attrs + ">" + attribute + "</" + task + ">");
        return block(ant.read("config/cell.xml"), id);
    }

    @Test
    public void traceServiceModifySetsTheSpecification() throws Exception {
        String s = modify("TraceServiceModify", "", "<attribute name='startupTraceSpecification' value='*=all'/>", "TraceService_5122");
        assertTrue(s, s.contains(attr("startupTraceSpecification", "String", "*=all")));
    }

    @Test
    public void traceServiceTraceLogModifySetsTheLog() throws Exception {
        String s = modify("TraceServiceTraceLogModify", "", "<attribute name='maxNumberOfBackupFiles' value='5'/>", "TraceLog_5123");
        // The saved attr carries the attribute's type, so the text 5 must come back as an Integer
        // attr, as false does as a Boolean in the RAS test.
        assertTrue(s, s.contains(attr("maxNumberOfBackupFiles", "Integer", "5")));
    }

    @Test
    public void rasLoggingServiceModifySetsTheService() throws Exception {
        String s = modify("RASLoggingServiceModify", "", "<attribute name='enable' value='false'/>", "RASLoggingService_5124");
        assertTrue(s, s.contains(attr("enable", "Boolean", "false")));
    }

    @Test
    public void rasLoggingServiceServiceLogModifySetsTheLog() throws Exception {
        String s = modify("RasLoggingServiceServiceLogModify", "", "<attribute name='size' value='8'/>", "ServiceLog_5125");
        assertTrue(s, s.contains(attr("size", "Integer", "8")));
    }

    @Test
    public void streamRedirectModifySetsTheNamedRedirect() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<StreamRedirectModify" + SERVER1 + " type='errorStreamRedirect'>"
                + "<attribute name='maxNumberOfBackupFiles' value='7'/></StreamRedirectModify>");
        String cell = ant.read("config/cell.xml");
        // errorStreamRedirect is the object StreamRedirect_5121; the other redirect,
        // StreamRedirect_5120, must keep its saved 1, which shows that the type picks one object.
        assertTrue(block(cell, "StreamRedirect_5121").contains(attr("maxNumberOfBackupFiles", "Integer", "7")));
        assertTrue(block(cell, "StreamRedirect_5120").contains(attr("maxNumberOfBackupFiles", "Integer", "1")));
    }

    @Test
    public void serverDynamicCacheModifySetsTheCacheAndItsReplication() throws Exception {
        AntHarness ant = new AntHarness();
        // The task's lower-case attribute names land on the cache's own attribute names, such as
        // cachesize on cacheSize and pushfrequency on pushFrequency.
        ant.run("<ServerDynamicCacheModify" + SERVER1 + " serverCluster='cluster1' enable='false' defaultpriority='2'"
                + " hashsize='512' cachesize='3000' enablecachereplication='true' replicationtype='PUSH'"
                + " enablediskoffload='true' flushtodiskonstop='true' pushfrequency='4'/>");
        String cache = block(ant.read("config/cell.xml"), "DynamicCache_5115");
        assertTrue(cache, cache.contains(attr("enable", "Boolean", "false")) && cache.contains(attr("cacheSize", "Integer", "3000"))
                && cache.contains(attr("replicationType", "String", "PUSH")) && cache.contains(attr("pushFrequency", "Integer", "4")));
        // (?s) lets .* run across lines. The pattern needs a cacheReplication child whose
        // DRSSettings object starts with messageBrokerDomainName set to cluster1, the
        // serverCluster value; quoting keeps the attr text literal.
        assertTrue(cache, cache.matches("(?s).*<child name=\"cacheReplication\">\\s*<object type=\"DRSSettings\"[^>]*>\\s*"
                + java.util.regex.Pattern.quote(attr("messageBrokerDomainName", "String", "cluster1")) + ".*"));
    }

    @Test
    public void serverHTTPTimeoutsSetsEveryHTTPChannel() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ServerHTTPTimeouts" + SERVER1 + " timeOutValue='300'/>");
        String cell = ant.read("config/cell.xml");
        // Both HTTP inbound channels of the seed must get 300 as their read and write timeout, not
        // only the first.
        for (String channel : new String[] { "HTTPInboundChannel_5127", "HTTPInboundChannel_5128" }) {
            String c = block(cell, channel);
            assertTrue(c, c.contains(attr("readTimeout", "Integer", "300")) && c.contains(attr("writeTimeout", "Integer", "300")));
        }
    }

    @Test
    public void pmeServerExtensionModifySetsTheServiceOfTheType() throws Exception {
        // The type attribute picks the I18NService object among the server's extensions.
        String s = modify("PMEServerExtensionModify", " type='I18NService'", "<attribute name='enable' value='true'/>", "I18NService_5130");
        assertTrue(s, s.contains(attr("enable", "Boolean", "true")));
    }

    @Test
    public void transportChannelServiceCustomPropertyCreateAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        String channel = " channelServiceType='HTTPInboundChannel' channelServiceName='HTTP_2'";
        ant.run("<TransportChannelServiceCustomPropertyCreate" + SERVER1 + channel + " name='p1' value='v1'/>");
        // A second create with the same name must update the existing property rather than add
        // another one.
        ant.run("<TransportChannelServiceCustomPropertyCreate" + SERVER1 + channel + " name='p1' value='v2'/>");
        // HTTP_2 is expected to resolve to the object HTTPInboundChannel_5128 of the seed.
        String c = block(ant.read("config/cell.xml"), "HTTPInboundChannel_5128");
        // Splitting on the Property type with limit -1 gives one more piece than there are
        // occurrences, so length 2 means exactly one Property object; the -1 keeps a trailing
        // empty piece.
        assertTrue(c, c.contains(attr("value", "String", "v2")) && c.split("type=\"Property\"", -1).length == 2);
        ant.run("<TransportChannelServiceCustomPropertyRemove" + SERVER1 + channel + " name='p1'/>");
        // The name p1 must then appear nowhere in the channel's element.
        assertFalse(block(ant.read("config/cell.xml"), "HTTPInboundChannel_5128").contains("p1"));
    }

    @Test
    public void clusterCacheInstanceModifySetsTheInstanceOfTheClustersCacheProvider() throws Exception {
        AntHarness ant = new AntHarness();
        // ant.profile is the harness's profile folder; the cell file there is rewritten before the
        // task runs.
        File cellFile = new File(ant.profile, "config/cell.xml");
        String nodes = "<list name=\"nodes\">";
        // Splices a cluster1, holding a CacheProvider with the cache instance cache1, in front of
        // the nodes list; String.replace does this at every occurrence of that list's start tag.
        Files.writeString(cellFile.toPath(), ant.read("config/cell.xml").replace(nodes,
                "<list name=\"clusters\"><object type=\"ServerCluster\" id=\"ServerCluster_9001\">" + attr("name", "String", "cluster1")
                        + "<list name=\"CacheProvider\"><object type=\"CacheProvider\" id=\"CacheProvider_9002\">"
                        + attr("name", "String", "CacheProvider") + "<list name=\"CacheInstance\">"
                        + "<object type=\"CacheInstance\" id=\"CacheInstance_9003\">" + attr("name", "String", "cache1")
                        + "</object></list></object></list></object></list>" + nodes));
        // cachereplication names the domain that is saved as messageBrokerDomainName.
        ant.run("<ClusterCacheInstanceModify" + SERVER1 + " serverCluster='cluster1' cacheinstancename='cache1'"
                + " enablecachereplication='true' replicationtype='PUSH' pushfrequency='3' cachereplication='cluster1'/>");
        String cache = block(ant.read("config/cell.xml"), "CacheInstance_9003");
        assertTrue(cache, cache.contains(attr("enableCacheReplication", "Boolean", "true"))
                && cache.contains(attr("replicationType", "String", "PUSH")) && cache.contains(attr("pushFrequency", "Integer", "3"))
                && cache.contains(attr("messageBrokerDomainName", "String", "cluster1")));
    }
}
