/*
 * Covers the security tasks against the seed cell: custom properties on security and its
 * registries, SSL repertoires and their tokens, trust association interceptors, JAAS login
 * entries, the modify tasks for global security, LTPA and each registry kind, and the realm and
 * registry queries. Each test starts a fresh AntHarness, runs task tags as Ant XML and reads the
 * result back by XPath, largely through the attr helper. Create tasks run twice to show whether a
 * repeat modifies, reports or leaves the object alone, and removes are checked by counts. A cell
 * named 'none' is used throughout to make a task fail, and the failure text is checked by
 * expectFailure.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import org.junit.Test;

/** The security beans, run from Ant on a copy of the seed cell. */
public class SecurityBeansTest {
    /**
     * Credentials appended to every task tag; the leading space lets it follow another attribute
     * directly.
     */
    private static final String AUTH = " wasuser='u' waspassword='p'";
    private static final String SEC = "//object[@type='Security']";
    /**
     * The settings object of the repertoire entry aliased DefaultSSLSettings, the entry the SSL
     * property and token tasks act on.
     */
    private static final String SSL = SEC + "/list[@name='repertoire']/object[attr[@name='alias']='DefaultSSLSettings']"
            + "/child[@name='setting']/object";
    private static final String TA = "//object[@type='TrustAssociation']";

    /** The value of a named attr of the objects at path. */
    static String attr(AntHarness ant, String path, String name) throws Exception {
        return ant.xpath(path + "/attr[@name='" + name + "']");
    }

    @Test
    public void customPropertiesOfSecurityAndItsRegistriesAreCreatedUpdatedAndRemoved() throws Exception {
        // Each row holds the task name prefix, the path of the object that owns the properties,
        // and the label used in the task's messages; global security properties sit on the
        // Security object itself.
        String[][] families = { { "GlobalSecurity", SEC, "Global Security" },
                { "CUR", SEC + "//object[@type='CustomUserRegistry']", "CUR" },
                { "LDAP", SEC + "//object[@type='LDAPUserRegistry']", "LDAP" },
                { "LocalOS", SEC + "//object[@type='LocalOSUserRegistry']", "Local OS" } };
        AntHarness ant = new AntHarness();
        for (String[] f : families) {
            // The p1 entry in the owner's properties list, counted and read below for each family.
            String prop = f[1] + "/list[@name='properties']/object[attr[@name='name']='p1']";
            ant.run("<" + f[0] + "CustomPropertyCreate cell='cell1' name='p1' value='v1' description='d'" + AUTH + "/>");
            assertEquals(f[0], "v1", attr(ant, prop, "value"));
            // A repeat create with a new value reports a modify success rather than adding a
            // second p1.
            String out = ant.run("<" + f[0] + "CustomPropertyCreate cell='cell1' name='p1' value='v2'" + AUTH + "/>");
            assertTrue(out, out.contains("Custom " + f[2] + " property p1 modify success."));
            assertEquals(f[0], "1", ant.xpath("count(" + prop + ")"));
            assertEquals(f[0], "v2", attr(ant, prop, "value"));
            ant.run("<" + f[0] + "CustomPropertyRemove cell='cell1' name='p1'" + AUTH + "/>");
            assertEquals(f[0], "0", ant.xpath("count(" + prop + ")"));
            // An unknown cell fails the create, checked with the family's own label in the
            // message.
            ant.expectFailure("<" + f[0] + "CustomPropertyCreate cell='none' name='p1'" + AUTH + "/>",
                    "Custom " + f[2] + " property p1 create fail.");
        }
    }

    @Test
    public void sslCustomPropertyGoesOnTheRepertoiresSocketLayer() throws Exception {
        AntHarness ant = new AntHarness();
        // The property is expected on the socket layer settings of the repertoire entry, not on
        // the entry itself.
        String prop = SSL + "/list[@name='properties']/object[attr[@name='name']='com.ibm.ssl.protocol']";
        ant.run("<SSLCustomPropertyCreate cell='cell1' alias='DefaultSSLSettings' name='com.ibm.ssl.protocol' value='TLSv1.2'" + AUTH + "/>");
        assertEquals("TLSv1.2", attr(ant, prop, "value"));
        // An unknown alias is only reported; the task does not fail.
        String out = ant.run("<SSLCustomPropertyCreate cell='cell1' alias='other' name='x'" + AUTH + "/>");
        assertTrue(out, out.contains("No SSLConfig data with alias: other exists."));
        ant.run("<SSLCustomPropertyRemove cell='cell1' alias='DefaultSSLSettings' name='com.ibm.ssl.protocol'" + AUTH + "/>");
        assertEquals("0", ant.xpath("count(" + prop + ")"));
        ant.expectFailure("<SSLCustomPropertyRemove cell='none' alias='DefaultSSLSettings' name='x'" + AUTH + "/>",
                "Custom SSL property x remove fail.");
    }

