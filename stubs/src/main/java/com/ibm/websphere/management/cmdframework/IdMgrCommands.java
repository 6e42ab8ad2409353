/* Stand-in for the application server's admin commands: one table of the commands the tasks run, carried out on the identity manager's configuration (<profile>/config/cells/<cell>/wim/config/wimconfig.xml), its file repository's users and groups (fileRegistry.xml beside it) and the cell's admin roles (<profile>/config/cells/<cell>/admin-authz.xml). Not the product's code. */
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.SessionFiles;
import standin.StandInProfile;

/**
 * Each command is a row: its name, the parameters it can't run without, and what it does. A
 * command run in a config session changes the session's copy of the files (standin.SessionFiles),
 * which ConfigService.save writes and discard drops; without a session the change is written at
 * once. A failure (a missing parameter, something to add that exists, something to change that
 * does not) is thrown as a CommandException and becomes the command's unsuccessful result.
 *
 * The configuration file holds elements in the namespace WIM_NS (prefix "config"): under the root
 * configurationProvider, supportedEntityTypes (name, defaultParent; rdnProperties), repositories
 * (id, xsi:type; baseEntries name/nameInRepository; for LDAP ldapServerConfiguration/ldapServers
 * with connections host/port, ldapEntityTypes with rdnAttributes, objectClasses, searchBases,
 * groupConfiguration/memberAttributes), propertyExtensionRepository, and realmConfiguration
 * (defaultRealm) with realms (name; participatingBaseEntries name).
 *
 * The file repository's registry (wim/config/fileRegistry.xml, started when first needed) holds
 * PersonAccount and Group elements, each with its uniqueName and attributes, a group with its member
 * elements; admin-authz.xml holds role elements with the group ids mapped to them. Commands that
 * belong to the server (table set-up, the security wizard, migration) check their parameters and
 * add a line to <profile>/logs/admin-commands.log.
 */
final class IdMgrCommands {
    static final String WIM_NS = "urn:wim-config";
    static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    /** A command's row in the table. */
    static final class Spec {
        final String[] required;
        final Handler handler;

        Spec(String[] required, Handler handler) {
            this.required = required;
            this.handler = handler;
        }
    }

    interface Handler {
        Object run(Ctx c) throws Exception;
    }

    private static final Map<String, Spec> TABLE = new HashMap<>();

    private static void cmd(String name, String required, Handler handler) {
        TABLE.put(name, new Spec(required.isEmpty() ? new String[0] : required.split(","), handler));
    }

    static Spec spec(String name) throws CommandNotFoundException {
        Spec s = TABLE.get(name);
        if (s == null) {
            throw new CommandNotFoundException("No admin command " + name + " in the stand-in's table.");
        }
        return s;
    }

    static Object run(String name, Spec spec, Map<String, Object> params, Session session) throws Exception {
        for (String p : spec.required) {
            Object v = params.get(p);
            if (v == null || v.toString().isEmpty() || v instanceof Object[] && ((Object[]) v).length == 0) {
                throw new CommandException("The command " + name + " needs the parameter " + p + ".");
            }
        }
        Ctx c = new Ctx(name, params, session);
        Object result = spec.handler.run(c);
        c.flush();
        return result;
    }

    // ------------------------------------------------------------------ the table

