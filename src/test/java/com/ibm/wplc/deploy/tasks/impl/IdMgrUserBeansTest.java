/*
 * Runs the user, group, admin role mapping, migration and generic admin command tasks through an
 * AntHarness and checks one of three files. Users and groups are read from the file registry, role
 * maps from admin-authz.xml, and tasks that only record their call from the admin command log.
 * Realm name, credentials and attr come from IdMgrRealmBeansTest. Within one test the steps run in
 * order on one harness, since group, search and role tasks need the user and group created first.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static com.ibm.wplc.deploy.tasks.impl.IdMgrRealmBeansTest.REALM;
import static com.ibm.wplc.deploy.tasks.impl.IdMgrRealmBeansTest.USER;
import static com.ibm.wplc.deploy.tasks.impl.IdMgrRealmBeansTest.attr;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The user, group, admin role, migration and generic command beans, run through the admin command
 * stand-in; users and groups are kept in the file repository's registry beside wimconfig.xml.
 */
public class IdMgrUserBeansTest {
    /**
     * Users and groups created by the tasks are saved here, beside WIM.
     */
    static final String REGISTRY = "config/cells/cell1/wim/config/fileRegistry.xml";
    /**
     * Tasks that only record their call write a line here, with password values shown as ***.
     */
    static final String LOG = "logs/admin-commands.log";
    /**
     * uid plus the realm's base entry o=REALM; UserCreate saves alice under this uniqueName.
     */
    static final String ALICE_DN = "uid=alice,o=" + REALM;
    static final String ADMINS_DN = "cn=admins,o=" + REALM;
    static final String ALICE = "<UserCreate uid='alice' password='pw1'" + USER + ">" + attr("cn", "Alice") + attr("sn", "Smith")
            + "</UserCreate>";
    /**
     * Group with alice as its only member, so it must run after ALICE.
     */
    static final String ADMINS = "<UserGroupCreate cn='admins'" + USER + ">" + attr("memberUniqueName", ALICE_DN)
            + "</UserGroupCreate>";