    @Test
    public void sslRepertoireIsCreatedWithItsSocketLayerAndTokenThenModifiedAndRemoved() throws Exception {
        AntHarness ant = new AntHarness();
        String rep = SEC + "/list[@name='repertoire']/object[attr[@name='alias']='node1/SSL']";
        // One create builds the repertoire entry, its SecureSocketLayer settings and a
        // CryptoHardwareToken child, as the asserts below check.
        ant.run("<SSLRepertoireCreate cell='cell1' alias='node1/SSL' keyFileName='key.jks' keyFileFormat='JKS'"
                + " clientAuthentication='true' securityLevel='MEDIUM'" + AUTH + "/>");
        String layer = rep + "/child[@name='setting']/object[@type='SecureSocketLayer']";
        assertEquals("key.jks", attr(ant, layer, "keyFileName"));
        // string() over the attr filtered by Boolean type returns "true" only if the value was
        // stored with that type.
        assertEquals("true", ant.xpath("string(" + layer + "/attr[@name='clientAuthentication'][@type='Boolean'])"));
        assertEquals("1", ant.xpath("count(" + layer + "/child[@name='cryptoHardware']/object[@type='CryptoHardwareToken'])"));
        // The repeat create with the same alias modifies the entry; clientAuthentication, not
        // given this time, ends up false.
        String out = ant.run("<SSLRepertoireCreate cell='cell1' alias='node1/SSL' keyFileName='new.jks'" + AUTH + "/>");
        assertTrue(out, out.contains("SSL alias node1/SSL modify success."));
        assertEquals("new.jks", attr(ant, layer, "keyFileName"));
        assertEquals("false", attr(ant, layer, "clientAuthentication"));
        ant.run("<SSLRepertoireRemove cell='cell1' alias='node1/SSL'" + AUTH + "/>");
        assertEquals("0", ant.xpath("count(" + rep + ")"));
        // One repertoire entry remains, so removal touched only the node1/SSL alias.
        assertEquals("1", ant.xpath("count(" + SEC + "/list[@name='repertoire']/object)"));
        ant.expectFailure("<SSLRepertoireCreate cell='none' alias='a'" + AUTH + "/>", "SSL alias a create fail.");
    }

    @Test
    public void trustAssociationInterceptorAndItsCustomProperties() throws Exception {
        AntHarness ant = new AntHarness();
        String tai = TA + "/list[@name='interceptors']/object[attr[@name='interceptorClassName']='com.example.TAI']";
        String prop = tai + "/list[@name='trustProperties']/object[attr[@name='name']='host']";
        ant.run("<TrustAssociationInterceptorCreate cell='cell1' interceptorClassName='com.example.TAI'" + AUTH + "/>");
        // Creating the same interceptor twice still leaves exactly one.
        ant.run("<TrustAssociationInterceptorCreate cell='cell1' interceptorClassName='com.example.TAI'" + AUTH + "/>");
        assertEquals("1", ant.xpath("count(" + tai + ")"));
        ant.run("<TrustAssociationInterceptorCustomPropertyCreate cell='cell1' interceptorName='com.example.TAI'"
                + " name='host' value='h1' required='true'" + AUTH + "/>");
        assertEquals("h1", attr(ant, prop, "value"));
        assertEquals("true", attr(ant, prop, "required"));
        // An interceptor class with no matching entry is only reported.
        String out = ant.run("<TrustAssociationInterceptorCustomPropertyCreate cell='cell1' interceptorName='com.example.Other'"
                + " name='host'" + AUTH + "/>");
        assertTrue(out, out.contains("No Trust Association Interceptor with name: com.example.Other exists."));
        ant.run("<TrustAssociationInterceptorCustomPropertyRemove cell='cell1' interceptorName='com.example.TAI' name='host'" + AUTH + "/>");
        assertEquals("0", ant.xpath("count(" + prop + ")"));
        ant.run("<TrustAssociationInterceptorRemove cell='cell1' interceptorClassName='com.example.TAI'" + AUTH + "/>");
        assertEquals("0", ant.xpath("count(" + tai + ")"));
        ant.expectFailure("<TrustAssociationInterceptorCreate cell='none' interceptorClassName='c'" + AUTH + "/>",
                "Trust Association interceptor c create fail.");
        // Removing a property with an unknown cell fails with the remove message, not the create
        // one.
        ant.expectFailure("<TrustAssociationInterceptorCustomPropertyRemove cell='none' interceptorName='c' name='n'" + AUTH + "/>",
                "Trust Association Interceptor custom property n remove fail.");
    }