    static {
        // realms
        cmd("listIdMgrRealms", "", c -> {
            Vector<String> names = new Vector<>();
            for (Element r : kids(c.realmConfig(), "realms")) {
                names.add(r.getAttribute("name"));
            }
            return names;
        });
        cmd("getIdMgrDefaultRealm", "", c -> c.realmConfig().getAttribute("defaultRealm"));
        cmd("createIdMgrRealm", "name", c -> {
            if (find(c.realmConfig(), "realms", "name", c.p("name")) != null) {
                throw new CommandException("Realm " + c.p("name") + " already exists.");
            }
            Element realm = c.add(c.realmConfig(), "realms");
            c.setAttrs(realm, "name", "securityUse", "delimiter");
            mapping(c.add(realm, "uniqueUserIdMapping"), "uniqueName");
            mapping(c.add(realm, "userSecurityNameMapping"), "principalName");
            return c.p("name");
        });
        cmd("updateIdMgrRealm", "name", c -> {
            c.setAttrs(c.realm(c.p("name")), "securityUse", "delimiter");
            return c.p("name");
        });
        cmd("deleteIdMgrRealm", "name", c -> {
            if (c.p("name").equals(c.realmConfig().getAttribute("defaultRealm"))) {
                throw new CommandException("Realm " + c.p("name") + " is the default realm and cannot be deleted.");
            }
            c.remove(c.realm(c.p("name")));
            return c.p("name");
        });
        cmd("renameIdMgrRealm", "name,newName", c -> {
            Element realm = c.realm(c.p("name"));
            if (find(c.realmConfig(), "realms", "name", c.p("newName")) != null) {
                throw new CommandException("Realm " + c.p("newName") + " already exists.");
            }
            realm.setAttribute("name", c.p("newName"));
            if (c.p("name").equals(c.realmConfig().getAttribute("defaultRealm"))) {
                c.realmConfig().setAttribute("defaultRealm", c.p("newName"));
            }
            c.changed(realm);
            return c.p("newName");
        });
        cmd("setIdMgrDefaultRealm", "name", c -> {
            c.realm(c.p("name"));
            c.realmConfig().setAttribute("defaultRealm", c.p("name"));
            c.changed(c.realmConfig());
            return c.p("name");
        });
        cmd("listIdMgrRealmBaseEntries", "name", c -> {
            Vector<String> names = new Vector<>();
            for (Element e : kids(c.realm(c.p("name")), "participatingBaseEntries")) {
                names.add(e.getAttribute("name"));
            }
            return names;
        });
        cmd("addIdMgrRealmBaseEntry", "name,baseEntry", c -> {
            Element realm = c.realm(c.p("name"));
            if (find(realm, "participatingBaseEntries", "name", c.p("baseEntry")) != null) {
                throw new CommandException("Base entry " + c.p("baseEntry") + " is already in realm " + c.p("name") + ".");
            }
            c.add(realm, "participatingBaseEntries").setAttribute("name", c.p("baseEntry"));
            return c.p("baseEntry");
        });
        cmd("deleteIdMgrRealmBaseEntry", "name,baseEntry", c -> {
            c.remove(c.need(c.realm(c.p("name")), "participatingBaseEntries", "name", c.p("baseEntry")));
            return c.p("baseEntry");
        });

        // repositories and their base entries
        cmd("listIdMgrRepositories", "", c -> {
            HashMap<String, HashMap<String, String>> repos = new LinkedHashMap<>();
            for (Element r : kids(c.wim(), "repositories")) {
                HashMap<String, String> info = new LinkedHashMap<>();
                info.put("repositoryType", repositoryType(r));
                for (Element s : kids(first(r, "ldapServerConfiguration"), "ldapServers")) {
                    for (Element conn : kids(s, "connections")) {
                        info.putIfAbsent("host", conn.getAttribute("host"));
                    }
                }
                repos.put(r.getAttribute("id"), info);
            }
            return repos;
        });
        cmd("deleteIdMgrRepository", "id", c -> {
            c.remove(c.repo(c.p("id")));
            return c.p("id");
        });
        cmd("listIdMgrRepositoryBaseEntries", "id", c -> {
            HashMap<String, String> entries = new LinkedHashMap<>();
            for (Element e : kids(c.repo(c.p("id")), "baseEntries")) {
                entries.put(e.getAttribute("name"), e.getAttribute("nameInRepository"));
            }
            return entries;
        });
        cmd("addIdMgrRepositoryBaseEntry", "id,name", c -> {
            Element repo = c.repo(c.p("id"));
            if (find(repo, "baseEntries", "name", c.p("name")) != null) {
                throw new CommandException("Base entry " + c.p("name") + " already exists in repository " + c.p("id") + ".");
            }
            Element e = c.add(repo, "baseEntries");
            e.setAttribute("name", c.p("name"));
            e.setAttribute("nameInRepository", c.p("nameInRepository") != null ? c.p("nameInRepository") : c.p("name"));
            return c.p("name");
        });
        cmd("updateIdMgrRepositoryBaseEntry", "id,name", c -> {
            c.setAttrs(c.need(c.repo(c.p("id")), "baseEntries", "name", c.p("name")), "nameInRepository");
            return c.p("name");
        });
        cmd("deleteIdMgrRepositoryBaseEntry", "id,name", c -> {
            c.remove(c.need(c.repo(c.p("id")), "baseEntries", "name", c.p("name")));
            return c.p("name");
        });

        // LDAP repositories and servers
        cmd("createIdMgrLDAPRepository", "id,ldapServerType", c -> {
            Element repo = c.newRepository("LdapRepositoryType");
            c.setAttrs(repo, (String[]) null);
            c.add(repo, "ldapServerConfiguration");
            c.add(repo, "attributeConfiguration");
            return c.p("id");
        });
        cmd("updateIdMgrLDAPRepository", "id", c -> {
            c.setAttrs(c.ldapRepo(c.p("id")), (String[]) null);
            return c.p("id");
        });
        cmd("listIdMgrLDAPServers", "id", c -> {
            Vector<String> hosts = new Vector<>();
            for (Element s : kids(c.serverConfig(c.p("id")), "ldapServers")) {
                Element conn = first(s, "connections");
                if (conn != null) {
                    hosts.add(conn.getAttribute("host"));
                }
            }
            return hosts;
        });
        cmd("addIdMgrLDAPServer", "id,host", c -> {
            Element config = c.serverConfig(c.p("id"));
            if (c.ldapServer(config, c.p("host")) != null) {
                throw new CommandException("LDAP server " + c.p("host") + " already exists in repository " + c.p("id") + ".");
            }
            Element server = c.add(config, "ldapServers");
            c.setAttrs(server, "-id", "-host", "-port");
            Element conn = c.add(server, "connections");
            conn.setAttribute("host", c.p("host"));
            conn.setAttribute("port", c.p("port") != null ? c.p("port") : "389");
            return c.p("host");
        });
        cmd("updateIdMgrLDAPServer", "id,host", c -> {
            Element server = c.ldapServer(c.serverConfig(c.p("id")), c.p("host"));
            if (server == null) {
                throw new CommandException("LDAP server " + c.p("host") + " not found in repository " + c.p("id") + ".");
            }
            c.setAttrs(server, "-id", "-host", "-port");
            if (c.p("port") != null) {
                first(server, "connections").setAttribute("port", c.p("port"));
            }
            return c.p("host");
        });

        // LDAP entity types, their RDN attributes, group member attributes
        cmd("addIdMgrLDAPEntityType", "id,name", c -> {
            Element repo = c.ldapRepo(c.p("id"));
            if (find(repo, "ldapEntityTypes", "name", c.p("name")) != null) {
                throw new CommandException("Entity type " + c.p("name") + " already exists in repository " + c.p("id") + ".");
            }
            c.entityType(c.add(repo, "ldapEntityTypes"));
            return c.p("name");
        });
        cmd("updateIdMgrLDAPEntityType", "id,name", c -> {
            c.entityType(c.need(c.ldapRepo(c.p("id")), "ldapEntityTypes", "name", c.p("name")));
            return c.p("name");
        });
        cmd("deleteIdMgrLDAPEntityType", "id,name", c -> {
            c.remove(c.need(c.ldapRepo(c.p("id")), "ldapEntityTypes", "name", c.p("name")));
            return c.p("name");
        });
        cmd("addIdMgrLDAPEntityTypeRDNAttr", "id,entityTypeName,name", c -> {
            Element type = c.need(c.ldapRepo(c.p("id")), "ldapEntityTypes", "name", c.p("entityTypeName"));
            if (find(type, "rdnAttributes", "name", c.p("name")) != null) {
                throw new CommandException("RDN attribute " + c.p("name") + " already exists for " + c.p("entityTypeName") + ".");
            }
            c.setAttrs(c.add(type, "rdnAttributes"), "name", "objectClass");
            return c.p("name");
        });
        cmd("deleteIdMgrLDAPEntityTypeRDNAttr", "id,entityTypeName,name", c -> {
            Element type = c.need(c.ldapRepo(c.p("id")), "ldapEntityTypes", "name", c.p("entityTypeName"));
            c.remove(c.need(type, "rdnAttributes", "name", c.p("name")));
            return c.p("name");
        });
        cmd("getIdMgrLDAPGroupMemberAttrs", "id", c -> {
            ArrayList<HashMap<String, String>> attrs = new ArrayList<>();
            for (Element m : kids(first(c.ldapRepo(c.p("id")), "groupConfiguration"), "memberAttributes")) {
                HashMap<String, String> map = new LinkedHashMap<>();
                for (int i = 0; i < m.getAttributes().getLength(); i++) {
                    Node a = m.getAttributes().item(i);
                    map.put(a.getNodeName(), a.getNodeValue());
                }
                attrs.add(map);
            }
            return attrs;
        });
        cmd("addIdMgrLDAPGroupMemberAttr", "id,name", c -> {
            Element repo = c.ldapRepo(c.p("id"));
            Element groups = first(repo, "groupConfiguration");
            if (groups == null) {
                groups = c.add(repo, "groupConfiguration");
            } else if (find(groups, "memberAttributes", "name", c.p("name")) != null) {
                throw new CommandException("Group member attribute " + c.p("name") + " already exists in repository " + c.p("id") + ".");
            }
            c.setAttrs(c.add(groups, "memberAttributes"), "name", "objectClass", "scope", "dummyMember");
            return c.p("name");
        });
        cmd("updateIdMgrLDAPGroupMemberAttr", "id,name", c -> {
            Element groups = first(c.ldapRepo(c.p("id")), "groupConfiguration");
            Element member = c.need(groups == null ? c.ldapRepo(c.p("id")) : groups, "memberAttributes", "name", c.p("name"));
            c.setAttrs(member, "objectClass", "scope", "dummyMember");
            return c.p("name");
        });
        cmd("deleteIdMgrLDAPGroupMemberAttr", "id,name", c -> {
            Element groups = first(c.ldapRepo(c.p("id")), "groupConfiguration");
            c.remove(c.need(groups == null ? c.ldapRepo(c.p("id")) : groups, "memberAttributes", "name", c.p("name")));
            return c.p("name");
        });

        // database and property extension repositories, supported entity types
        cmd("createIdMgrDBRepository", "id,dataSourceName,databaseType,dbURL", c -> {
            c.setAttrs(c.newRepository("DatabaseRepositoryType"), (String[]) null);
            return c.p("id");
        });
        cmd("updateIdMgrDBRepository", "id", c -> {
            Element repo = c.repo(c.p("id"));
            if (!"DB".equals(repositoryType(repo))) {
                throw new CommandException("Repository " + c.p("id") + " is not a database repository.");
            }
            c.setAttrs(repo, (String[]) null);
            return c.p("id");
        });
        cmd("setIdMgrPropertyExtensionRepository", "dataSourceName,databaseType,dbURL", c -> {
            Element old = first(c.wim(), "propertyExtensionRepository");
            if (old != null) {
                c.remove(old);
            }
            c.setAttrs(c.add(c.wim(), "propertyExtensionRepository"), (String[]) null);
            return c.p("dataSourceName");
        });
        cmd("updateIdMgrSupportedEntityType", "name", c -> {
            Element type = c.need(c.wim(), "supportedEntityTypes", "name", c.p("name"));
            c.setAttrs(type, "defaultParent");
            if (c.p("rdnProperties") != null) {
                for (Element old : kids(type, "rdnProperties")) {
                    c.remove(old);
                }
                for (String rdn : c.list("rdnProperties")) {
                    c.add(type, "rdnProperties").setTextContent(rdn);
                }
            }
            return c.p("name");
        });

        // table set-up belongs to the server: checked and recorded, no database is made
        cmd("setupIdMgrDBTables", "schemaLocation,databaseType,dbURL", Ctx::record);
        cmd("setupIdMgrPropertyExtensionRepositoryTables", "schemaLocation,databaseType,dbURL", Ctx::record);

        // users and groups, kept in the file repository's registry (wim/config/fileRegistry.xml)
        cmd("createUser", "uid,password,cn,sn", c -> {
            String uniqueName = "uid=" + c.p("uid") + "," + c.parent("PersonAccount");
            if (find(c.registry(), "PersonAccount", "uniqueName", uniqueName) != null) {
                throw new CommandException("User " + uniqueName + " already exists.");
            }
            Element user = c.add(c.registry(), "PersonAccount");
            user.setAttribute("uniqueName", uniqueName);
            c.setAttrs(user, "-parent");
            c.setPassword(user);
            return uniqueName;
        });
        cmd("updateUser", "uniqueName", c -> {
            Element user = c.need(c.registry(), "PersonAccount", "uniqueName", c.p("uniqueName"));
            c.setAttrs(user, "-uniqueName");
            c.setPassword(user);
            return c.p("uniqueName");
        });
        cmd("searchUsers", "", c -> c.search("PersonAccount"));
        cmd("createGroup", "cn", c -> {
            String uniqueName = "cn=" + c.p("cn") + "," + c.parent("Group");
            if (find(c.registry(), "Group", "uniqueName", uniqueName) != null) {
                throw new CommandException("Group " + uniqueName + " already exists.");
            }
            Element group = c.add(c.registry(), "Group");
            group.setAttribute("uniqueName", uniqueName);
            c.setAttrs(group, "cn", "description");
            String member = c.p("memberUniqueName");
            if (member != null && !member.isEmpty()) {
                if (find(c.registry(), "PersonAccount", "uniqueName", member) == null
                        && find(c.registry(), "Group", "uniqueName", member) == null) {
                    throw new CommandException("Member " + member + " was not found.");
                }
                c.add(group, "member").setAttribute("uniqueName", member);
            }
            return uniqueName;
        });
        cmd("searchGroups", "", c -> c.search("Group"));
        cmd("getMembersOfGroup", "uniqueName", c -> {
            ArrayList<String> members = new ArrayList<>();
            for (Element m : kids(c.need(c.registry(), "Group", "uniqueName", c.p("uniqueName")), "member")) {
                members.add(m.getAttribute("uniqueName"));
            }
            return members;
        });

        // admin roles, kept in the cell's admin-authz.xml
        cmd("mapGroupsToAdminRole", "roleName,groupids", c -> {
            Element authz = c.doc("admin-authz.xml", "authorizations").getDocumentElement();
            Element role = find(authz, "role", "name", c.p("roleName"));
            if (role == null) {
                role = c.add(authz, "role");
                role.setAttribute("name", c.p("roleName"));
            }
            Object ids = c.params.get("groupids");
            ArrayList<String> mapped = new ArrayList<>();
            for (Object id : ids instanceof Object[] ? (Object[]) ids : ids.toString().split("[,;]")) {
                Element group = find(role, "group", "id", id.toString());
                if (group == null) {
                    group = c.add(role, "group");
                    group.setAttribute("id", id.toString());
                }
                c.setAttrs(group, "authorizationGroup");
                mapped.add(id.toString());
            }
            return mapped;
        });

        // the security wizard and the migration of the former member manager belong to the server:
        // checked and recorded
        cmd("applyWizardSettings", "userRegistryType,adminName", Ctx::record);
        cmd("migrateWMMConfig", "wmmConfigPath", c -> c.recordWithFile("wmmConfigPath"));
        cmd("migrateWMMDB", "wmmDBURL", Ctx::record);
        cmd("migrateWMMUR", "wmmurFile", c -> c.recordWithFile("wmmurFile"));
        cmd("updateWMMReference", "reposType", Ctx::record);
    }

