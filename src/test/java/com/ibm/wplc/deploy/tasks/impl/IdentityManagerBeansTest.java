/*
 * Runs the identity manager's Ant tasks through AntHarness on fresh profiles and checks either the
 * saved WIM configuration file or the task output. An in-memory LDAP server gives the LDAP
 * validation tasks a directory under o=test that accepts the cn=admin bind. It listens on the
 * loopback address, starts once before all tests and shuts down after them, and its host and port
 * are kept in static fields for the task snippets. wimTask builds the task XML with cell, profile
 * and user attributes. validate runs ConfigValidator against the server, and mappings cuts one
 * realm's part out of the WIM file for the assertions.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.ibm.wplc.deploy.tasks.impl.IdMgrRealmBeansTest.USER;
import static com.ibm.wplc.deploy.tasks.impl.IdMgrRealmBeansTest.WIM;

import com.ibm.wplc.deploy.tasks.AntHarness;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The identity manager's configuration beans, and the LDAP validation beans against an in-memory LDAP server. */
public class IdentityManagerBeansTest {
    /** The LDAP repository ACME with its entity types and group member attribute, made by the project's tasks. */
    private static final String ACME = "<FederatedRepositoryLdapCreate id='ACME' ldapServerType='IDS'" + USER + "/>"
            + "<FederatedLdapEntityTypeCreate id='ACME' name='PersonAccount'" + USER + ">"
            + "<attribute name='objectClasses' value='inetOrgPerson'/></FederatedLdapEntityTypeCreate>"
            + "<FederatedLdapEntityTypeCreate id='ACME' name='Group'" + USER + ">"
            + "<attribute name='objectClasses' value='groupOfUniqueNames'/></FederatedLdapEntityTypeCreate>"
            + "<FederatedLdapGroupMemberAttrUpdate id='ACME' name='uniqueMember'" + USER + ">"
            + "<attribute name='objectClass' value='groupOfUniqueNames'/></FederatedLdapGroupMemberAttrUpdate>";
    /**
     * Starts in the middle of an attribute: callers put it right after "<attribute name='" so it
     * completes the bindDN attribute and adds bindPassword, with the same credentials
     * startLdapServer registers; replacing "secret" in it gives a bind that fails.
     */
    private static final String LDAP = "bindDN' value='cn=admin'/><attribute name='bindPassword' value='secret'/>";

    /**
     * Shared by every test in the class: created once in startLdapServer and closed in
     * stopLdapServer.
     */
    private static InMemoryDirectoryServer ldap;
    private static String host;
    /**
     * Host and port are kept as strings because they are only spliced into task XML.
     */
    private static String port;

    @BeforeClass
    public static void startLdapServer() throws Exception {
        // The base DN o=test is the one validate and the object class check pass as baseDN.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=test");
        config.addAdditionalBindCredentials("cn=admin", "secret");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, so the real port is only known once listening
        // has started and is read after startListening.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", loopback, 0, null));
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        host = loopback.getHostAddress();
        port = String.valueOf(ldap.getListenPort());
    }

    @AfterClass
    public static void stopLdapServer() {
        // The true argument also closes any open client connections, not just the listener.
        ldap.shutDown(true);
    }

    /**
     * Wraps nested XML in an element named task, addressed to cell1 and this harness's profile,
     * with the caller's attributes followed by USER; an empty nested gives an element with no
     * children.
     */
    private static String wimTask(AntHarness ant, String task, String attributes, String nested) {
        return "<" + task + " cell='cell1' wasuserhome='" + ant.profile + "' " + attributes
                + USER + ">" + nested + "</" + task + ">";
    }

    /**
     * Returns the WIM file's text from the first name="realm" attribute up to the next
     * </config:realms>; if the realm name is not there, indexOf gives -1 and substring throws,
     * failing the test.
     */
    private static String mappings(AntHarness ant, String realm) throws IOException {
        String wim = ant.read(WIM);
        wim = wim.substring(wim.indexOf("name=\"" + realm + "\""));
        return wim.substring(0, wim.indexOf("</config:realms>"));
    }

