/*
 * Drives the realm, base entry, repository, LDAP entity type and database setting tasks through an
 * AntHarness. Each test passes task XML to run or expectFailure, then reads the saved
 * wimconfig.xml back as plain text. The static helpers are shared by all tests: attr builds the
 * nested attribute element that most tasks take, and assertSaved and assertNotSaved check
 * substrings of WIM. Within one test the harness keeps its state across calls, so a later run sees
 * what an earlier one saved. IdMgrUserBeansTest reuses REALM, USER, WIM and attr.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import org.junit.Test;

/**
 * The realm, repository, base entry and LDAP setting beans, run through the admin command
 * stand-in on the seed's wimconfig.xml (one realm over one file repository).
 */
public class IdMgrRealmBeansTest {
    /**
     * Path given to AntHarness.read; every saved-state check in this class reads this one file.
     */
    static final String WIM = "config/cells/cell1/wim/config/wimconfig.xml";
    /**
     * Credential attributes with a leading space, so the string can follow any other attribute
     * directly; every task element here carries them.
     */
    static final String USER = " wasuser='u' waspassword='p'";
    /**
     * Realm already held by the seeded configuration; its base entry is o= plus this name, as
     * realmBaseEntryQuery expects. Tasks run without a realm name, such as RealmUpdate, act on it.
     */
    static final String REALM = "defaultWIMFileBasedRealm";
    /**
     * Id of the seeded file repository, which holds the base entry o=REALM; the base entry and
     * repository delete tests target it.
     */
    static final String FILE_REPO = "InternalFileRepository";
    /**
     * Smallest LDAP repository creation, run first by every test that needs repository ldap1 to
     * exist.
     */
    static final String LDAP = "<FederatedRepositoryLdapCreate id='ldap1' ldapServerType='IDS'" + USER + "/>";
    /**
     * Cell, node and server attributes, again with a leading space, for the tasks that look up
     * admin users on that scope.
     */
    static final String SCOPE = " cell='cell1' node='node1' server='server1'";

    /**
     * Values go between single quotes with no escaping, so a value must not itself hold a single
     * quote; attr("delimiter", "@") gives <attribute name='delimiter' value='@'/>.
     */
    static String attr(String name, String value) {
        return "<attribute name='" + name + "' value='" + value + "'/>";
    }

    /**
     * Reads WIM once and fails on the first missing part, printing the whole file so the failure
     * shows what was saved. Parts are plain substrings, so attributes inside a part must be in
     * exactly the saved order.
     */
    static void assertSaved(AntHarness ant, String... parts) throws Exception {
        String wim = ant.read(WIM);
        for (String part : parts) {
            assertTrue(part + " in\n" + wim, wim.contains(part));
        }
    }

    /**
     * A short part such as a bare attribute name fails the check if it appears anywhere, including
     * inside an unrelated element.
     */
    static void assertNotSaved(AntHarness ant, String part) throws Exception {
        assertFalse(part, ant.read(WIM).contains(part));
    }