    // ------------------------------------------------------------------ the files

    /** What one command run works on: its parameters and the files as its session sees them. */
    static final class Ctx {
        final String name;
        final Map<String, Object> params;
        final Session session;
        /** The files this run has read, by their path under the cell directory, and those it changed. */
        private final Map<String, Document> docs = new LinkedHashMap<>();
        private final Set<Document> changed = new HashSet<>();

        Ctx(String name, Map<String, Object> params, Session session) {
            this.name = name;
            this.params = params;
            this.session = session;
        }

        /** A parameter as a string, null when not given. */
        String p(String param) {
            Object v = params.get(param);
            return v == null ? null : v.toString();
        }

        /** A list parameter: its values separated by ";". */
        List<String> list(String param) {
            List<String> out = new ArrayList<>();
            if (p(param) != null) {
                for (String v : p(param).split(";")) {
                    if (!v.trim().isEmpty()) {
                        out.add(v.trim());
                    }
                }
            }
            return out;
        }

        /** The root of wimconfig.xml. */
        Element wim() throws Exception {
            return doc("wim/config/wimconfig.xml", null).getDocumentElement();
        }

        /**
         * A file under the cell directory as this run's session sees it; one that does not exist
         * is started with the root element newRoot, or is an error when newRoot is null.
         */
        Document doc(String path, String newRoot) throws Exception {
            Document doc = docs.get(path);
            if (doc == null) {
                File file = new File(cellDir(), path);
                byte[] content = SessionFiles.read(session, file);
                if (content == null && newRoot == null) {
                    throw new CommandException("The file " + file + " does not exist.");
                }
                doc = content != null ? parse(content) : parse(("<" + newRoot + "/>").getBytes(StandardCharsets.UTF_8));
                docs.put(path, doc);
            }
            return doc;
        }