    /**
     * Runs ConfigValidator for repository ACME against the in-memory server with baseDN o=test,
     * completing the last attribute with LDAP, and returns the build output.
     */
    private static String validate(AntHarness ant) throws IOException {
        return ant.run(wimTask(ant, "ConfigValidator", "id='ACME' host='" + host + "' port='" + port + "'",
                "<attribute name='baseDN' value='o=test'/><attribute name='" + LDAP));
    }

    @Test
    public void realmModifyDefaultParentChangesTheRealmsParentsOnlyWhenTheConfigurationIsThere() throws Exception {
        AntHarness ant = new AntHarness();
        // Creating the realm and setting an old person parent in one run means the second run has
        // to replace an existing default parent, not just add one.
        ant.run("<RealmCreate name='acmeRealm'" + USER + "/>" + wimTask(ant, "RealmModifyDefaultParent", "name='acmeRealm'",
                "<attribute name='personAccountParent' value='o=old'/>"));
        ant.run(wimTask(ant, "RealmModifyDefaultParent", "name='acmeRealm'",
                "<attribute name='personAccountParent' value='o=people'/><attribute name='groupParent' value='o=groups'/>"));
        String saved = mappings(ant, "acmeRealm");
        assertTrue(saved, saved.contains("<config:defaultParents entityTypeName=\"PersonAccount\" parentUniqueName=\"o=people\"/>"));
        assertTrue(saved, saved.contains("<config:defaultParents entityTypeName=\"Group\" parentUniqueName=\"o=groups\"/>"));
        // The old parent must be gone once the second run has set the new ones.
        assertFalse(saved, saved.contains("o=old"));

        // A harness whose WIM file is deleted: the task only logs that it found no configuration
        // path and must not create the file.
        AntHarness bare = new AntHarness();
        new File(bare.profile, WIM).delete();
        String out = bare.run(wimTask(bare, "RealmModifyDefaultParent", "name='acmeRealm'", ""));
        assertTrue(out, out.contains("wimConfigFilePath >null<"));
        assertFalse(new File(bare.profile, WIM).exists());
    }

