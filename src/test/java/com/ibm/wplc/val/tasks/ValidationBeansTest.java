/*
 * Tests the validation tasks, each of which checks the profile's config/cell.xml and records
 * TEMP_OK, TEMP_FAIL or TEMP_UNKNOWN for a task name in config/registry.xml, read back by status.
 * Most tests go through expect: a run that matches the cell, the same run on an unreadable cell,
 * then a run that does not match. Fixtures are added to the seed cell in two ways: as text with
 * insert, or through the DOM with add and set and then saved. obj, list and child build object XML
 * in the cell's own format, and the static ids counter keeps their ids apart. statusWriterRules
 * calls StatusWriter directly to pin down which status may replace which.
 */
package com.ibm.wplc.val.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.wplc.deploy.tasks.AntHarness;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** The validation beans, run from Ant, and the status each writes into the saved component registry. */
public class ValidationBeansTest {
    /**
     * Attributes every validation run shares: the component comp1 and the admin credentials.
     */
    private static final String COMP = " componentName='comp1' wasuser='u' waspassword='p'";
    private static final String SCOPE = " cell='cell1' node='node1' server='server1'" + COMP;
    /**
     * SEC and SEC_RM differ only in the registry task name the security checks report to;
     * expectSecurity uses that difference to pick the status to read.
     */
    private static final String SEC = " cell='cell1' task='post-basic-config'" + COMP;
    private static final String SEC_RM = " cell='cell1' task='post-uninstall-basic-config'" + COMP;
    /**
     * Counter for the ids obj gives; static fields initialize in text order, so it must stay
     * declared above SSL_CONFIG, whose obj calls would otherwise count up from 0 before 900 is
     * assigned.
     */
    private static int ids = 900;

    /** An SSL configuration the seed lacks, with its custom property and cryptographic token. */
    private static final String SSL_CONFIG = obj("SSLConfig", "alias", "a1", child("setting", obj("SecureSocketLayer",
            "keyFileName", "k.jks", "keyFilePassword", "kp", "keyFileFormat", "JKS", "trustFileName", "t.jks",
            "trustFilePassword", "tp", "trustFileFormat", "JKS", "clientAuthentication", "false",
            "securityLevel", "HIGH", "enableCryptoHardwareSupport", "true",
            list("properties", obj("Property", "name", "sp", "value", "v1")),
            child("cryptoHardware", obj("CryptoHardwareToken", "tokenType", "PKCS11", "libraryFile", "tok.so", "password", "pw")))));

    @Test
    public void variableEntry() throws Exception {
        expect(new AntHarness(), "create-was-variables", "<ValidateVariableEntry cell='cell1' name='CELL_NAME' value='cell1'" + COMP + "/>",
                "<ValidateVariableEntry cell='cell1' name='CELL_NAME' value='cell2'" + COMP + "/>");
    }

    @Test
    public void variableRemove() throws Exception {
        expect(new AntHarness(), "remove-was-variables", "<ValidateVariableRemove cell='cell1' name='GONE'" + COMP + "/>",
                "<ValidateVariableRemove cell='cell1' name='CELL_NAME'" + COMP + "/>");
    }

    @Test
    public void jdbcProvider() throws Exception {
        // %s is the provider type: the seed provider's own name matches, another name does not.
        String run = "<ValidateJDBCProvider cell='cell1' jdbcprovidername='Derby JDBC Provider'" + COMP + "><attribute name='providerType' value='%s'/></ValidateJDBCProvider>";
        expect(new AntHarness(), "create-jdbc-provider", String.format(run, "Derby JDBC Provider"), String.format(run, "Other JDBC Provider"));
    }