        void changed(Node n) {
            changed.add(n.getOwnerDocument());
        }

        void flush() throws Exception {
            for (Map.Entry<String, Document> d : docs.entrySet()) {
                if (changed.contains(d.getValue())) {
                    SessionFiles.write(session, new File(cellDir(), d.getKey()), serialize(d.getValue()));
                }
            }
        }

        Element realmConfig() throws Exception {
            Element rc = first(wim(), "realmConfiguration");
            return rc != null ? rc : add(wim(), "realmConfiguration");
        }

        Element realm(String realm) throws Exception {
            return need(realmConfig(), "realms", "name", realm);
        }

        Element repo(String id) throws Exception {
            return need(wim(), "repositories", "id", id);
        }

        Element ldapRepo(String id) throws Exception {
            Element repo = repo(id);
            if (!"LDAP".equals(repositoryType(repo))) {
                throw new CommandException("Repository " + id + " is not an LDAP repository.");
            }
            return repo;
        }

        Element serverConfig(String id) throws Exception {
            Element repo = ldapRepo(id);
            Element config = first(repo, "ldapServerConfiguration");
            return config != null ? config : add(repo, "ldapServerConfiguration");
        }

        Element ldapServer(Element serverConfig, String host) {
            for (Element s : kids(serverConfig, "ldapServers")) {
                if (find(s, "connections", "host", host) != null) {
                    return s;
                }
            }
            return null;
        }

