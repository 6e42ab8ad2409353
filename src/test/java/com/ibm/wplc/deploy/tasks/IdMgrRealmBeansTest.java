package com.ibm.wplc.deploy.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

/** The realm, repository, base entry and LDAP setting beans, run through the admin command stand-in. */
public class IdMgrRealmBeansTest {
    static final String WIM = "config/cells/cell1/wim/config/wimconfig.xml";
    static final String USER = " wasuser='u' waspassword='p'";

    @Test
    public void realmCreate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<RealmCreate name='r2' addBaseEntry='o=r2'" + USER + "><attribute name='delimiter' value='@'/></RealmCreate>");
        assertTrue(ant.read(WIM), ant.read(WIM).matches("(?s).*<config:realms delimiter=\"@\" name=\"r2\">\\s*"
                + "<config:participatingBaseEntries name=\"o=r2\"/>.*"));
        TaskSetTaskTest.expectFailure(ant, "<RealmCreate name='r2'" + USER + "/>", "Create realm failed.");
        ant.run("<RealmCreate name='r2' ignoreDuplicateIDs='true'" + USER + "/>");
        assertTrue(failure(ant, "<RealmCreate name=''" + USER + "/>").contains("Realm names 'null' and '' are not valid."));
        System.out.println(ant.read(WIM));
    }

    /** The messages of the failure a snippet ends with, its causes' included. */
    static String failure(AntHarness ant, String snippet, String... properties) throws Exception {
        try {
            ant.run(snippet, properties);
        } catch (BuildException e) {
            StringBuilder messages = new StringBuilder();
            for (Throwable t = e; t != null; t = t.getCause()) {
                messages.append(t.getMessage()).append('\n');
            }
            return messages.toString();
        }
        throw new AssertionError("expected a failure: " + snippet);
    }
}
