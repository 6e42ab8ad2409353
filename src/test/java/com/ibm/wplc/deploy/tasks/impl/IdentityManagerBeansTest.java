package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
    private static final String WIMCONFIG = "config/cells/cell1/wim/config/wimconfig.xml";
    private static final String CONFIG = """
            <?xml version="1.0" encoding="UTF-8"?>
            <sdo:datagraph xmlns:sdo="urn:sdo" xmlns:config="urn:wim-config">
              <config:configurationProvider>
                <config:repositories id="LDAP1" ldapServerType="IDS">
                  <config:ldapEntityTypes name="PersonAccount"><config:objectClasses>inetOrgPerson</config:objectClasses></config:ldapEntityTypes>
                  <config:ldapEntityTypes name="Group"><config:objectClasses>groupOfNames</config:objectClasses></config:ldapEntityTypes>
                  <config:groupConfiguration><config:memberAttributes dummyMember="uid=dummy" name="member"/></config:groupConfiguration>
                  <config:attributeConfiguration>
                    <config:attributes name="userPassword" propertyName="password"/>
                    <config:propertiesNotSupported name="displayName"/>
                  </config:attributeConfiguration>
                </config:repositories>
                <config:realmConfiguration defaultRealm="realm1">
                  <config:realms name="realm1">
                    <config:uniqueUserIdMapping propertyForInput="uniqueName" propertyForOutput="uniqueName"/>
                    <config:userSecurityNameMapping propertyForInput="principalName" propertyForOutput="principalName"/>
                    <config:defaultParents entityTypeName="PersonAccount" parentUniqueName="o=old"/>
                  </config:realms>
                </config:realmConfiguration>
              </config:configurationProvider>
            </sdo:datagraph>
            """;
    private static final String LDAP = "bindDN' value='cn=admin'/><attribute name='bindPassword' value='secret'/>";

    private static InMemoryDirectoryServer ldap;
    private static String host;
    private static String port;

    @BeforeClass
    public static void startLdapServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=test");
        config.addAdditionalBindCredentials("cn=admin", "secret");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", loopback, 0, null));
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        host = loopback.getHostAddress();
        port = String.valueOf(ldap.getListenPort());
    }

    @AfterClass
    public static void stopLdapServer() {
        ldap.shutDown(true);
    }

    private static AntHarness withConfig(String config) throws IOException {
        AntHarness ant = new AntHarness();
        File file = new File(ant.profile, WIMCONFIG);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), config);
        return ant;
    }

    private static String wimTask(AntHarness ant, String task, String attributes, String nested) {
        return "<" + task + " cell='cell1' wasuserhome='" + ant.profile + "' " + attributes
                + " wasuser='u' waspassword='p'>" + nested + "</" + task + ">";
    }

    @Test
    public void realmModifyDefaultParentChangesTheRealmsParentsOnlyWhenTheConfigurationIsThere() throws Exception {
        AntHarness ant = withConfig(CONFIG);
        ant.run(wimTask(ant, "RealmModifyDefaultParent", "name='realm1'",
                "<attribute name='personAccountParent' value='o=people'/><attribute name='groupParent' value='o=groups'/>"));
        String saved = ant.read(WIMCONFIG);
        assertTrue(saved, saved.contains("<config:defaultParents entityTypeName=\"PersonAccount\" parentUniqueName=\"o=people\"/>"));
        assertTrue(saved, saved.contains("<config:defaultParents entityTypeName=\"Group\" parentUniqueName=\"o=groups\"/>"));
        assertFalse(saved, saved.contains("o=old"));

        AntHarness bare = new AntHarness();
        new File(bare.profile, WIMCONFIG).delete();
        String out = bare.run(wimTask(bare, "RealmModifyDefaultParent", "name='realm1'", ""));
        assertTrue(out, out.contains("wimConfigFilePath >null<"));
        assertFalse(new File(bare.profile, WIMCONFIG).exists());
    }

    @Test
    public void realmModifyIdMappingsSetsTheFullDnMappings() throws Exception {
        AntHarness ant = withConfig(CONFIG);
        ant.run(wimTask(ant, "RealmModifyIdMappings", "name='realm1'", ""));
        assertTrue(ant.read(WIMCONFIG).contains(
                "<config:userSecurityNameMapping propertyForInput=\"uniqueName\" propertyForOutput=\"uniqueName\"/>"));
    }

    @Test
    public void modifyLdapAttributeConfigurationAddsUnsupportedPropertiesAndMappings() throws Exception {
        AntHarness ant = withConfig(CONFIG);
        ant.run(wimTask(ant, "ModifyLDAPAttributeConfiguration", "id='LDAP1'",
                "<attribute name='notSupportedProperties' value='displayName, homeAddress'/>"
                + "<attribute name='propertyName' value='mail'/><attribute name='ldapAttName' value='email'/>"
                + "<attribute name='entityTypes' value='PersonAccount'/>"));
        String saved = ant.read(WIMCONFIG);
        assertTrue(saved, saved.contains("<config:propertiesNotSupported name=\"homeAddress\"/>"));
        assertEquals(saved, 1, saved.split("name=\"displayName\"").length - 1);
        assertTrue(saved, saved.contains("<config:attributes name=\"email\" propertyName=\"mail\">\n"
                + "          <config:entityTypes>PersonAccount</config:entityTypes>"));
    }

    @Test
    public void configValidatorReportsNothingWhenTheLdapSchemaHoldsTheConfiguration() throws Exception {
        AntHarness ant = withConfig(CONFIG);
        String out = ant.run(wimTask(ant, "ConfigValidator", "id='LDAP1' host='" + host + "' port='" + port + "'",
                "<attribute name='baseDN' value='o=test'/><attribute name='" + LDAP));
        assertTrue(out, out.contains("Possible problems for Group: \n\nTo be configured as unsupported:\n[]\n\n"
                + "To be configured as required:\n[]\n\nInconsistent syntax:\n"));
        assertTrue(out, out.contains("Possible problems for PersonAccount: \n\nTo be configured as unsupported:\n[]\n\n"
                + "To be configured as required:\n[]\n\nInconsistent syntax:\nPossible"));
        assertFalse(out, out.contains("dummy member"));
    }

    @Test
    public void laAddPropertyExtendsTheSchemaThatConfigValidatorChecksAgainstLdap() throws Exception {
        String config = CONFIG.replace("<config:propertiesNotSupported name=\"displayName\"/>",
                "<config:attributes name=\"sn\" propertyName=\"givenName\"/>").replace(" dummyMember=\"uid=dummy\"", "");
        AntHarness ant = withConfig(config);
        ant.run("<LaAddProperty propertyName='employeeNumber' dataType='Int' entityTypes='PersonAccount' repositoryId='LA'"
                + " wasuser='u' waspassword='p'/>");
        String out = ant.run(wimTask(ant, "ConfigValidator", "id='LDAP1' host='" + host + "' port='" + port + "'",
                "<attribute name='baseDN' value='o=test'/><attribute name='" + LDAP));
        assertTrue(out, out.contains("Possible problems for PersonAccount: \n\nTo be configured as unsupported:\n[]\n\n"
                + "To be configured as required:\n[givenName]\n\nInconsistent syntax:\n"
                + "employeeNumber: Int <> 1.3.6.1.4.1.1466.115.121.1.15\n"));
        assertTrue(out, out.contains("Possible problems for Group: \n\nTo be configured as unsupported:\n[displayName]\n"));
        assertTrue(out, out.contains("There should be a dummy member specified for ldapType ids"));
    }

    @Test
    public void validateLdapObjectClassFailsOnClassesTheLdapSchemaLacks() throws Exception {
        AntHarness ant = new AntHarness();
        String task = "<ValidateLDAPObjectClass host='" + host + "' port='" + port + "' wasuser='u' waspassword='p'>"
                + "<attribute name='validateObjectClasses' value='inetOrgPerson, groupOfNames%s'/>"
                + "<attribute name='" + LDAP + "</ValidateLDAPObjectClass>";
        ant.run(String.format(task, ""));
        try {
            ant.run(String.format(task, ", wimPerson"));
            fail("expected a missing object class");
        } catch (BuildException e) {
            assertEquals("ObjectClass(es) [wimperson] not available in ldap " + host, e.getCause().getMessage());
        }
    }
}