        Element newRepository(String type) throws Exception {
            if (find(wim(), "repositories", "id", p("id")) != null) {
                throw new CommandException("Repository " + p("id") + " already exists.");
            }
            Element repo = add(wim(), "repositories");
            repo.setAttributeNS(XSI_NS, "xsi:type", "config:" + type);
            return repo;
        }

        /** Sets an entity type's filter and replaces the lists given. */
        void entityType(Element type) {
            setAttrs(type, "name", "searchFilter");
            for (String list : new String[] {"objectClasses", "objectClassesForCreate", "searchBases"}) {
                if (p(list) != null) {
                    for (Element old : kids(type, list)) {
                        remove(old);
                    }
                    for (String v : list(list)) {
                        add(type, list).setTextContent(v);
                    }
                }
            }
        }

        /**
         * Sets the given parameters (those not empty) as attributes: the named ones, or (names null
         * or all starting with "-") every parameter but those named with a "-".
         */
        void setAttrs(Element e, String... names) {
            List<String> skip = new ArrayList<>();
            List<String> only = new ArrayList<>();
            for (String n : names == null ? new String[0] : names) {
                (n.startsWith("-") ? skip : only).add(n.replaceFirst("^-", ""));
            }
            for (Map.Entry<String, Object> p : params.entrySet()) {
                boolean wanted = only.isEmpty() ? !skip.contains(p.getKey()) : only.contains(p.getKey());
                if (wanted && p.getValue() != null && !p.getValue().toString().isEmpty()) {
                    e.setAttribute(p.getKey(), p.getValue().toString());
                    changed(e);
                }
            }
        }

