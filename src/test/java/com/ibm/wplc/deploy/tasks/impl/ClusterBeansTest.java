/*
 * Tests the cluster Ant tasks, each test on a fresh AntHarness so no cluster or log carries over
 * between tests. Most tests first run ClusterSetup through setUp, then inspect the profile's
 * config/cell.xml, the printed output or the admin client log. Each run receives either SERVER1, a
 * bare server identity, or REMOTE, which adds a SOAP connection type, host and port. The tests
 * show that the sync tasks and the reported cluster state depend on which of the two is passed.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.File;

import org.junit.Test;

public class ClusterBeansTest {
    /**
     * Credentials text appended to each task tag; the leading space separates it from the
     * attribute before it.
     */
    static final String USER = " wasuser='u' waspassword='p'";
    /**
     * Name/value pairs passed after the task markup; with no ConnectionType the run counts as
     * local, as the sync and state tests show.
     */
    static final String[] SERVER1 = { "CellName", "cell1", "NodeName", "node1", "ServerName", "server1" };
    /**
     * SERVER1 plus a SOAP connection type, host and port, the three properties
     * remoteRunNeedsHostAndPort shows a remote run requires.
     */
    static final String[] REMOTE = { "CellName", "cell1", "NodeName", "node1", "ServerName", "server1",
            "ConnectionType", "SOAP", "WasRemoteHostName", "localhost", "WasSoapPort", "8879" };

    /**
     * Creates cluster1 with server1 as its member; tests that need an existing cluster call this
     * first on their own harness.
     */
    static void setUp(AntHarness ant) throws Exception {
        ant.run("<ClusterSetup cell='cell1' node='node1' server='server1' clusterName='cluster1'" + USER + "/>", SERVER1);
    }

    @Test
    public void setupMakesTheServerTheFirstMemberOnce() throws Exception {
        AntHarness ant = new AntHarness();
        setUp(ant);
        String cell = ant.read("config/cell.xml");
        // (?s) lets .* cross newlines, so the pattern checks across the whole file that the
        // cluster, its name, a member and server1 as memberName appear in that order.
        assertTrue(cell, cell.matches("(?s).*type=\"ServerCluster\".*cluster1.*type=\"ClusterMember\".*memberName\" type=\"String\">server1.*"));
        // A second setup with another cluster name must be refused because server1 already belongs
        // to cluster1, and cell.xml must stay free of cluster2.
        String out = ant.run("<ClusterSetup cell='cell1' node='node1' server='server1' clusterName='cluster2'" + USER + "/>", SERVER1);
        assertTrue(out, out.contains("Server and node are already part of cluster: cluster1"));
        assertFalse(ant.read("config/cell.xml").contains("cluster2"));
    }

    @Test
    public void addMemberMakesAServerFromTheTemplate() throws Exception {
        AntHarness ant = new AntHarness();
        setUp(ant);
        ant.run("<ClusterAddMember cell='cell1' node='node1' clusterName='cluster1' clusterMemberName='member2'" + USER + "/>",
                "CellName", "cell1", "NodeName", "node1", "ServerName", "member2");
        String cell = ant.read("config/cell.xml");
        // The new Server object must be named member2, which shows the member was built as a
        // server and not only listed in the cluster.
        assertTrue(cell, cell.matches("(?s).*type=\"Server\" id=\"[^\"]+\">\\s*<attr name=\"name\" type=\"String\">member2.*"));
        assertTrue(cell, cell.contains("<attr name=\"memberName\" type=\"String\">member2</attr>"));
        // Adding to a cluster that does not exist only reports the problem in the output; the run
        // itself is not expected to fail.
        String out = ant.run("<ClusterAddMember cell='cell1' node='node1' clusterName='none' clusterMemberName='m3'" + USER + "/>",
                "CellName", "cell1", "NodeName", "node1", "ServerName", "m3");
        assertTrue(out, out.contains("Can not create this cluster memeber ! m3"));
    }

    @Test
    public void checkStateReportsTheClusterState() throws Exception {
        AntHarness ant = new AntHarness();
        String echo = "<ClusterCheckState" + USER + "/><echo message='state=${clusterStateInJMX}'/>";
        // Before setup the property reads not.a.cluster; after setup a local run has no SOAP
        // connection to ask, and only the remote run reports the stopped state.
        assertTrue(ant.run(echo, SERVER1).contains("state=not.a.cluster"));
        setUp(ant);
        assertTrue(ant.run(echo, SERVER1).contains("state=cluster.state.no.soap.connection"));
        assertTrue(ant.run(echo, REMOTE).contains("state=websphere.cluster.stopped"));
    }

    @Test
    public void syncBeansRunTheirOperationsOnlyRemotely() throws Exception {
        AntHarness ant = new AntHarness();
        String sync = "<ClusterSyncAllNodes" + USER + "/><ClusterSyncSingleNode syncNode='node1'" + USER + "/>";
        String out = ant.run(sync, SERVER1);
        // Local runs leave both sync tasks early, so no admin client log gets written.
        assertTrue(out, out.contains("local connection found, exiting"));
        assertFalse(new File(ant.profile, "logs/adminclient.log").exists());
        out = ant.run(sync, REMOTE);
        assertTrue(out, out.contains("Sync All Node Result: [node1]"));
        assertTrue(out, out.contains("SyncNode Result: true"));
        String log = ant.read("logs/adminclient.log");
        // The remote run must log the repository epoch refresh, the node restart with its two
        // flags and the sync of node1.
        assertTrue(log, log.contains("ConfigRepository.refreshRepositoryEpoch") && log.contains("DeploymentManager.restartActiveNodes [true, false]")
                && log.contains("NodeSync.sync node=node1"));
    }

    @Test
    public void aRemoteRunChangesTheSameCell() throws Exception {
        AntHarness ant = new AntHarness();
        // A remote run must change the same config/cell.xml a local run would, so the new variable
        // shows up in the profile.
        ant.run("<VariableCreate cell='cell1' node='node1' name='REMOTE_HOME' value='/opt/remote'" + USER + "/>", REMOTE);
        assertTrue(ant.read("config/cell.xml").contains("<attr name=\"symbolicName\" type=\"String\">REMOTE_HOME</attr>"));
    }

    @Test
    public void remoteRunNeedsHostAndPort() throws Exception {
        AntHarness ant = new AntHarness();
        // Each missing remote property fails the build with its own message; with both missing the
        // host is reported, and once the host is given the port is reported.
        ant.expectFailure("<ClusterSyncAllNodes" + USER + "/>",
                "Connection type is remote, but 'WasRemoteHostName' property is not defined.", "ConnectionType", "SOAP");
        ant.expectFailure("<ClusterSyncAllNodes" + USER + "/>",
                "Connection type is remote, but 'WasSoapPort' property is not defined.", "ConnectionType", "SOAP", "WasRemoteHostName", "localhost");
    }
}
