/*
 * Runs the scheduler, work manager, work area partition, cache and data replication domain tasks
 * through a fresh AntHarness per test and checks the configuration each leaves behind. Each test
 * creates an object, runs the create again to show whether an existing object is updated, left as
 * is or reported, then removes it. Error paths come last: a missing provider or parent is only
 * reported in the output returned by run, while an unknown cell or server fails with a message
 * that expectFailure checks. Nested attribute elements inside a task tag carry extra settings onto
 * the created object.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import org.junit.Test;

public class SchedulerWorkCacheBeansTest {
    static final String AUTH = " wasuser='u' waspassword='p'";

    @Test
    public void schedulerConfigurationAndItsCustomProperties() throws Exception {
        AntHarness ant = new AntHarness();
        // Shared by create and remove so both address the same scope, provider and name.
        String config = " cell='cell1' schedulerProvider='SchedulerProvider' name='s1'" + AUTH;
        String create = "<SchedulerConfigurationCreate jndiName='sched/s1' tablePrefix='T1_'" + config;
        // The nested attribute element sets datasourceJNDIName, which has no attribute of its own
        // on the task tag.
        ant.run(create + " pollInterval='30'><attribute name='datasourceJNDIName' value='jdbc/sched'/></SchedulerConfigurationCreate>");
        // pollInterval is written with an Integer type, not as a plain string.
        assertEquals("Integer", ant.xpath("//object[@type='SchedulerConfiguration']/attr[@name='pollInterval']/@type"));
        assertEquals("jdbc/sched", ant.attr("SchedulerConfiguration", "s1", "datasourceJNDIName"));
        // Second create with pollInterval 60 updates the existing configuration; the count stays
        // 1.
        ant.run(create + " pollInterval='60'/>");
        assertEquals(1, ant.count("SchedulerConfiguration"));
        assertEquals("60", ant.attr("SchedulerConfiguration", "s1", "pollInterval"));
        String property = " cell='cell1' schedulerProviderName='SchedulerProvider' schedulerName='s1' name='cp'" + AUTH;
        // Replacing "'s1'" with its quotes touches only the schedulerName value, so just the
        // parent lookup misses.
        String out = ant.run("<SchedulerConfigurationCustomPropertyCreate value='cv'" + property.replace("'s1'", "'none'") + "/>");
        assertTrue(out, out.contains("No Scheduler Configuration with name: none exists."));
        ant.run("<SchedulerConfigurationCustomPropertyCreate value='cv' type='java.lang.String'" + property + "/>");
        assertEquals("cv", ant.xpath("//object[@type='SchedulerConfiguration']//object[@type='J2EEResourceProperty']/attr[@name='value']"));
        ant.run("<SchedulerConfigurationCustomPropertyRemove" + property + "/>");
        assertEquals(0, ant.count("//object[@type='SchedulerConfiguration']", "J2EEResourceProperty"));
        ant.run("<SchedulerConfigurationRemove" + config + "/>");
        assertEquals(0, ant.count("SchedulerConfiguration"));
        // Unknown scheduler provider is reported, not failed, and leaves nothing behind.
        out = ant.run(create.replace("'SchedulerProvider'", "'none'") + " pollInterval='30'/>");
        assertTrue(out, out.contains("No scheduler provider was found with name: none"));
        // Unknown cell fails the task with a message naming the configuration.
        ant.expectFailure(create.replace("'cell1'", "'nocell'") + " pollInterval='30'/>", "Scheduler Configuration s1 create fail.");
    }

    @Test
    public void workManagerAndItsCustomProperties() throws Exception {
        AntHarness ant = new AntHarness();
        String info = " cell='cell1' workManagerProviderName='WorkManagerProvider' name='wm1'" + AUTH;
        String create = "<WorkManagerInfoCreate jndiName='wm/wm1' minThreads='1' threadPriority='5' numAlarmThreads='2'" + info;
        // The comma list in serviceNames is stored as separate value elements; value[2] is the
        // second, UserWorkArea, since XPath counts from 1.
        ant.run(create + " maxThreads='5'><attribute name='serviceNames' value='security,UserWorkArea'/></WorkManagerInfoCreate>");
        assertEquals("5", ant.attr("WorkManagerInfo", "wm1", "maxThreads"));
        assertEquals("UserWorkArea", ant.xpath("//object[@type='WorkManagerInfo']/values[@name='serviceNames']/value[2]"));
        // Unlike the scheduler, a second create with maxThreads 9 leaves the existing work manager
        // unchanged at 5.
        ant.run(create + " maxThreads='9'/>");
        assertEquals(1, ant.count("WorkManagerInfo"));
        assertEquals("5", ant.attr("WorkManagerInfo", "wm1", "maxThreads"));
        String property = " cell='cell1' workManagerProviderName='WorkManagerProvider' workManagerName='wm1' name='cp'" + AUTH;
        // Only the workManagerName value becomes 'none', so the provider is found but the work
        // manager is not.
        String out = ant.run("<WorkManagerCustomPropertyCreate value='cv'" + property.replace("'wm1'", "'none'") + "/>");
        assertTrue(out, out.contains("No Work Manager Info with name: none exists."));
        ant.run("<WorkManagerCustomPropertyCreate value='cv'" + property + "/>");
        assertEquals("cv", ant.xpath("//object[@type='WorkManagerInfo']//object[@type='J2EEResourceProperty']/attr[@name='value']"));
        ant.run("<WorkManagerCustomPropertyRemove" + property + "/>");
        assertEquals(0, ant.count("//object[@type='WorkManagerInfo']", "J2EEResourceProperty"));
        ant.run("<WorkManagerInfoRemove" + info + "/>");
        assertEquals(0, ant.count("WorkManagerInfo"));
        // A missing work manager provider is reported in the output rather than failing the build.
        out = ant.run(create.replace("'WorkManagerProvider'", "'none'") + " maxThreads='5'/>");
        assertTrue(out, out.contains("No work manager provider was found with name: none"));
        ant.expectFailure(create.replace("'cell1'", "'nocell'") + " maxThreads='5'/>", "Work Manager Info wm1 create fail.");
    }

    @Test
    public void workAreaPartitionOnTheServer() throws Exception {
        AntHarness ant = new AntHarness();
        // Partitions are scoped to a server, so node and server are part of every call.
        String partition = " cell='cell1' node='node1' server='server1' name='p1'" + AUTH;
        ant.run("<WorkAreaPartitionCreate" + partition + "><attribute name='maxSendSize' value='500'/></WorkAreaPartitionCreate>");
        // The second create updates maxSendSize from 500 to 1000 on the same partition rather than
        // adding one.
        ant.run("<WorkAreaPartitionCreate" + partition + "><attribute name='maxSendSize' value='1000'/></WorkAreaPartitionCreate>");
        assertEquals(1, ant.count("WorkAreaPartition"));
        // The partition sits under the server's WorkAreaPartitionService object.
        assertEquals("1000", ant.xpath("//object[@type='WorkAreaPartitionService']//object[@type='WorkAreaPartition']/attr[@name='maxSendSize']"));
        ant.run("<WorkAreaPartitionRemove" + partition + "/>");
        assertEquals(0, ant.count("WorkAreaPartition"));
        // Swapping in an unknown server name makes the create fail.
        ant.expectFailure("<WorkAreaPartitionCreate" + partition.replace("server1", "noserver") + "/>", "Work Area Partition p1 create failed");
    }

    @Test
    public void cacheProviderAndInstances() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<CacheProviderCreate cell='cell1' name='cp1' description='d1'" + AUTH + "/>");
        // Same name twice: the provider is updated to description d2, and only one exists.
        ant.run("<CacheProviderCreate cell='cell1' name='cp1' description='d2'" + AUTH + "/>");
        assertEquals(1, ant.count("CacheProvider"));
        assertEquals("d2", ant.attr("CacheProvider", "cp1", "description"));
        String instance = " cell='cell1' cacheProvider='cp1' name='ci1'" + AUTH;
        ant.run("<CacheInstanceCreate jndiName='cache/ci1' cacheSize='2000'" + instance + "/>");
        // Recreating the instance updates cacheSize from 2000 to 3000 under the same provider.
        ant.run("<CacheInstanceCreate jndiName='cache/ci1' cacheSize='3000'" + instance + "/>");
        assertEquals(1, ant.count("//object[@type='CacheProvider']", "CacheInstance"));
        assertEquals("3000", ant.attr("CacheInstance", "ci1", "cacheSize"));
        ant.run("<CacheInstanceRemove" + instance + "/>");
        assertEquals(0, ant.count("CacheInstance"));
        ant.run("<CacheProviderRemove cell='cell1' name='cp1'" + AUTH + "/>");
        assertEquals(0, ant.count("CacheProvider"));
        // After the provider is removed, creating an instance under it is only reported.
        String out = ant.run("<CacheInstanceCreate cacheSize='1'" + instance + "/>");
        assertTrue(out, out.contains("No cache provider was found with name: cp1"));
        ant.expectFailure("<CacheProviderCreate cell='nocell' name='cp1'" + AUTH + "/>", "CacheProvider cp1 create fail.");
    }

    @Test
    public void dataReplicationDomainWithItsDefaultSettings() throws Exception {
        AntHarness ant = new AntHarness();
        // The cell attribute is left off so each call can append the cell it targets.
        String create = "<DataReplicationDomainCreate datareplicationdomainname='drd1' encryptiontype='NONE' numberofreplicas='1'"
                + " requesttimeout='5'" + AUTH;
        ant.run(create + " cell='cell1'/>");
        // The domain holds its settings as a DataReplication child object; the checks below read
        // from it.
        String settings = "//object[@type='DataReplicationDomain']/child[@name='defaultDataReplicationSettings']/object[@type='DataReplication']";
        assertEquals("5", ant.xpath(settings + "/attr[@name='requestTimeout']"));
        // Partitioning and pooling are both created with false, and one serialization object is
        // added.
        assertEquals("false", ant.xpath(settings + "/child[@name='partition']/object/attr[@name='partitionOnEntry']"));
        assertEquals("false", ant.xpath(settings + "/child[@name='pooling']/object/attr[@name='poolConnections']"));
        assertEquals(1, ant.count(settings, "DRSSerialization"));
        // A second create does not update the domain: it reports it exists, and the count stays 1.
        String out = ant.run(create + " cell='cell1'/>");
        assertTrue(out, out.contains("DataReplicationDomain drd1 already exists."));
        assertEquals(1, ant.count("DataReplicationDomain"));
        ant.expectFailure(create + " cell='nocell'/>", "DataReplicationDomain - drd1- create fail.");
    }
}