        Element need(Element parent, String child, String attr, String value) throws CommandException {
            Element e = find(parent, child, attr, value);
            if (e == null) {
                throw new CommandException(child + " " + value + " was not found.");
            }
            return e;
        }

        /** A new child, put after the last child of the same name. */
        Element add(Element parent, String child) {
            String prefix = parent.getPrefix();
            Element e = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), prefix == null ? child : prefix + ":" + child);
            List<Element> same = kids(parent, child);
            Node after = same.isEmpty() ? null : same.get(same.size() - 1).getNextSibling();
            if (same.isEmpty()) {
                parent.appendChild(e);
            } else {
                parent.insertBefore(e, after);
            }
            changed(e);
            return e;
        }

        void remove(Element e) {
            changed(e);
            e.getParentNode().removeChild(e);
        }

        /** The registry of the file repository: its users (PersonAccount) and groups (Group, with member). */
        Element registry() throws Exception {
            return doc("wim/config/fileRegistry.xml", "fileRegistry").getDocumentElement();
        }

        /** The parent given, else the default parent of the entity type. */
        String parent(String entityType) throws Exception {
            if (p("parent") != null && !p("parent").isEmpty()) {
                return p("parent");
            }
            return need(wim(), "supportedEntityTypes", "name", entityType).getAttribute("defaultParent");
        }

        /** Keeps a digest of the password given (not the password), checked against confirmPassword. */
        void setPassword(Element user) throws Exception {
            user.removeAttribute("confirmPassword");
            if (p("password") == null || p("password").isEmpty()) {
                return;
            }
            if (p("confirmPassword") != null && !p("confirmPassword").isEmpty() && !p("confirmPassword").equals(p("password"))) {
                throw new CommandException("The password and confirmPassword do not match.");
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(p("password").getBytes(StandardCharsets.UTF_8));
            user.setAttribute("password", "{SHA-256}" + Base64.getEncoder().encodeToString(digest));
        }

        /**
         * The unique names of the entities of a type whose attributes match every search parameter
         * given (case ignored, "*" any text), at most countLimit of them when it is given.
         */
        ArrayList<String> search(String type) throws Exception {
            int limit = p("countLimit") == null || p("countLimit").isEmpty() ? 0 : Integer.parseInt(p("countLimit"));
            ArrayList<String> found = new ArrayList<>();
            for (Element e : kids(registry(), type)) {
                boolean matches = true;
                for (Map.Entry<String, Object> p : params.entrySet()) {
                    String pattern = p.getValue() == null ? "" : p.getValue().toString();
                    if (!pattern.isEmpty() && !p.getKey().equals("countLimit") && !p.getKey().equals("timeLimit")) {
                        String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
                        matches &= Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(e.getAttribute(p.getKey())).matches();
                    }
                }
                if (matches && (limit == 0 || found.size() < limit)) {
                    found.add(e.getAttribute("uniqueName"));
                }
            }
            return found;
        }

        /** Records the command after checking that the file its parameter names exists. */
        Object recordWithFile(String param) throws Exception {
            if (!new File(p(param)).isFile()) {
                throw new CommandException("The file " + p(param) + " given as " + param + " does not exist.");
            }
            return record();
        }

        /** Checks the parameters and records in <profile>/logs/admin-commands.log that the command ran. */
        Object record() throws IOException {
            StringBuilder line = new StringBuilder(name);
            for (Map.Entry<String, Object> p : params.entrySet()) {
                String key = p.getKey().toLowerCase();
                boolean secret = key.contains("password") || key.contains("pwd");
                line.append(' ').append(p.getKey()).append('=').append(secret ? "***" : p.getValue());
            }
            File log = new File(StandInProfile.dir(), "logs/admin-commands.log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return name + " ran";
        }
    }

    /** <profile>/config/cells/<cell>, the cell named in the configuration service stand-in. */
    static File cellDir() throws Exception {
        ConfigService cs = ConfigServiceFactory.createConfigService(true, null);
        ObjectName[] cells = cs.resolve(null, "Cell=");
        if (cells.length == 0) {
            throw new CommandException("The stand-in cell has no Cell.");
        }
        return new File(StandInProfile.dir(), "config/cells/" + cs.getAttribute(null, cells[0], "name"));
    }

    static String repositoryType(Element repo) {
        String type = repo.getAttributeNS(XSI_NS, "type").replaceFirst("^.*:", "");
        switch (type) {
            case "FileRepositoryType":
                return "File";
            case "LdapRepositoryType":
                return "LDAP";
            case "DatabaseRepositoryType":
                return "DB";
            default:
                return type;
        }
    }

    static List<Element> kids(Element parent, String child) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && child.equals(n.getLocalName())) {
                out.add((Element) n);
            }
        }
        return out;
    }

    /** A realm's mapping of one property for input and output. */
    static void mapping(Element e, String property) {
        e.setAttribute("propertyForInput", property);
        e.setAttribute("propertyForOutput", property);
    }

    static Element first(Element parent, String child) {
        List<Element> l = kids(parent, child);
        return l.isEmpty() ? null : l.get(0);
    }

    static Element find(Element parent, String child, String attr, String value) {
        for (Element e : kids(parent, child)) {
            if (e.getAttribute(attr).equals(value)) {
                return e;
            }
        }
        return null;
    }

    static Document parse(byte[] content) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(content));
        doc.setXmlStandalone(true);
        dropBlankText(doc.getDocumentElement());
        return doc;
    }

    private static void dropBlankText(Node n) {
        for (Node c = n.getFirstChild(); c != null;) {
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getTextContent().trim().isEmpty()) {
                n.removeChild(c);
            } else {
                dropBlankText(c);
            }
            c = next;
        }
    }

    static byte[] serialize(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    private IdMgrCommands() {
    }
}