    @Test
    public void jaasLoginEntryModulesAndOptions() throws Exception {
        AntHarness ant = new AntHarness();
        // The login entry is searched at any depth under applicationLoginConfig by its alias.
        String entry = SEC + "/child[@name='applicationLoginConfig']//object[@type='JAASConfigurationEntry'][attr[@name='alias']='myLogin']";
        // The nested attribute element becomes a login module option named debug.
        ant.run("<JAASLoginCreate cell='cell1' alias='myLogin' moduleClassName='com.example.Module'" + AUTH + ">"
                + "<attribute name='debug' value='true'/></JAASLoginCreate>");
        String module = entry + "/list[@name='loginModules']/object[attr[@name='moduleClassName']='com.example.Module']";
        assertEquals("true", attr(ant, module + "/list[@name='options']/object[attr[@name='name']='debug']", "value"));
        // The alias already exists, which is reported, yet a proxy login module is still added
        // with the given class in its delegate option.
        String out = ant.run("<JAASLoginCreate cell='cell1' alias='myLogin' moduleClassName='com.example.Proxied' useProxy='true'" + AUTH + "/>");
        assertTrue(out, out.contains("JAASConfigurationEntry myLogin already exists."));
        String proxy = entry + "/list[@name='loginModules']/object[attr[@name='moduleClassName']"
                + "='com.ibm.ws.security.common.auth.module.proxy.WSLoginModuleProxy']";
        assertEquals("com.example.Proxied", attr(ant, proxy + "/list[@name='options']/object[attr[@name='name']='delegate']", "value"));
        // The same proxied class again is reported as existing, so the entry still holds two
        // modules: the first and the proxy.
        out = ant.run("<JAASLoginCreate cell='cell1' alias='myLogin' moduleClassName='com.example.Proxied' useProxy='true'" + AUTH + "/>");
        assertTrue(out, out.contains("JAASLoginModule (proxy) com.example.Proxied already exists."));
        assertEquals("2", ant.xpath("count(" + entry + "/list[@name='loginModules']/object)"));
        ant.expectFailure("<JAASLoginCreate cell='none' alias='a'" + AUTH + "/>", "Create JAAS entry failed.");
    }

    @Test
    public void modifyGlobalSecuritySetsTypedAttributes() throws Exception {
        AntHarness ant = new AntHarness();
        // Nested attributes set values on the Security object; cacheTimeout is stored with an
        // Integer type.
        ant.run("<ModifyGlobalSecurity cell='cell1'" + AUTH + "><attribute name='enabled' value='true'/>"
                + "<attribute name='cacheTimeout' value='1200'/></ModifyGlobalSecurity>");
        assertEquals("true", attr(ant, SEC, "enabled"));
        assertEquals("1200", ant.xpath(SEC + "/attr[@name='cacheTimeout'][@type='Integer']"));
        ant.expectFailure("<ModifyGlobalSecurity cell='none'" + AUTH + "/>", "Modify Global Security Task fail.");
    }