    @Test
    public void jdbcProviderRemove() throws Exception {
        AntHarness ant = new AntHarness();
        // Adds a JDBCProvider named Unused under Node_17, so removing it at node1 fails because it
        // is still present, while the absent Gone passes.
        insert(ant, "Node_17", list("JDBCProvider", obj("JDBCProvider", "name", "Unused")));
        expect(ant, "remove-jdbc-provider", "<ValidateJDBCProviderRemove cell='cell1' jdbcprovidername='Gone'" + COMP + "/>",
                "<ValidateJDBCProviderRemove cell='cell1' node='node1' jdbcprovidername='Unused'" + COMP + "/>");
        // A provider that data sources still use is not a plain failure.
        ant.run("<ValidateJDBCProviderRemove cell='cell1' jdbcprovidername='Derby JDBC Provider' task='remove-datasource'" + COMP + "/>");
        assertEquals(ant.output, "TEMP_UNKNOWN", status(ant, "remove-datasource"));
    }

    @Test
    public void dataSource() throws Exception {
        String run = "<ValidateDataSource cell='cell1' jdbcprovidername='Derby JDBC Provider' datasourcename='DefaultDatasource'" + COMP
                + "><attribute name='jndiName' value='jdbc/DefaultDatasource'/><customproperty name='databaseName' value='%s'/></ValidateDataSource>";
        AntHarness ant = new AntHarness();
        expect(ant, "create-datasource", String.format(run, "${USER_INSTALL_ROOT}/databases/DefaultDB"), String.format(run, "other"));
        // A failing run prints the value it expected.
        assertTrue(ant.output, ant.output.contains("Expected Value: other"));
    }

    @Test
    public void dataSourceRemove() throws Exception {
        String run = "<ValidateDataSourceRemove cell='cell1' jdbcprovidername='Derby JDBC Provider' datasourcename='%s'" + COMP + "/>";
        expect(new AntHarness(), "remove-datasource", String.format(run, "Gone"), String.format(run, "DefaultDatasource"));
    }

    @Test
    public void j2cAuthEntry() throws Exception {
        String run = "<ValidateJ2CAuthEntry cell='cell1' alias='cell1/defaultAuth' user='%s' password='wasadmin'" + COMP + "/>";
        expect(new AntHarness(), "create-j2c-auth", String.format(run, "wasadmin"), String.format(run, "other"));
    }

    @Test
    public void j2cAuthRemove() throws Exception {
        String run = "<ValidateJ2CAuthRemove cell='cell1' alias='%s'" + COMP + "/>";
        expect(new AntHarness(), "remove-j2c-auth", String.format(run, "gone"), String.format(run, "cell1/defaultAuth"));
    }

    @Test
    public void jvmCustomProperty() throws Exception {
        String run = "<ValidateJVMCustomProperty name='jp' value='%s'" + SCOPE + "/>";
        // jvm gives server1's JVM the system property jp=v1, the value the good run checks.
        expect(jvm(new AntHarness()), "create-jvm-custom-properties", String.format(run, "v1"), String.format(run, "v2"));
    }

    @Test
    public void jvmCustomPropertyRemove() throws Exception {
        String run = "<ValidateJVMCustomPropertyRemove name='%s'" + SCOPE + "/>";
        // Removal passes for an absent name and fails for jp, which is still there.
        expect(jvm(new AntHarness()), "remove-jvm-custom-properties", String.format(run, "gone"), String.format(run, "jp"));
    }

    @Test
    public void globalSecurityCustomProperty() throws Exception {
        expectSecurity("<ValidateGlobalSecurityCustomPropertyCreate name='gp' value='%s'" + SEC + "/>", "v1", "v2");
        // The remove snippets use SEC_RM, so their status is read from
        // post-uninstall-basic-config.
        expectSecurity("<ValidateGlobalSecurityCustomPropertyRemove name='%s'" + SEC_RM + "/>", "gone", "gp");
    }

    @Test
    public void ldapCustomProperty() throws Exception {
        expectSecurity("<ValidateLDAPCustomPropertyCreate name='lp' value='%s'" + SEC + "/>", "v1", "v2");
        expectSecurity("<ValidateLDAPCustomPropertyRemove name='%s'" + SEC_RM + "/>", "gone", "lp");
    }

    @Test
    public void localOSCustomProperty() throws Exception {
        expectSecurity("<ValidateLocalOSCustomPropertyCreate name='op' value='%s'" + SEC + "/>", "v1", "v2");
        expectSecurity("<ValidateLocalOSCustomPropertyRemove name='%s'" + SEC_RM + "/>", "gone", "op");
    }