    @Test
    public void userCreateIsFoundByTheNextRun() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(ALICE);
        String registry = ant.read(REGISTRY);
        assertTrue(registry, registry.contains("uniqueName=\"" + ALICE_DN + "\"") && registry.contains("sn=\"Smith\""));
        // The password must not appear as plain text in the registry.
        assertFalse(registry, registry.contains("pw1"));
        ant.expectFailure(ALICE, "User alice already exists in the WIM Repository System");
        // A user without the cn and sn attributes that ALICE carries is not created.
        ant.expectFailure("<UserCreate uid='bob' password='pw'" + USER + "/>", "User bob could not be created.");
    }

    @Test
    public void userUpdate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(ALICE + "<UserUpdate uniqueName='" + ALICE_DN + "'" + USER + ">" + attr("sn", "Jones") + "</UserUpdate>");
        assertTrue(ant.read(REGISTRY), ant.read(REGISTRY).contains("sn=\"Jones\""));
    }

    @Test
    public void userGroupCreate() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(ALICE + ADMINS);
        assertTrue(ant.read(REGISTRY), ant.read(REGISTRY).matches("(?s).*<Group cn=\"admins\" uniqueName=\"" + ADMINS_DN + "\">\\s*"
                + "<member uniqueName=\"" + ALICE_DN + "\"/>.*"));
        ant.expectFailure(ADMINS, "Group admins already exists in the WIM Repository System");
    }

    @Test
    public void userGroupSearch() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(ALICE + ADMINS);
        // The pattern adm* matches admins; the found names go into property searchGroupList,
        // echoed for the check.
        String out = ant.run("<UserGroupSearch" + USER + ">" + attr("cn", "adm*") + "</UserGroupSearch>"
                + "<echo message='found: ${searchGroupList}'/>");
        assertTrue(out, out.contains("found: " + ADMINS_DN));
    }

    @Test
    public void userGroupMembersSearch() throws Exception {
        AntHarness ant = new AntHarness();
        String out = ant.run(ALICE + ADMINS + "<UserGroupMembersSearch uniqueName='" + ADMINS_DN + "'" + USER + "/>"
                + "<echo message='members: ${groupMemberList}'/>");
        assertTrue(out, out.contains("members: " + ALICE_DN));
    }

    @Test
    public void userGroupMapToAdminRoleMapsTheGroupsFound() throws Exception {
        AntHarness ant = new AntHarness();
        // groupids is comma separated; nogroup is not in the registry, so it is reported while
        // admins is still mapped, with authorizationGroup as an attribute of the group element.
        String out = ant.run(ALICE + ADMINS + "<UserGroupMapToAdminRole roleName='administrator' groupids='admins,nogroup'" + USER
                + ">" + attr("authorizationGroup", "cell") + "</UserGroupMapToAdminRole>");
        assertTrue(out, out.contains("Group nogroup was not found in the WIM Repository System"));
        String authz = ant.read("config/cells/cell1/admin-authz.xml");
        assertTrue(authz, authz.matches("(?s).*<role name=\"administrator\">\\s*<group authorizationGroup=\"cell\" id=\"admins\"/>\\s*</role>.*"));
    }

    @Test
    public void validateUserExists() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run(ALICE);
        // Each run sets userExists, so the second run reports false for a DN not in the registry.
        String out = ant.run("<ValidateUserExists cn='" + ALICE_DN + "'" + USER + "/><echo message='exists: ${userExists}'/>");
        assertTrue(out, out.contains("exists: true"));
        out = ant.run("<ValidateUserExists cn='uid=nobody,o=" + REALM + "'" + USER + "/><echo message='exists: ${userExists}'/>");
        assertTrue(out, out.contains("exists: false"));
    }

    @Test
    public void applyWizardSettingsIsRecorded() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ApplyWizardSettings secureApps='true' secureLocalResources='false' userRegistryType='WIMUserRegistry'"
                + " adminName='wasadmin' adminPassword='secret'" + USER + "/>");
        assertTrue(ant.read(LOG), ant.read(LOG).contains("applyWizardSettings secureApps=true secureLocalResources=false"
                + " userRegistryType=WIMUserRegistry adminName=wasadmin adminPassword=***"));
    }

    @Test
    public void migrateWMMConfigChecksItsFile() throws Exception {
        AntHarness ant = new AntHarness();
        // The migration needs its config file to exist: here it is written under the profile
        // first, and a missing path fails.
        File config = new File(ant.profile, "wmm.xml");
        Files.writeString(config.toPath(), "<wmm/>");
        ant.run("<MigrateWMMConfig wmmConfigPath='" + config + "'" + USER + "/>");
        assertTrue(ant.read(LOG), ant.read(LOG).contains("migrateWMMConfig wmmConfigPath=" + config));
        ant.expectFailure("<MigrateWMMConfig wmmConfigPath='" + ant.profile + "/none.xml'" + USER + "/>", "Create WIM Security Repository fail.");
    }

    @Test
    public void migrateWMMDB() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<MigrateWMMDB wmmDBURL='jdbc:derby:wmmDB' wmmDBAdminId='db2admin' wmmDBAdminPassword='pw'" + USER + "/>");
        // matches must cover the whole log, so it has to start with this command; other parameters
        // may lie between it and the URL.
        assertTrue(ant.read(LOG), ant.read(LOG).matches("(?s)migrateWMMDB .*wmmDBURL=jdbc:derby:wmmDB.*"));
    }

    @Test
    public void migrateWMMUR() throws Exception {
        AntHarness ant = new AntHarness();
        File ur = new File(ant.profile, "wmmur.xml");
        Files.writeString(ur.toPath(), "<wmmur/>");
        ant.run("<MigrateWMMUR wmmurFile='" + ur + "' uniqueUserIdProperty='uid'" + USER + "/>");
        assertTrue(ant.read(LOG), ant.read(LOG).matches("(?s)migrateWMMUR .*wmmurFile=" + ur + ".*"));
    }

    @Test
    public void updateWMMReferencePassesReposTypeAsANumber() throws Exception {
        AntHarness ant = new AntHarness();
        // reposType as a nested attribute is logged as a number, while as a task attribute it is
        // refused.
        ant.run("<UpdateWMMReference" + USER + ">" + attr("reposType", "2") + "</UpdateWMMReference>");
        assertTrue(ant.read(LOG), ant.read(LOG).contains("updateWMMReference reposType=2"));
        ant.expectFailure("<UpdateWMMReference reposType='1'" + USER + "/>", "doesn't support the 'repostype' attribute");
    }

    @Test
    public void executeAdminCommandRunsTheCommandsItIsGiven() throws Exception {
        AntHarness ant = new AntHarness();
        // Each command reads a typemap under config/was naming its parameter types; both are
        // written before the run.
        Files.writeString(new File(ant.profile, "config/was/createIdMgrRealm.typemap").toPath(), "name=string\ndelimiter=string\n");
        Files.writeString(new File(ant.profile, "config/was/setIdMgrDefaultRealm.typemap").toPath(), "name=string\n");
        ant.run("<ExecuteAdminCommand cmd='createIdMgrRealm'" + USER + ">" + attr("name", "r3") + attr("delimiter", "!")
                + "</ExecuteAdminCommand><ExecuteAdminCommand cmd='setIdMgrDefaultRealm'" + USER + ">" + attr("name", "r3")
                + "</ExecuteAdminCommand>");
        String wim = ant.read(IdMgrRealmBeansTest.WIM);
        assertTrue(wim, wim.contains("defaultRealm=\"r3\"") && wim.contains("<config:realms delimiter=\"!\" name=\"r3\">"));
        // A command name with no typemap fails with this message.
        ant.expectFailure("<ExecuteAdminCommand cmd='noSuchCommand'" + USER + "/>", "No admin command noSuchCommand");
    }
}
