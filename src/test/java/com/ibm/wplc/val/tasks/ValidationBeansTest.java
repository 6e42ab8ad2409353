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
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Test;

/** The validation beans, run from Ant, and the status each writes into the saved component registry. */
public class ValidationBeansTest {
    private static final String COMP = " componentName='comp1' wasuser='u' waspassword='p'";
    private static final String SCOPE = " cell='cell1' node='node1' server='server1'" + COMP;
    private static final String SEC = " cell='cell1' task='post-basic-config'" + COMP;
    private static final String SEC_RM = " cell='cell1' task='post-uninstall-basic-config'" + COMP;
    private static int ids = 900;

    /** The security objects the seed lacks, put under the seed's Security for the security checks. */
    private static final String SECURITY = list("properties", obj("Property", "name", "gp", "value", "v1"))
            + list("userRegistries",
                    obj("LDAPUserRegistry", "baseDN", "o=example", list("properties", obj("Property", "name", "lp", "value", "v1")),
                            list("hosts", obj("EndPoint", "host", "ldap.example.com", "port", "389")),
                            child("searchFilter", obj("LDAPSearchFilter", "userFilter", "(uid=%v)"))),
                    obj("LocalOSUserRegistry", "realm", "realm1", list("properties", obj("Property", "name", "op", "value", "v1"))),
                    obj("CustomUserRegistry", "customRegistryClassName", "com.example.Registry",
                            list("properties", obj("Property", "name", "cp", "value", "v1"))))
            + list("repertoire", obj("SSLConfig", "alias", "a1", child("setting", obj("SecureSocketLayer",
                    "keyFileName", "k.jks", "keyFilePassword", "kp", "keyFileFormat", "JKS", "trustFileName", "t.jks",
                    "trustFilePassword", "tp", "trustFileFormat", "JKS", "clientAuthentication", "false",
                    "securityLevel", "HIGH", "enableCryptoHardwareSupport", "true",
                    list("properties", obj("Property", "name", "sp", "value", "v1")),
                    child("cryptoHardware", obj("CryptoHardwareToken", "tokenType", "PKCS11", "libraryFile", "tok.so", "password", "pw"))))))
            + list("authMechanisms", obj("LTPA", "timeout", "120",
                    child("singleSignon", obj("SingleSignon", "requiresSSL", "false", "domainName", "example.com", "enabled", "true")),
                    child("trustAssociation", obj("TrustAssociation", "enabled", "false",
                            list("interceptors", obj("TAInterceptor", "interceptorClassName", "com.example.Tai"))))));

    private static final String JVM = list("processDefinitions", obj("JavaProcessDef", list("jvmEntries",
            obj("JavaVirtualMachine", list("systemProperties", obj("Property", "name", "jp", "value", "v1"))))));

    @Test
    public void variableEntry() throws Exception {
        expect(new AntHarness(), "create-was-variables", "<ValidateVariableEntry cell='cell1' name='WAS_CELL_NAME' value='cell1'" + COMP + "/>",
                "<ValidateVariableEntry cell='cell1' name='WAS_CELL_NAME' value='cell2'" + COMP + "/>");
    }

    @Test
    public void variableRemove() throws Exception {
        expect(new AntHarness(), "remove-was-variables", "<ValidateVariableRemove cell='cell1' name='GONE'" + COMP + "/>",
                "<ValidateVariableRemove cell='cell1' name='WAS_CELL_NAME'" + COMP + "/>");
    }

    @Test
    public void jdbcProvider() throws Exception {
        String run = "<ValidateJDBCProvider cell='cell1' jdbcprovidername='Derby JDBC Provider'" + COMP + "><attribute name='providerType' value='%s'/></ValidateJDBCProvider>";
        expect(new AntHarness(), "create-jdbc-provider", String.format(run, "Derby JDBC Provider"), String.format(run, "DB2"));
    }

    @Test
    public void jdbcProviderRemove() throws Exception {
        AntHarness ant = new AntHarness();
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
        expect(insert(new AntHarness(), "Server_22", JVM), "create-jvm-custom-properties", String.format(run, "v1"), String.format(run, "v2"));
    }

    @Test
    public void jvmCustomPropertyRemove() throws Exception {
        String run = "<ValidateJVMCustomPropertyRemove name='%s'" + SCOPE + "/>";
        expect(insert(new AntHarness(), "Server_22", JVM), "remove-jvm-custom-properties", String.format(run, "gone"), String.format(run, "jp"));
    }

    @Test
    public void globalSecurityCustomProperty() throws Exception {
        expectSecurity("<ValidateGlobalSecurityCustomPropertyCreate name='gp' value='%s'" + SEC + "/>", "v1", "v2");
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
        expectSecurity("<ValidateSSLRepertoireCreate alias='a1' keyFileName='k.jks' keyFilePassword='kp' keyFileFormat='JKS'"
                + " trustFileName='t.jks' trustFilePassword='tp' trustFileFormat='JKS' clientAuthentication='false'"
                + " securityLevel='%s' enableCryptoHardwareSupport='true'" + SEC + "/>", "HIGH", "LOW");
        expectSecurity("<ValidateSSLRepertoireRemove alias='%s'" + SEC_RM + "/>", "gone", "a1");
    }