    @Test
    public void curCustomProperty() throws Exception {
        expectSecurity("<ValidateCURCustomProperty name='cp' value='%s'" + SEC + "/>", "v1", "v2");
        expectSecurity("<ValidateCURCustomPropertyRemove name='%s'" + SEC_RM + "/>", "gone", "cp");
    }

    @Test
    public void sslCustomProperty() throws Exception {
        expectSecurity("<ValidateSSLCustomPropertyCreate alias='a1' name='sp' value='%s'" + SEC + "/>", "v1", "v2");
        expectSecurity("<ValidateSSLCustomPropertyRemove alias='a1' name='%s'" + SEC_RM + "/>", "gone", "sp");
    }

    @Test
    public void sslRepertoire() throws Exception {
        String run = "<ValidateSSLRepertoireCreate alias='a1' keyFileName='k.jks' keyFilePassword='%s' keyFileFormat='JKS'"
                + " trustFileName='t.jks' trustFilePassword='tp' trustFileFormat='JKS' clientAuthentication='false'"
                + " securityLevel='%s' enableCryptoHardwareSupport='true'" + SEC + "/>";
        // Fills the key password and leaves %s for expectSecurity to fill: HIGH matches the
        // fixture, LOW does not.
        expectSecurity(String.format(run, "kp", "%s"), "HIGH", "LOW");
        // A mismatched key password is reported with both values masked.
        String out = security(new AntHarness()).run(String.format(run, "secret", "HIGH"));
        assertTrue(out, out.contains("Expected Value: ********") && out.contains("Actual Value:   ********"));
        expectSecurity("<ValidateSSLRepertoireRemove alias='%s'" + SEC_RM + "/>", "gone", "a1");
    }

    @Test
    public void trustAssociationInterceptor() throws Exception {
        expectSecurity("<ValidateTrustAssociationInterceptorCreate interceptorClassName='%s'" + SEC + "/>", "com.example.Tai", "com.example.Other");
        // Removal passes for the interceptor the fixture lacks and fails for the one it has.
        expectSecurity("<ValidateTrustAssociationInterceptorRemove interceptorClassName='%s'" + SEC_RM + "/>", "com.example.Other", "com.example.Tai");
    }

    @Test
    public void modifyGlobalSecurity() throws Exception {
        expectSecurity("<ValidateModifyGlobalSecurity" + SEC + "><attribute name='enabled' value='false'/>"
                + "<attribute name='cacheTimeout' value='%s'/></ValidateModifyGlobalSecurity>", "600", "300");
    }

    @Test
    public void modifyLTPASecurity() throws Exception {
        expectSecurity("<ValidateModifyLTPASecurity requiresSSL='false' domainName='%s' SSOEnabled='true' trustAssociationEnabled='false'"
                + SEC + "><attribute name='timeout' value='120'/></ValidateModifyLTPASecurity>", "example.com", "example.org");
        // A single sign-on has no timeout, so the check lists it as one invalid setting.
        String out = security(new AntHarness()).run("<ValidateModifyLTPASecurity timeout='120'" + SEC + "/>");
        // Reported as a failure that lists timeout, without an unknown status.
        assertTrue(out, out.contains("invalid SSO settings in WAS.\n---------------------------\n   Setting:  timeout\n---")
                && !out.contains("UNKNOWN"));
    }

    @Test
    public void modifyLDAPSecurity() throws Exception {
        // %%v becomes %v after the single format in expectSecurity, matching the fixture's filter
        // (uid=%v).
        expectSecurity("<ValidateModifyLDAPSecurity host='ldap.example.com' port='%s' userFilter='(uid=%%v)'" + SEC
                + "><attribute name='baseDN' value='o=example'/></ValidateModifyLDAPSecurity>", "389", "636");
    }

    @Test
    public void modifyLocalOSSecurity() throws Exception {
        expectSecurity("<ValidateModifyLocalOSSecurity" + SEC + "><attribute name='realm' value='%s'/></ValidateModifyLocalOSSecurity>",
                "realm1", "realm2");
    }