    @Test
    public void realmCreate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<RealmCreate name='r2' addBaseEntry='o=r2'" + USER + ">" + attr("delimiter", "@") + "</RealmCreate>");
        // With (?s) the .* spans newlines; the regex checks that the new realm's first children
        // come in this order: the two mapping elements, then the base entry from addBaseEntry.
        assertTrue(ant.read(WIM), ant.read(WIM).matches("(?s).*<config:realms delimiter=\"@\" name=\"r2\">\\s*"
                + "<config:uniqueUserIdMapping [^>]*/>\\s*<config:userSecurityNameMapping [^>]*/>\\s*"
                + "<config:participatingBaseEntries name=\"o=r2\"/>.*"));
        // Same harness, so r2 from the run above exists and a plain second create must fail.
        ant.expectFailure("<RealmCreate name='r2'" + USER + "/>", "Realm r2 already exists");
        // With ignoreDuplicateIDs the same duplicate create succeeds instead of failing.
        ant.run("<RealmCreate name='r2' ignoreDuplicateIDs='true'" + USER + "/>");
        // An empty name is refused; the message quotes both a null and an empty form.
        ant.expectFailure("<RealmCreate name=''" + USER + "/>", "Realm names 'null' and '' are not valid.");
    }

    @Test
    public void realmDelete() throws Exception {
        AntHarness ant = new AntHarness();
        // Both tasks go in one run and execute in order, so the delete finds the realm just
        // created.
        ant.run("<RealmCreate name='r2'" + USER + "/><RealmDelete name='r2'" + USER + "/>");
        // Checking the quoted attribute rather than a bare r2 keeps other text from matching.
        assertNotSaved(ant, "name=\"r2\"");
    }

    @Test
    public void realmRenameTakesTheDefaultRealmWithoutAName() throws Exception {
        AntHarness ant = new AntHarness();
        // With no name the task renames the default realm, so both the defaultRealm pointer and
        // the realm's own name must become main.
        ant.run("<RealmRename newName='main'" + USER + "/>");
        assertSaved(ant, "defaultRealm=\"main\"", "name=\"main\"");
    }

    @Test
    public void realmSetDefault() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<RealmCreate name='r2'" + USER + "/><RealmSetDefault name='r2'" + USER + "/>");
        assertSaved(ant, "defaultRealm=\"r2\"");
    }

    @Test
    public void realmUpdate() throws Exception {
        AntHarness ant = new AntHarness();
        // No name attribute, so the delimiter lands on REALM, the seeded default realm.
        ant.run("<RealmUpdate" + USER + ">" + attr("delimiter", "#") + "</RealmUpdate>");
        assertSaved(ant, "<config:realms delimiter=\"#\" name=\"" + REALM + "\">");
    }

    @Test
    public void realmBaseEntryQuery() throws Exception {
        // run returns the build output, which is where the query reports the entries it found.
        String out = new AntHarness().run("<RealmBaseEntryQuery name='" + REALM + "'" + USER + "/>");
        assertTrue(out, out.contains("Base entries for realm " + REALM + ": [o=" + REALM + "]"));
    }

    @Test
    public void realmBaseEntryDeleteRefusesAnEntryHoldingAnAdmin() throws Exception {
        AntHarness ant = new AntHarness();
        // r2's only base entry o=other holds no admin user, so deleting it succeeds and the entry
        // is gone from the file.
        ant.run("<RealmCreate name='r2' addBaseEntry='o=other'" + USER + "/>"
                + "<RealmBaseEntryDelete name='r2' deleteBaseEntry='o=other'" + SCOPE + USER + "/>");
        assertNotSaved(ant, "o=other");
        // No name here, so the entry o=REALM of the default realm is targeted; the admin user
        // lives under it, so the delete is refused.
        ant.expectFailure("<RealmBaseEntryDelete deleteBaseEntry='o=" + REALM + "'" + SCOPE + USER + "/>",
                "could not be deleted due to existing admin user(s)");
    }

    @Test
    public void realmValidateUser() throws Exception {
        // The first validation sets property isRealmValid, echoed right after it. The second
        // checks r2, whose only base entry is o=other, so the admin user under o=REALM is reported
        // as outside r2.
        String out = new AntHarness().run("<RealmValidateUser name='" + REALM + "'" + SCOPE + USER + "/>"
                + "<echo message='first: ${isRealmValid}'/>"
                + "<RealmCreate name='r2' addBaseEntry='o=other'" + USER + "/>"
                + "<RealmValidateUser name='r2'" + SCOPE + USER + "/>");
        assertTrue(out, out.contains("first: true"));
        assertTrue(out, out.contains(">uid=portaladmin,o=" + REALM + "< does not belong to realm >r2<"));
    }

    @Test
    public void baseEntryCreate() throws Exception {
        AntHarness ant = new AntHarness();
        // The same task text is run twice, so the second run reaches the duplicate check.
        String create = "<BaseEntryCreate id='" + FILE_REPO + "' name='o=extra'" + USER + ">" + attr("nameInRepository", "o=x")
                + "</BaseEntryCreate>";
        ant.run(create);
        assertSaved(ant, "<config:baseEntries name=\"o=extra\" nameInRepository=\"o=x\"/>");
        ant.expectFailure(create, "Base entryo=extra already exists");
    }

    @Test
    public void baseEntryUpdate() throws Exception {
        AntHarness ant = new AntHarness();
        // Updates the seeded base entry in place; only nameInRepository changes, as the saved
        // element shows.
        ant.run("<BaseEntryUpdate id='" + FILE_REPO + "' name='o=" + REALM + "'" + USER + ">" + attr("nameInRepository", "o=y")
                + "</BaseEntryUpdate>");
        assertSaved(ant, "<config:baseEntries name=\"o=" + REALM + "\" nameInRepository=\"o=y\"/>");
    }

    @Test
    public void baseEntryDelete() throws Exception {
        AntHarness ant = new AntHarness();
        // o=REALM is the only base entry of FILE_REPO, so after the delete no baseEntries element
        // is left at all.
        ant.run("<BaseEntryDelete id='" + FILE_REPO + "' name='o=" + REALM + "'" + USER + "/>");
        assertNotSaved(ant, "<config:baseEntries");
    }

    @Test
    public void federatedRepositoryCreateAddsTheLdapServer() throws Exception {
        AntHarness ant = new AntHarness();
        // Task attributes and nested attributes are spread over three levels when saved:
        // supportPaging goes on the repository, bindDN on ldapServers, and host and port on
        // connections.
        ant.run("<FederatedRepositoryCreate id='ldap1' ldapServerType='AD' host='ldap.example'" + USER + ">"
                + attr("port", "1389") + attr("bindDN", "cn=root") + attr("supportPaging", "true") + "</FederatedRepositoryCreate>");
        assertSaved(ant, "id=\"ldap1\" ldapServerType=\"AD\" supportPaging=\"true\" xsi:type=\"config:LdapRepositoryType\"",
                "<config:ldapServers bindDN=\"cn=root\">", "<config:connections host=\"ldap.example\" port=\"1389\"/>");
    }

    @Test
    public void federatedRepositoryDelete() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<FederatedRepositoryDelete id='" + FILE_REPO + "'" + USER + "/>");
        // Deleting the seeded file repository removes every occurrence of its id from the file.
        assertNotSaved(ant, FILE_REPO);
    }

    @Test
    public void federatedRepositoryCleanupKeepsTheDefaultRealm() throws Exception {
        AntHarness ant = new AntHarness();
        // Adds realm r2 and repository ldap1 before cleanup, so the checks show that cleanup
        // removes all repositories and r2 while REALM stays.
        ant.run("<RealmCreate name='r2'" + USER + "/>" + LDAP + "<FederatedRepositoryCleanup" + USER + "/>");
        assertNotSaved(ant, "<config:repositories");
        assertNotSaved(ant, "name=\"r2\"");
        assertSaved(ant, "name=\"" + REALM + "\"");
    }

    @Test
    public void federatedRepositoryLdapCreate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(LDAP);
        assertSaved(ant, "id=\"ldap1\" ldapServerType=\"IDS\" xsi:type=\"config:LdapRepositoryType\"");
        ant.expectFailure(LDAP, "Repository ldap1 already exists");
    }

    /** processParams: a boolean only as "true"/"false", an int parsed, DOMINO7 passed as DOMINO65. */
    @Test
    public void federatedRepositoryLdapUpdatePassesParametersByTheirRules() throws Exception {
        AntHarness ant = new AntHarness();
        // Beyond the rules above: TRUE is saved lower case, yes is not accepted as a boolean so
        // supportPaging is dropped, and an unknown parameter name is dropped without failing.
        ant.run(LDAP + "<FederatedRepositoryLdapUpdate id='ldap1'" + USER + ">" + attr("ldapServerType", "DOMINO7")
                + attr("supportSorting", "TRUE") + attr("supportPaging", "yes") + attr("searchTimeLimit", "120")
                + attr("unknownParameter", "x") + "</FederatedRepositoryLdapUpdate>");
        assertSaved(ant, "ldapServerType=\"DOMINO65\" searchTimeLimit=\"120\" supportSorting=\"true\"");
        assertNotSaved(ant, "supportPaging");
        assertNotSaved(ant, "unknownParameter");
        // A non-numeric int value fails with the message Integer.parseInt gives for "many".
        ant.expectFailure("<FederatedRepositoryLdapUpdate id='ldap1'" + USER + ">" + attr("searchCountLimit", "many")
                + "</FederatedRepositoryLdapUpdate>", "For input string: \"many\"");
    }

    @Test
    public void federatedRepositoryLdapServerCreate() throws Exception {
        AntHarness ant = new AntHarness();
        // Adds a second server h2 to ldap1; adding the same host again on the same repository is
        // refused.
        String create = "<FederatedRepositoryLdapServerCreate id='ldap1' host='h2'" + USER + ">" + attr("port", "636")
                + attr("sslEnabled", "true") + "</FederatedRepositoryLdapServerCreate>";
        ant.run(LDAP + create);
        assertSaved(ant, "<config:ldapServers sslEnabled=\"true\">", "<config:connections host=\"h2\" port=\"636\"/>");
        ant.expectFailure(create, "Server h2 already exists for LDAP repository ldap1");
    }

    @Test
    public void federatedRepositoryLdapServerUpdate() throws Exception {
        AntHarness ant = new AntHarness();
        // The update finds the server by repository id and host; port replaces the connection's
        // port while bindDN goes on the server element.
        ant.run(LDAP + "<FederatedRepositoryLdapServerCreate id='ldap1' host='h2'" + USER + "/>"
                + "<FederatedRepositoryLdapServerUpdate id='ldap1' host='h2'" + USER + ">" + attr("bindDN", "cn=admin")
                + attr("port", "1636") + "</FederatedRepositoryLdapServerUpdate>");
        assertSaved(ant, "<config:ldapServers bindDN=\"cn=admin\">", "<config:connections host=\"h2\" port=\"1636\"/>");
    }

    /**
     * Database repository creation, reused by the update test as its setup step.
     */
    static final String DB = "<FederatedRepositoryDbCreate id='db1' dataSourceName='jdbc/wimDS' databaseType='derby'"
            + " dbURL='jdbc:derby:wimDB'" + USER + ">" + attr("entityRetrievalLimit", "50") + "</FederatedRepositoryDbCreate>";

    @Test
    public void federatedRepositoryDbCreate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(DB);
        // The expected text lists the attributes in the order they are saved, which assertSaved
        // needs matched exactly.
        assertSaved(ant, "dataSourceName=\"jdbc/wimDS\" databaseType=\"derby\" dbURL=\"jdbc:derby:wimDB\""
                + " entityRetrievalLimit=\"50\" id=\"db1\" xsi:type=\"config:DatabaseRepositoryType\"");
    }

    @Test
    public void federatedRepositoryDbUpdate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(DB + "<FederatedRepositoryDbUpdate id='db1'" + USER + ">" + attr("dbURL", "jdbc:derby:other")
                + "</FederatedRepositoryDbUpdate>");
        assertSaved(ant, "dbURL=\"jdbc:derby:other\"");
    }

    @Test
    public void federatedRepositoryDbTablesCreateIsRecorded() throws Exception {
        AntHarness ant = new AntHarness();
        // Table setup leaves WIM alone and is only logged; the dbAdminPassword value appears
        // masked as ***.
        ant.run("<FederatedRepositoryDbTablesCreate schemaLocation='/schema' databaseType='derby' dbURL='jdbc:derby:wimDB'"
                + USER + ">" + attr("dbAdminPassword", "secret") + "</FederatedRepositoryDbTablesCreate>");
        assertTrue(ant.read("logs/admin-commands.log").contains(
                "setupIdMgrDBTables schemaLocation=/schema databaseType=derby dbURL=jdbc:derby:wimDB dbAdminPassword=***"));
    }

    /**
     * objectClasses is a semicolon-separated list, each item saved as its own element, while the
     * comma in searchBases stays because it belongs to the DN.
     */
    static final String PERSON = "<FederatedLdapEntityTypeCreate id='ldap1' name='PersonAccount'" + USER + ">"
            + attr("objectClasses", "inetOrgPerson;person") + attr("searchBases", "o=a,c=b") + "</FederatedLdapEntityTypeCreate>";

    @Test
    public void federatedLdapEntityTypeCreate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(LDAP + PERSON);
        assertTrue(ant.read(WIM), ant.read(WIM).matches("(?s).*<config:ldapEntityTypes name=\"PersonAccount\">\\s*"
                + "<config:objectClasses>inetOrgPerson</config:objectClasses>\\s*<config:objectClasses>person</config:objectClasses>\\s*"
                + "<config:searchBases>o=a,c=b</config:searchBases>.*"));
    }

    @Test
    public void federatedLdapEntityTypeUpdate() throws Exception {
        AntHarness ant = new AntHarness();
        // Giving objectClasses replaces the whole list, so inetOrgPerson is gone; searchBases is
        // not given, so o=a,c=b is kept.
        ant.run(LDAP + PERSON + "<FederatedLdapEntityTypeUpdate id='ldap1' name='PersonAccount'" + USER + ">"
                + attr("searchFilter", "(uid=*)") + attr("objectClasses", "account") + "</FederatedLdapEntityTypeUpdate>");
        assertSaved(ant, "<config:ldapEntityTypes name=\"PersonAccount\" searchFilter=\"(uid=*)\">",
                "<config:objectClasses>account</config:objectClasses>", "o=a,c=b");
        assertNotSaved(ant, "inetOrgPerson");
    }

    @Test
    public void federatedLdapEntityTypeDelete() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(LDAP + PERSON + "<FederatedLdapEntityTypeDelete id='ldap1' name='PersonAccount'" + USER + "/>");
        // Deleting the only entity type leaves no ldapEntityTypes element.
        assertNotSaved(ant, "ldapEntityTypes");
    }

    /**
     * RDN setup under PersonAccount, so it must run after LDAP and PERSON.
     */
    static final String RDN = "<FederatedLdapEntityTypeRdnCreate id='ldap1' entityTypeName='PersonAccount' name='uid'" + USER + ">"
            + attr("objectClass", "inetOrgPerson") + "</FederatedLdapEntityTypeRdnCreate>";

    @Test
    public void federatedLdapEntityTypeRdnCreate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(LDAP + PERSON + RDN);
        assertSaved(ant, "<config:rdnAttributes name=\"uid\" objectClass=\"inetOrgPerson\"/>");
    }

    @Test
    public void federatedLdapEntityTypeRdnDelete() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(LDAP + PERSON + RDN + "<FederatedLdapEntityTypeRdnDelete id='ldap1' entityTypeName='PersonAccount' name='uid'"
                + USER + "/>");
        assertNotSaved(ant, "rdnAttributes");
    }

    /**
     * The same task both adds and updates: the first call for a name creates the member attribute,
     * a later call with that name updates it.
     */
    static final String MEMBER = "<FederatedLdapGroupMemberAttrUpdate id='ldap1' name='member'" + USER + ">"
            + attr("objectClass", "groupOfNames") + attr("scope", "direct") + "</FederatedLdapGroupMemberAttrUpdate>";

    @Test
    public void federatedLdapGroupMemberAttrUpdateAddsThenUpdates() throws Exception {
        AntHarness ant = new AntHarness();
        // The second call sets only scope, so objectClass from the first call must survive.
        ant.run(LDAP + MEMBER + "<FederatedLdapGroupMemberAttrUpdate id='ldap1' name='member'" + USER + ">"
                + attr("scope", "nested") + "</FederatedLdapGroupMemberAttrUpdate>");
        assertSaved(ant, "<config:memberAttributes name=\"member\" objectClass=\"groupOfNames\" scope=\"nested\"/>");
        // The one run prints a created message for the first task and an updated message for the
        // second.
        assertTrue(ant.output, ant.output.contains("Group memeber member for repository ldap1 was created successfully."));
        assertTrue(ant.output, ant.output.contains("Group memeber member for repository ldap1 was updated successfully."));
    }

    @Test
    public void federatedLdapGroupMemberAttrDelete() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(LDAP + MEMBER + "<FederatedLdapGroupMemberAttrDelete id='ldap1' name='member'" + USER + "/>");
        assertNotSaved(ant, "memberAttributes");
    }

    @Test
    public void supportedEntityTypeUpdate() throws Exception {
        AntHarness ant = new AntHarness();
        // defaultParent is saved as an attribute and rdnProperties as a child element of
        // supportedEntityTypes.
        ant.run("<SupportedEntityTypeUpdate name='PersonAccount'" + USER + ">" + attr("defaultParent", "o=people")
                + attr("rdnProperties", "cn") + "</SupportedEntityTypeUpdate>");
        assertTrue(ant.read(WIM), ant.read(WIM).matches("(?s).*<config:supportedEntityTypes defaultParent=\"o=people\""
                + " name=\"PersonAccount\">\\s*<config:rdnProperties>cn</config:rdnProperties>\\s*</config:supportedEntityTypes>.*"));
    }

    @Test
    public void laRepositoryCreate() throws Exception {
        AntHarness ant = new AntHarness();
        // All task attributes are saved onto the propertyExtensionRepository element.
        ant.run("<LaRepositoryCreate dataSourceName='jdbc/laDS' databaseType='derby' dbURL='jdbc:derby:laDB'"
                + " entityRetrievalLimit='200'" + USER + "/>");
        assertSaved(ant, "<config:propertyExtensionRepository dataSourceName=\"jdbc/laDS\" databaseType=\"derby\""
                + " dbURL=\"jdbc:derby:laDB\" entityRetrievalLimit=\"200\"/>");
    }

    @Test
    public void laTablesCreateIsRecorded() throws Exception {
        AntHarness ant = new AntHarness();
        // Table setup is only logged, not saved into WIM.
        ant.run("<LaTablesCreate schemaLocation='/schema' databaseType='derby' dbURL='jdbc:derby:laDB'" + USER + "/>");
        assertTrue(ant.read("logs/admin-commands.log").contains("setupIdMgrPropertyExtensionRepositoryTables schemaLocation=/schema"));
    }
}