    @Test
    public void trustAssociationInterceptor() throws Exception {
        expectSecurity("<ValidateTrustAssociationInterceptorCreate interceptorClassName='%s'" + SEC + "/>", "com.example.Tai", "com.example.Other");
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
    }

    @Test
    public void modifyLDAPSecurity() throws Exception {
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
    }

    @Test
    public void virtualHost() throws Exception {
        AntHarness ant = new AntHarness();
        String run = "<ValidateVirtualHost cell='cell1' name='%s' wasuser='u' waspassword='p'/><echo message='verified=${virtualHostVerified}'/>";
        assertTrue(ant.output, ant.run(String.format(run, "default_host")).contains("verified=true"));
        assertTrue(ant.output, ant.run(String.format(run, "other_host")).contains("verified=${virtualHostVerified}"));
        write(ant, "not a cell");
        try {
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
        System.setProperty("standin.profile", ant.profile.getAbsolutePath());
        ValidateVariableEntry bean = new ValidateVariableEntry();
        Project project = new Project();
        bean.setProject(project);
        BeanProperties props = new BeanProperties();
        String[] before = { "OK", "FAIL", "UNKNOWN", "TEMP_OK", "TEMP_FAIL", "TEMP_UNKNOWN" };
        String[][] after = { { "OK", "TEMP_OK", "TEMP_OK", "TEMP_OK", "TEMP_FAIL", "TEMP_UNKNOWN" },
                { "TEMP_FAIL", "TEMP_FAIL", "TEMP_FAIL", "TEMP_FAIL", "TEMP_FAIL", "TEMP_FAIL" },
                { "TEMP_UNKNOWN", "TEMP_UNKNOWN", "TEMP_UNKNOWN", "TEMP_UNKNOWN", "TEMP_FAIL", "TEMP_UNKNOWN" } };
        String[] written = { "TEMP_OK", "TEMP_FAIL", "TEMP_UNKNOWN" };
        File registry = new File(ant.profile, "config/registry.xml");
        for (int w = 0; w < written.length; w++) {
            for (int b = 0; b < before.length; b++) {
                Files.writeString(registry.toPath(), ant.read("config/registry.xml")
                        .replaceAll("(name=\"create-was-variables\" status=\")[A-Z_]*", "$1" + before[b]));
                StatusWriter.writeStatus(bean, props, "create-was-variables", "comp1", written[w]);
                assertEquals(written[w] + " over " + before[b], after[w][b], status(ant, "create-was-variables"));
            }
        }
        assertNull(project.getProperty("status"));
        props.setProperty("status", "given");
        StatusWriter.writeStatus(bean, props, "create-was-variables", "comp1", "TEMP_OK");
        assertEquals("TEMP_OK", project.getProperty("status"));
        try {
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
        String cell = ant.read("config/cell.xml");
        write(ant, "not a cell");
        ant.run(ok);
        assertEquals(ant.output, "TEMP_UNKNOWN", status(ant, task));
        write(ant, cell);
        ant.run(fail);
        assertEquals(ant.output, "TEMP_FAIL", status(ant, task));
    }

    /** expect on a profile with the security objects, for a snippet with %s taking the good and the bad value. */
    private static void expectSecurity(String run, String good, String bad) throws IOException {
        String task = run.contains(SEC_RM) ? "post-uninstall-basic-config" : "post-basic-config";
        expect(insert(new AntHarness(), "Security_4", SECURITY), task, String.format(run, good), String.format(run, bad));
    }

    /** The status the saved registry holds for the task of comp1. */
    private static String status(AntHarness ant, String task) throws IOException {
        Matcher m = Pattern.compile("name=\"" + task + "\" status=\"([A-Z_]*)\"").matcher(ant.read("config/registry.xml"));
        return m.find() ? m.group(1) : null;
    }

    /** Puts xml (children in the cell file's format) into the profile's cell, under the object with the id. */
    private static AntHarness insert(AntHarness ant, String id, String xml) throws IOException {
        String cell = ant.read("config/cell.xml");
        int at = cell.indexOf('>', cell.indexOf(" id=\"" + id + "\"")) + 1;
        write(ant, cell.substring(0, at) + xml + cell.substring(at));
        return ant;
    }

    private static void write(AntHarness ant, String cell) throws IOException {
        Files.writeString(new File(ant.profile, "config/cell.xml").toPath(), cell);
    }

    /** An object: name, value pairs (true/false Boolean, digits Integer, else String), then nested xml. */
    private static String obj(String type, String... parts) {
        StringBuilder sb = new StringBuilder("<object type=\"" + type + "\" id=\"" + type + "_" + (ids++) + "\">");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("<")) {
                sb.append(parts[i]);
            } else {
                String v = parts[++i];
                String t = v.matches("true|false") ? "Boolean" : v.matches("\\d+") ? "Integer" : "String";
                sb.append("<attr name=\"" + parts[i - 1] + "\" type=\"" + t + "\">" + v + "</attr>");
            }
        }
        return sb.append("</object>").toString();
    }

    private static String list(String name, String... objects) {
        return "<list name=\"" + name + "\">" + String.join("", objects) + "</list>";
    }

    private static String child(String name, String object) {
        return "<child name=\"" + name + "\">" + object + "</child>";
    }
}