    @Test
    public void modifyCURSecurity() throws Exception {
        expectSecurity("<ValidateModifyCURSecurity" + SEC + "><attribute name='customRegistryClassName' value='%s'/></ValidateModifyCURSecurity>",
                "com.example.Registry", "com.example.Other");
    }

    @Test
    public void modifyCryptographicToken() throws Exception {
        expectSecurity("<ValidateModifyCryptographicToken alias='a1' tokenType='PKCS11' libraryFile='%s' password='pw'" + SEC + "/>",
                "tok.so", "other.so");
        String out = security(new AntHarness()).run("<ValidateModifyCryptographicToken alias='a1' tokenType='PKCS11' libraryFile='tok.so'"
                + " password='secret'" + SEC + "/>");
        // A mismatched token password is also reported masked.
        assertTrue(out, out.contains("Expected: ********") && out.contains("Actual:   ********"));
    }

    @Test
    public void virtualHost() throws Exception {
        AntHarness ant = new AntHarness();
        String run = "<ValidateVirtualHost cell='cell1' name='%s' wasuser='u' waspassword='p'/><echo message='verified=${virtualHostVerified}'/>";
        // The task sets virtualHostVerified only when the host exists; otherwise echo prints the
        // reference unresolved.
        assertTrue(ant.output, ant.run(String.format(run, "default_host")).contains("verified=true"));
        assertTrue(ant.output, ant.run(String.format(run, "other_host")).contains("verified=${virtualHostVerified}"));
        write(ant, "not a cell");
        try {
            // With an unreadable cell the lookup fails the build before echo runs.
            ant.run(String.format(run, "default_host"));
            fail("a failed lookup fails the build");
        } catch (BuildException e) {
            assertFalse(ant.output, ant.output.contains("verified="));
        }
    }

    /** StatusWriter's rules: which status may replace which, the status property, no other status. */
    @Test
    public void statusWriterRules() throws Exception {
        AntHarness ant = new AntHarness();
        // StatusWriter is called directly here, outside an Ant run, with the standin.profile
        // system property set to this harness's profile.
        System.setProperty("standin.profile", ant.profile.getAbsolutePath());
        ValidateVariableEntry bean = new ValidateVariableEntry();
        Project project = new Project();
        bean.setProject(project);
        BeanProperties props = new BeanProperties();
        // before lists the status the registry holds; after has a row per written status and a
        // column per prior one. TEMP_OK over OK leaves OK and over FAIL gives TEMP_OK, but over
        // TEMP_FAIL or TEMP_UNKNOWN it changes nothing. TEMP_FAIL replaces everything, and
        // TEMP_UNKNOWN yields only to TEMP_FAIL.
        String[] before = { "OK", "FAIL", "UNKNOWN", "TEMP_OK", "TEMP_FAIL", "TEMP_UNKNOWN" };
        String[][] after = { { "OK", "TEMP_OK", "TEMP_OK", "TEMP_OK", "TEMP_FAIL", "TEMP_UNKNOWN" },
                { "TEMP_FAIL", "TEMP_FAIL", "TEMP_FAIL", "TEMP_FAIL", "TEMP_FAIL", "TEMP_FAIL" },
                { "TEMP_UNKNOWN", "TEMP_UNKNOWN", "TEMP_UNKNOWN", "TEMP_UNKNOWN", "TEMP_FAIL", "TEMP_UNKNOWN" } };
        String[] written = { "TEMP_OK", "TEMP_FAIL", "TEMP_UNKNOWN" };
        File registry = new File(ant.profile, "config/registry.xml");
        for (int w = 0; w < written.length; w++) {
            for (int b = 0; b < before.length; b++) {
                // Resets the entry to before[b] each round; $1 keeps the name and the opening of
                // the status attribute, and [A-Z_]* replaces whatever status was there.
                Files.writeString(registry.toPath(), ant.read("config/registry.xml")
                        .replaceAll("(name=\"create-was-variables\" status=\")[A-Z_]*", "$1" + before[b]));
                StatusWriter.writeStatus(bean, props, "create-was-variables", "comp1", written[w]);
                assertEquals(written[w] + " over " + before[b], after[w][b], status(ant, "create-was-variables"));
            }
        }
        // Without a status entry in props, writing leaves the project's status property unset.
        assertNull(project.getProperty("status"));
        props.setProperty("status", "given");
        // With one, the written status is also set as the project's status property.
        StatusWriter.writeStatus(bean, props, "create-was-variables", "comp1", "TEMP_OK");
        assertEquals("TEMP_OK", project.getProperty("status"));
        try {
            // OK is not one of the three temporary statuses, so the write is refused with a
            // BuildException.
            StatusWriter.writeStatus(bean, props, "create-was-variables", "comp1", "OK");
            fail("only the temporary statuses may be written");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Validation tooling attempted to write: OK"));
        }
    }