    @Test
    public void realmModifyIdMappingsSwitchesBetweenTheStandardAndTheFullDnMappings() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<RealmCreate name='acmeRealm'" + USER + "/>");
        String standard = "<config:userSecurityNameMapping propertyForInput=\"principalName\" propertyForOutput=\"principalName\"/>";
        String fullDn = "<config:userSecurityNameMapping propertyForInput=\"uniqueName\" propertyForOutput=\"uniqueName\"/>";
        // The same switch is checked on a realm the test creates and on defaultWIMFileBasedRealm.
        for (String realm : new String[] {"acmeRealm", "defaultWIMFileBasedRealm"}) {
            String standardLogin = wimTask(ant, "RealmModifyIdMappings", "name='" + realm + "'", "<attribute name='enableDNlogin' value='false'/>");
            ant.run(standardLogin);
            String saved = mappings(ant, realm);
            assertTrue(saved, saved.contains(standard));
            // Without enableDNlogin the task writes the uniqueName mapping for both the security
            // name and the unique user id.
            ant.run(wimTask(ant, "RealmModifyIdMappings", "name='" + realm + "'", ""));
            saved = mappings(ant, realm);
            assertTrue(saved, saved.contains(fullDn));
            assertTrue(saved, saved.contains("<config:uniqueUserIdMapping propertyForInput=\"uniqueName\" propertyForOutput=\"uniqueName\"/>"));
            // Running the false setting again shows the switch also goes back to the standard
            // mapping.
            ant.run(standardLogin);
            saved = mappings(ant, realm);
            assertTrue(saved, saved.contains(standard));
        }
    }

    @Test
    public void modifyLdapAttributeConfigurationAddsUnsupportedPropertiesAndMappings() throws Exception {
        AntHarness ant = new AntHarness();
        String modify = wimTask(ant, "ModifyLDAPAttributeConfiguration", "id='ACME'",
                "<attribute name='notSupportedProperties' value='displayName, homeAddress'/>"
                + "<attribute name='propertyName' value='password, mail'/><attribute name='ldapAttName' value='userPassword, email'/>"
                + "<attribute name='entityTypes' value='PersonAccount'/>");
        // The first run creates ACME and applies the change; the second applies the same change to
        // a configuration that already holds it.
        ant.run(ACME + modify);
        ant.run(modify);
        String saved = ant.read(WIM);
        // Counts occurrences by splitting: one tag gives two pieces, so 1, while a duplicate
        // written by the second run would give 2.
        assertEquals(saved, 1, saved.split("<config:propertiesNotSupported name=\"displayName\"/>").length - 1);
        assertTrue(saved, saved.contains("<config:propertiesNotSupported name=\"homeAddress\"/>"));
        assertTrue(saved, saved.contains("<config:attributes name=\"userPassword\" propertyName=\"password\">"));
        // The new mapping carries its entity type as a nested element, in the file's own
        // indentation of a newline and eight spaces.
        assertTrue(saved, saved.contains("<config:attributes name=\"email\" propertyName=\"mail\">\n"
                + "        <config:entityTypes>PersonAccount</config:entityTypes>"));
    }

    @Test
    public void configValidatorReportsUnsupportedPropertiesAndTheMissingDummyMember() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(ACME);
        // With ACME as created, the report names password as a PersonAccount property to make
        // unsupported and displayName for Group, and for the IDS server type it asks for a dummy
        // member.
        String out = validate(ant);
        assertTrue(out, out.contains("Possible problems for PersonAccount: \n\nTo be configured as unsupported:\n[password]\n\n"
                + "To be configured as required:\n[]\n\nInconsistent syntax:\nPossible"));
        assertTrue(out, out.contains("Possible problems for Group: \n\nTo be configured as unsupported:\n[displayName]\n"));
        assertTrue(out, out.contains("There should be a dummy member specified for ldapType ids"));
        // The same validation with a wrong bind password must fail with LDAP result code 49.
        ant.expectFailure(wimTask(ant, "ConfigValidator", "id='ACME' host='" + host + "' port='" + port + "'",
                "<attribute name='baseDN' value='o=test'/><attribute name='" + LDAP.replace("secret", "wrong")), "error code 49");
    }

    @Test
    public void laAddPropertyExtendsTheSchemaThatConfigValidatorChecksAgainstLdap() throws Exception {
        AntHarness ant = new AntHarness();
        // Empty unsupported properties and the password and givenName mappings change what the
        // validator reports for PersonAccount.
        ant.run(ACME + wimTask(ant, "ModifyLDAPAttributeConfiguration", "id='ACME'",
                "<attribute name='notSupportedProperties' value=''/><attribute name='entityTypes' value='PersonAccount'/>"
                + "<attribute name='propertyName' value='password, givenName'/><attribute name='ldapAttName' value='userPassword, sn'/>"));
        // employeeNumber is added to repository LA with data type Int, so the validator compares
        // that type with the LDAP attribute's syntax and lists it under Inconsistent syntax.
        ant.run("<LaAddProperty propertyName='employeeNumber' dataType='Int' entityTypes='PersonAccount' repositoryId='LA'" + USER + "/>");
        String out = validate(ant);
        assertTrue(out, out.contains("Possible problems for PersonAccount: \n\nTo be configured as unsupported:\n[]\n\n"
                + "To be configured as required:\n[givenName]\n\nInconsistent syntax:\n"
                + "employeeNumber: Int <> 1.3.6.1.4.1.1466.115.121.1.15\n"));
    }

    @Test
    public void validateLdapObjectClassFailsOnClassesTheLdapSchemaLacks() throws Exception {
        AntHarness ant = new AntHarness();
        // %s lets the same task run with and without an extra object class; LDAP completes the
        // attribute opened just before it.
        String task = "<ValidateLDAPObjectClass host='" + host + "' port='" + port + "' wasuser='u' waspassword='p'>"
                + "<attribute name='validateObjectClasses' value='inetOrgPerson, groupOfNames%s'/>"
                + "<attribute name='" + LDAP + "</ValidateLDAPObjectClass>";
        // Both listed classes are in the server's schema, so this run succeeds.
        ant.run(String.format(task, ""));
        try {
            ant.run(String.format(task, ", wimPerson"));
            fail("expected a missing object class");
        } catch (BuildException e) {
            // The message names the missing class in lower case together with the host, and
            // arrives as the cause of the BuildException.
            assertEquals("ObjectClass(es) [wimperson] not available in ldap " + host, e.getCause().getMessage());
        }
    }
}
