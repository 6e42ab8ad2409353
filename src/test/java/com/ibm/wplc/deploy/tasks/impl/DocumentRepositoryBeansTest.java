/*
 * Tests tasks that copy documents between a repository root under the profile's config directory
 * and a local directory, in both directions. write seeds files into either tree, creating parent
 * directories, and read returns a file's text. Extract tasks copy the repository tree out, and
 * sync tasks make the repository match the local tree. The security-profile tasks resolve their
 * root below a server's scope, and the last test checks that these tasks fail on a missing source
 * directory or server.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class DocumentRepositoryBeansTest {
    /**
     * server1's scope folder, relative to the profile; the security-profile tasks resolve their
     * root below it.
     */
    private static final String SERVER_SCOPE = "config/cells/cell1/nodes/node1/servers/server1/";

    private static void write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        // Creates missing parents so nested paths such as sub/b.xml can be written in one call.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static String read(File dir, String path) throws IOException {
        return Files.readString(new File(dir, path).toPath());
    }

    @Test
    public void extractDirectoryFromRepositoryWritesTheDocuments() throws Exception {
        AntHarness ant = new AntHarness();
        write(ant.profile, "config/cells/cell1/docs/a.xml", "A");
        write(ant.profile, "config/cells/cell1/docs/sub/b.xml", "B");
        File out = new File(ant.profile, "out");
        // repositoryroot is relative to the profile's config directory, so cells/cell1/docs names
        // the files seeded just above.
        ant.run("<ExtractDirectoryFromRepository repositoryroot='cells/cell1/docs' sourcedir='" + out
                + "' wasuser='u' waspassword='p'/>");
        assertEquals("A", read(out, "a.xml"));
        assertEquals("B", read(out, "sub/b.xml"));
    }

    @Test
    public void syncDirectoryWithRepositoryCreatesReplacesAndDeletes() throws Exception {
        AntHarness ant = new AntHarness();
        write(ant.profile, "config/cells/cell1/docs/a.xml", "A");
        write(ant.profile, "config/cells/cell1/docs/sub/b.xml", "B");
        File local = new File(ant.profile, "local");
        write(local, "a.xml", "A2");
        write(local, "new/c.xml", "C");
        // The local tree has a changed a.xml, a new c.xml and no sub/b.xml, so the sync must
        // replace, create and delete, and the emptied sub folder must go too.
        ant.run("<SyncDirectoryWithRepository repositoryroot='cells/cell1/docs' sourcedir='" + local
                + "' wasuser='u' waspassword='p'/>");
        assertEquals("A2", ant.read("config/cells/cell1/docs/a.xml"));
        assertEquals("C", ant.read("config/cells/cell1/docs/new/c.xml"));
        assertFalse(new File(ant.profile, "config/cells/cell1/docs/sub").exists());
    }

    @Test
    public void extractWSSecurityProfilesUsesTheServerScope() throws Exception {
        AntHarness ant = new AntHarness();
        write(ant.profile, SERVER_SCOPE + "wss/p1/ibm-webservicesclient-bnd.xmi", "bnd");
        File out = new File(ant.profile, "out");
        // root='wss' with server='server1' resolves to SERVER_SCOPE plus wss, and the profile
        // folders are written out without that prefix.
        ant.run("<ExtractWSSecurityProfiles server='server1' root='wss' sourcedir='" + out
                + "' wasuser='u' waspassword='p'/>");
        assertEquals("bnd", read(out, "p1/ibm-webservicesclient-bnd.xmi"));
    }

    @Test
    public void syncWSSecurityProfilesUsesTheServerScope() throws Exception {
        AntHarness ant = new AntHarness();
        write(ant.profile, SERVER_SCOPE + "wss/p1/ibm-webservicesclient-bnd.xmi", "bnd");
        write(ant.profile, SERVER_SCOPE + "wss/p1/ibm-webservicesclient-ext.xmi", "ext");
        File local = new File(ant.profile, "local");
        write(local, "p2/ibm-webservicesclient-bnd.xmi", "bnd2");
        write(local, "p2/ibm-webservicesclient-ext.xmi", "ext2");
        // p1 exists only in the repository and p2 only locally, so the sync must add p2 and drop
        // p1 completely.
        ant.run("<SyncWSSecurityProfiles server='server1' root='wss' sourcedir='" + local
                + "' wasuser='u' waspassword='p'/>");
        assertEquals("ext2", ant.read(SERVER_SCOPE + "wss/p2/ibm-webservicesclient-ext.xmi"));
        assertFalse(new File(ant.profile, SERVER_SCOPE + "wss/p1").exists());
    }

    @Test
    public void securityProfileBeansFailOnAMissingSourceDirectoryOrServer() throws Exception {
        AntHarness ant = new AntHarness();
        File local = new File(ant.profile, "none");
        // A sourcedir that does not exist fails the sync with its own message.
        ant.expectFailure("<SyncWSSecurityProfiles server='server1' root='wss' sourcedir='" + local
                + "' wasuser='u' waspassword='p'/>", "Source directory does not exist.");
        // The same missing directory is passed, yet the failure names the unresolved context URI,
        // so the unknown server is what is reported.
        ant.expectFailure("<ExtractWSSecurityProfiles server='none' root='wss' sourcedir='" + local
                + "' wasuser='u' waspassword='p'/>", "Context URI was not resolved correctly");
    }
}