    /**
     * Runs ok (the cell holds what it checks), then ok again with the cell unreadable, then fail (a
     * value differs or the object is missing), and checks the status each leaves for the task.
     */
    private static void expect(AntHarness ant, String task, String ok, String fail) throws IOException {
        ant.run(ok);
        assertEquals(ant.output, "TEMP_OK", status(ant, task));
        // The cell text is kept so it can be written back before the fail run; otherwise that run
        // would meet the unreadable cell too and report unknown, not fail.
        String cell = ant.read("config/cell.xml");
        write(ant, "not a cell");
        ant.run(ok);
        assertEquals(ant.output, "TEMP_UNKNOWN", status(ant, task));
        write(ant, cell);
        ant.run(fail);
        assertEquals(ant.output, "TEMP_FAIL", status(ant, task));
    }

    /** expect on a profile with the security objects, for a snippet with %s taking the good and the bad value. */
    private static void expectSecurity(String run, String good, String bad) throws Exception {
        // Each call builds a fresh harness and fixture, so consecutive calls in one test start
        // from the same cell and registry.
        String task = run.contains(SEC_RM) ? "post-uninstall-basic-config" : "post-basic-config";
        expect(security(new AntHarness()), task, String.format(run, good), String.format(run, bad));
    }

    /** The seed's Security with the values and objects the security checks look for. */
    private static AntHarness security(AntHarness ant) throws Exception {
        Document cell = ant.cell();
        // Adds the properties and sets the values the good runs expect, each on a seed object
        // found by id: gp, lp, op and cp as v1, the LDAP host, filter and base DN, realm1, the
        // registry class, the domain example.com, the SSL configuration a1 and the Tai
        // interceptor.
        add(cell, "Security_4", "properties", obj("Property", "name", "gp", "value", "v1"));
        set(cell, "LDAPUserRegistry_602", "baseDN", "o=example");
        add(cell, "LDAPUserRegistry_602", "properties", obj("Property", "name", "lp", "value", "v1"));
        set(cell, "EndPoint_605", "host", "ldap.example.com");
        set(cell, "LDAPSearchFilter_606", "userFilter", "(uid=%v)");
        set(cell, "LocalOSUserRegistry_601", "realm", "realm1");
        add(cell, "LocalOSUserRegistry_601", "properties", obj("Property", "name", "op", "value", "v1"));
        set(cell, "CustomUserRegistry_603", "customRegistryClassName", "com.example.Registry");
        add(cell, "CustomUserRegistry_603", "properties", obj("Property", "name", "cp", "value", "v1"));
        add(cell, "Security_4", "repertoire", SSL_CONFIG);
        set(cell, "SingleSignon_608", "domainName", "example.com");
        add(cell, "TrustAssociation_609", "interceptors", obj("TAInterceptor", "interceptorClassName", "com.example.Tai"));
        // Written back because the tasks read the file, not this DOM.
        return save(ant, cell);
    }

    /** The seed's server1 JVM with a system property. */
    private static AntHarness jvm(AntHarness ant) throws Exception {
        Document cell = ant.cell();
        add(cell, "JavaVirtualMachine_5117", "systemProperties", obj("Property", "name", "jp", "value", "v1"));
        return save(ant, cell);
    }