    @Test
    public void modifyLtpaSetsLtpaSingleSignonAndTrustAssociation() throws Exception {
        AntHarness ant = new AntHarness();
        // SSOEnabled, requiresSSL and domainName go to the single signon child,
        // trustAssociationEnabled to the TrustAssociation object, and timeout is stored as Long.
        ant.run("<ModifyLTPASecurity cell='cell1' SSOEnabled='false' requiresSSL='true' domainName='example.com'"
                + " trustAssociationEnabled='true'" + AUTH + "><attribute name='timeout' value='240'/></ModifyLTPASecurity>");
        String ltpa = SEC + "/list[@name='authMechanisms']/object[@type='LTPA']";
        assertEquals("240", ant.xpath(ltpa + "/attr[@name='timeout'][@type='Long']"));
        assertEquals("false", attr(ant, ltpa + "/child[@name='singleSignon']/object", "enabled"));
        assertEquals("true", attr(ant, ltpa + "/child[@name='singleSignon']/object", "requiresSSL"));
        assertEquals("example.com", attr(ant, ltpa + "/child[@name='singleSignon']/object", "domainName"));
        assertEquals("true", attr(ant, TA, "enabled"));
        ant.expectFailure("<ModifyLTPASecurity cell='none'" + AUTH + "/>", "Modify LTPA Security Task failed.");
    }

    @Test
    public void modifyLdapSetsRegistryEndPointAndSearchFilter() throws Exception {
        AntHarness ant = new AntHarness();
        // baseDN is written as given, but the nested host attribute is not written as a plain
        // attr; host and port go into the hosts list instead.
        ant.run("<ModifyLDAPSecurity cell='cell1' host='ldaphost' port='636' userFilter='(uid=%v)'" + AUTH + ">"
                + "<attribute name='baseDN' value='o=example'/><attribute name='host' value='ignored'/></ModifyLDAPSecurity>");
        String ldap = SEC + "//object[@type='LDAPUserRegistry']";
        assertEquals("o=example", attr(ant, ldap, "baseDN"));
        assertEquals("0", ant.xpath("count(" + ldap + "/attr[@name='host'])"));
        assertEquals("ldaphost", attr(ant, ldap + "/list[@name='hosts']/object", "host"));
        // Port 636 is stored on the host entry with an Integer type.
        assertEquals("636", ant.xpath(ldap + "/list[@name='hosts']/object/attr[@name='port'][@type='Integer']"));
        assertEquals("(uid=%v)", attr(ant, ldap + "/child[@name='searchFilter']/object", "userFilter"));
        // This LDAP task fails with the global security message.
        ant.expectFailure("<ModifyLDAPSecurity cell='none'" + AUTH + "/>", "Modify Global Security Task failed.");
    }

    @Test
    public void modifyLocalOsCustomAndFederatedRegistries() throws Exception {
        // Each row holds the task name, the registry type it writes to, and its failure message.
        String[][] registries = { { "ModifyLocalOSSecurity", "LocalOSUserRegistry", "Modify Local OS Security Task failed." },
                { "ModifyCURSecurity", "CustomUserRegistry", "Modify CUR Security Task failed." },
                { "ModifyFederatedRepositorySecurity", "WIMUserRegistry", "Modify WIM Security Task failed." } };
        AntHarness ant = new AntHarness();
        for (String[] r : registries) {
            ant.run("<" + r[0] + " cell='cell1'" + AUTH + "><attribute name='serverId' value='admin'/>"
                    + "<attribute name='useRegistryServerId' value='true'/></" + r[0] + ">");
            assertEquals(r[0], "admin", attr(ant, SEC + "//object[@type='" + r[1] + "']", "serverId"));
            ant.expectFailure("<" + r[0] + " cell='none'" + AUTH + "/>", r[2]);
        }
        // Checked after the loop: useRegistryServerId is stored on the local OS registry with a
        // Boolean type.
        assertEquals("true", ant.xpath(SEC + "//object[@type='LocalOSUserRegistry']/attr[@name='useRegistryServerId'][@type='Boolean']"));
    }

    @Test
    public void modifyAppEnabledSecurityTurnsApplicationSecurityOn() throws Exception {
        AntHarness ant = new AntHarness();
        // The seed cell starts with application security off, and the task prints the old value
        // before setting it to true.
        String out = ant.run("<ModifyAppEnabledSecurity cell='cell1'" + AUTH + "/>");
        assertTrue(out, out.contains("Old appEnabled value is false"));
        assertEquals("true", attr(ant, SEC, "appEnabled"));
        ant.expectFailure("<ModifyAppEnabledSecurity cell='none'" + AUTH + "/>", "Modify Global Security Task fail.");
    }