    /** The status the saved registry holds for the task of comp1. */
    private static String status(AntHarness ant, String task) throws IOException {
        // Matches the first entry with this task name anywhere in the registry, capturing a status
        // of capitals and underscores; null when no entry matches.
        Matcher m = Pattern.compile("name=\"" + task + "\" status=\"([A-Z_]*)\"").matcher(ant.read("config/registry.xml"));
        return m.find() ? m.group(1) : null;
    }

    /** Puts xml (children in the cell file's format) into the profile's cell, under the object with the id. */
    private static AntHarness insert(AntHarness ant, String id, String xml) throws IOException {
        String cell = ant.read("config/cell.xml");
        // Finds the id, then the next '>', which ends that object's opening tag, so xml becomes
        // its first children.
        int at = cell.indexOf('>', cell.indexOf(" id=\"" + id + "\"")) + 1;
        write(ant, cell.substring(0, at) + xml + cell.substring(at));
        return ant;
    }

    private static AntHarness save(AntHarness ant, Document cell) throws Exception {
        // A default Transformer serializes the edited DOM over the profile's cell.xml.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(cell),
                new StreamResult(new File(ant.profile, "config/cell.xml")));
        return ant;
    }

    private static Element byId(Document cell, String id, String path) throws Exception {
        // Finds the object with this id anywhere in the cell, then follows path from it; an empty
        // path returns the object itself, and no match gives null.
        return (Element) XPathFactory.newInstance().newXPath().evaluate("//object[@id='" + id + "']" + path, cell, XPathConstants.NODE);
    }

    /** Puts objects (xml in the cell file's format) into the named list of the object with the id. */
    private static void add(Document cell, String id, String list, String objects) throws Exception {
        // Wrapping in <x> lets several sibling objects parse as one document.
        Element parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<x>" + objects + "</x>"))).getDocumentElement();
        Element target = byId(cell, id, "/list[@name='" + list + "']");
        for (Node n = parsed.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Nodes from another document must be imported before they can be appended; true
            // copies their whole subtree.
            target.appendChild(cell.importNode(n, true));
        }
    }

    /** Sets a String attribute of the object with the id, adding it where the object lacks it. */
    private static void set(Document cell, String id, String name, String value) throws Exception {
        Element attr = byId(cell, id, "/attr[@name='" + name + "']");
        // The attribute is missing, so a String attr is made and placed as the object's first
        // child.
        if (attr == null) {
            attr = cell.createElement("attr");
            attr.setAttribute("name", name);
            attr.setAttribute("type", "String");
            Element object = byId(cell, id, "");
            object.insertBefore(attr, object.getFirstChild());
        }
        attr.setTextContent(value);
    }

    private static void write(AntHarness ant, String cell) throws IOException {
        Files.writeString(new File(ant.profile, "config/cell.xml").toPath(), cell);
    }

    /** An object: name, value pairs (true/false Boolean, digits Integer, else String), then nested xml. */
    private static String obj(String type, String... parts) {
        // Arguments are built before the call runs, so nested objects get lower ids than their
        // parent: in SSL_CONFIG the Property gets 900, the CryptoHardwareToken 901,
        // SecureSocketLayer 902 and SSLConfig 903.
        StringBuilder sb = new StringBuilder("<object type=\"" + type + "\" id=\"" + type + "_" + (ids++) + "\">");
        for (int i = 0; i < parts.length; i++) {
            // A part starting with < is nested XML, appended as is and not paired with a value.
            if (parts[i].startsWith("<")) {
                sb.append(parts[i]);
            } else {
                // Otherwise the part is a name and the next part its value, so i skips past the
                // value: clientAuthentication with false gives a Boolean attr, securityLevel with
                // HIGH a String one.
                String v = parts[++i];
                String t = v.matches("true|false") ? "Boolean" : v.matches("\\d+") ? "Integer" : "String";
                sb.append("<attr name=\"" + parts[i - 1] + "\" type=\"" + t + "\">" + v + "</attr>");
            }
        }
        return sb.append("</object>").toString();
    }

    private static String list(String name, String... objects) {
        // Objects are joined with nothing between them, in the given order.
        return "<list name=\"" + name + "\">" + String.join("", objects) + "</list>";
    }

    private static String child(String name, String object) {
        return "<child name=\"" + name + "\">" + object + "</child>";
    }
}