    @Test
    public void modifyCryptographicTokenSetsTheRepertoiresToken() throws Exception {
        AntHarness ant = new AntHarness();
        String out = ant.run("<ModifyCryptographicToken cell='cell1' alias='DefaultSSLSettings' tokenType='PKCS11'"
                + " libraryFile='/lib/pkcs11.so' password='pw'" + AUTH + "/>");
        // Success is reported with the token type and library file.
        assertTrue(out, out.contains("Cryptographic Token - PKCS11 :: /lib/pkcs11.so - modified success."));
        String token = SSL + "/child[@name='cryptoHardware']/object";
        assertEquals("PKCS11", attr(ant, token, "tokenType"));
        assertEquals("/lib/pkcs11.so", attr(ant, token, "libraryFile"));
        out = ant.run("<ModifyCryptographicToken cell='cell1' alias='other'" + AUTH + "/>");
        assertTrue(out, out.contains("No SSLConfig data with alias: other exists."));
        ant.expectFailure("<ModifyCryptographicToken cell='none' alias='a' tokenType='t' libraryFile='l'" + AUTH + "/>",
                "Cryptographic Token - t :: l - create fail.");
    }

    @Test
    public void portalAdminModifySetsAdminUserGroupAndVaultDn() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<PortalAdminModify cell='cell1' portalAdminUser='uid=admin,o=example' portalAdminGroup='cn=admins'" + AUTH + "/>");
        // Format string for a resource property looked up by name; each check below fills in one
        // name.
        String prop = "//object[@type='J2EEResourceProperty'][attr[@name='name']='%s']";
        assertEquals("uid=admin,o=example", attr(ant, String.format(prop, "accessControlDataManagement.domain.rel.adminuser"), "value"));
        assertEquals("cn=admins", attr(ant, String.format(prop, "accessControlDataManagement.domain.rel.admingroup"), "value"));
        // The admin user is written to systemcred.dn as well as to the adminuser property.
        assertEquals("uid=admin,o=example", attr(ant, String.format(prop, "systemcred.dn"), "value"));
    }

    @Test
    public void userRegistryQuerySetsTheActiveRegistryType() throws Exception {
        AntHarness ant = new AntHarness();
        // The echo runs after the query in the same build and prints the property the query set,
        // showing the active registry type of the seed cell.
        String out = ant.run("<UserRegistryQuery cell='cell1'" + AUTH + "/><echo message='type=${active.ur.type}'/>");
        assertTrue(out, out.contains("type=WIMUserRegistry"));
        ant.expectFailure("<UserRegistryQuery cell='none'" + AUTH + "/>", "ArrayIndexOutOfBoundsException");
    }

    @Test
    public void realmAndRepositoryQueriesAndBaseEntryAddGoThroughTheAdminCommands() throws Exception {
        AntHarness ant = new AntHarness();
        // Both queries run in one build without a cell attribute and print their results to the
        // output.
        String out = ant.run("<RealmQuery" + AUTH + "/><FederatedRepositoryQuery" + AUTH + "/>");
        assertTrue(out, out.contains("Realms : [defaultWIMFileBasedRealm]"));
        assertTrue(out, out.contains("InternalFileRepository"));
        ant.run("<RealmBaseEntryAdd id='InternalFileRepository' addBaseEntry='o=extra'" + AUTH + "/>");
        // The new base entry is written into the realm configuration file, read back here as text.
        String wim = ant.read("config/cells/cell1/wim/config/wimconfig.xml");
        assertTrue(wim, wim.contains("<config:participatingBaseEntries name=\"o=extra\"/>"));
        // Adding the same base entry a second time fails, as does naming a realm that does not
        // exist.
        ant.expectFailure("<RealmBaseEntryAdd id='InternalFileRepository' addBaseEntry='o=extra'" + AUTH + "/>", "Add base entry to realm failed.");
        ant.expectFailure("<RealmBaseEntryAdd name='none' id='InternalFileRepository' addBaseEntry='o=x'" + AUTH + "/>", "Add base entry to realm failed.");
    }
}
