/*
 * Runs cell-level configuration tasks from Ant on a copy of the seed cell and checks the saved
 * config/cell.xml as DOM. cell picks the Cell object. find and one look up objects by type and
 * attribute value, attr reads an attribute in whichever of its three forms it is saved, and
 * parentId names the owning object. Tests create, repeat, modify and remove, and check the printed
 * message when a repeat or a missing name stops a bean. Several also check that a create in a
 * scope absent from the seed stops the build.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.wplc.deploy.tasks.AntHarness;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The variable, JDBC, data source, auth, URL, library and virtual host beans, run from Ant on a copy of the seed cell. */
public class CellConfigBeansTest {
    private static final String USER = " wasuser='u' waspassword='p'";

    /** The saved cell (the Cell object of config/cell.xml; templates left out). */
    static Element cell(AntHarness ant) throws Exception {
        // item(0) is the first object element in document order, and searches start from it rather
        // than from the document root.
        Element root = ant.cell().getDocumentElement();
        return (Element) root.getElementsByTagName("object").item(0);
    }

    /** The objects of a type under scope whose attribute has the given value. */
    static List<Element> find(Element scope, String type, String attr, String value) {
        List<Element> out = new ArrayList<>();
        // getElementsByTagName reaches nested objects at any depth, so find on a data source also
        // finds its connection pool and resource properties. value.equals comes first because attr
        // returns null when the attribute is absent.
        NodeList all = scope.getElementsByTagName("object");
        for (int i = 0; i < all.getLength(); i++) {
            Element o = (Element) all.item(i);
            if (o.getAttribute("type").equals(type) && value.equals(attr(o, attr))) {
                out.add(o);
            }
        }
        return out;
    }

    static List<Element> saved(AntHarness ant, String type, String attr, String value) throws Exception {
        return find(cell(ant), type, attr, value);
    }

    /** The one saved object of a type whose attribute has the given value. */
    static Element one(AntHarness ant, String type, String attr, String value) throws Exception {
        List<Element> found = saved(ant, type, attr, value);
        // Requires exactly one match, so this fails both when a create made nothing and when a
        // repeat made a duplicate; the message names the lookup.
        assertEquals(type + " " + attr + "=" + value, 1, found.size());
        return found.get(0);
    }

    /** An attribute of a saved object: a scalar's text, a list's values joined by commas, a reference's id; else null. */
    static String attr(Element o, String name) {
        // Only direct children are searched, so an attribute of a nested object is never taken for
        // the object's own.
        for (Node n = o.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getAttribute("name"))) {
                Element e = (Element) n;
                if (e.getTagName().equals("ref")) {
                    return e.getAttribute("ref");
                }
                // A list attribute is joined with commas: classpath values /db/a.jar and /db/b.jar
                // read back as "/db/a.jar,/db/b.jar", so tests compare lists as one string.
                if (e.getTagName().equals("values")) {
                    List<String> values = new ArrayList<>();
                    NodeList vs = e.getElementsByTagName("value");
                    for (int i = 0; i < vs.getLength(); i++) {
                        values.add(vs.item(i).getTextContent());
                    }
                    return String.join(",", values);
                }
                return e.getTextContent();
            }
        }
        return null;
    }

    /** The id of the object holding a saved object. */
    static String parentId(Element o) {
        // Goes two steps up: the object's direct parent is the element that lists it within its
        // owner, so the grandparent is the owning object, which carries the id.
        return ((Element) o.getParentNode().getParentNode()).getAttribute("id");
    }

    @Test
    public void variableCreateAddsOrUpdatesAndRemoveDeletes() throws Exception {
        AntHarness ant = new AntHarness();
        // At node1 scope the variable lands in that node's map, VariableMap_18 in the seed cell.
        ant.run("<VariableCreate cell='cell1' node='node1' name='MY_HOME' value='/opt/my' description='Mine'" + USER + "/>");
        Element v = one(ant, "VariableSubstitutionEntry", "symbolicName", "MY_HOME");
        assertEquals("/opt/my", attr(v, "value"));
        assertEquals("Mine", attr(v, "description"));
        assertEquals("VariableMap_18", parentId(v));

        // A second create of the same name changes the value instead of adding an entry; one then
        // confirms a single entry holding the new value.
        String out = ant.run("<VariableCreate cell='cell1' node='node1' name='MY_HOME' value='/opt/new'" + USER + "/>");
        assertTrue(out, out.contains("Environment variable MY_HOME modify success."));
        assertEquals("/opt/new", attr(one(ant, "VariableSubstitutionEntry", "symbolicName", "MY_HOME"), "value"));

        ant.run("<VariableRemove cell='cell1' node='node1' name='MY_HOME'" + USER + "/>");
        assertEquals(0, saved(ant, "VariableSubstitutionEntry", "symbolicName", "MY_HOME").size());
        // node9 is not in the seed cell, so the create finds no scope and stops the build.
        ant.expectFailure("<VariableCreate cell='cell1' node='node9' name='X' value='1'" + USER + "/>", "Environment variable X create fail.");
    }

    @Test
    public void jdbcProviderCreateModifyAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        // The template fills in what the snippet leaves out, such as the Derby classpath, while
        // the attribute elements set description and xa.
        ant.run("<JDBCProviderCreate cell='cell1' jdbcprovidername='MyProvider' templatename='Derby JDBC Provider'" + USER + ">"
                + "<attribute name='description' value='Mine'/><attribute name='xa' value='true'/></JDBCProviderCreate>");
        Element p = one(ant, "JDBCProvider", "name", "MyProvider");
        assertEquals("Mine", attr(p, "description"));
        assertEquals("true", attr(p, "xa"));
        assertEquals("${DERBY_JDBC_DRIVER_PATH}/derby.jar", attr(p, "classpath"));
        // A repeated create only reports that the provider exists.
        String out = ant.run("<JDBCProviderCreate cell='cell1' jdbcprovidername='MyProvider'" + USER + "/>");
        assertTrue(out, out.contains("JDBCProvider MyProvider already exists."));

        // A comma-separated classpath value is saved as a list, which attr joins back into the
        // same string.
        ant.run("<JDBCProviderModify cell='cell1' jdbcprovidername='MyProvider'" + USER + "><attribute name='description' value='New'/>"
                + "<attribute name='classpath' value='/db/a.jar,/db/b.jar'/></JDBCProviderModify>");
        p = one(ant, "JDBCProvider", "name", "MyProvider");
        assertEquals("New", attr(p, "description"));
        assertEquals("/db/a.jar,/db/b.jar", attr(p, "classpath"));

        ant.run("<JDBCProviderRemove cell='cell1' jdbcprovidername='MyProvider'" + USER + "/>");
        assertEquals(0, saved(ant, "JDBCProvider", "name", "MyProvider").size());
        // The seed's Derby JDBC Provider holds data sources, so the remove refuses, and one then
        // confirms the provider is still there.
        out = ant.run("<JDBCProviderRemove cell='cell1' jdbcprovidername='Derby JDBC Provider'" + USER + "/>");
        assertTrue(out, out.contains("JDBCProvider Derby JDBC Provider contains DataSources and will not be deleted"));
        one(ant, "JDBCProvider", "name", "Derby JDBC Provider");
        // node9 does not exist; the scope is printed as Cell=cell1:Node=node9 and nothing is
        // removed.
        out = ant.run("<JDBCProviderRemove cell='cell1' node='node9' jdbcprovidername='Derby JDBC Provider'" + USER + "/>");
        assertTrue(out, out.contains("Scope not found with value: Cell=cell1:Node=node9 not found... exiting"));
        ant.expectFailure("<JDBCProviderCreate cell='cell1' node='node9' jdbcprovidername='P' templatename='Derby JDBC Provider'" + USER + "/>",
                "JDBCProvider P create fail.");
    }

    @Test
    public void dataSourceCreateModifyAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        String provider = " cell='cell1' jdbcprovidername='Derby JDBC Provider' datasourcename='MyDS'" + USER;
        // Created under the seed's Derby provider, JDBCProvider_12, with the template supplying
        // the Derby data store helper class.
        ant.run("<DataSourceCreate" + provider + " templatename='Derby JDBC Driver DataSource'/>");
        Element ds = one(ant, "DataSource", "name", "MyDS");
        assertEquals("JDBCProvider_12", parentId(ds));
        assertEquals("com.ibm.websphere.rsadapter.DerbyDataStoreHelper", attr(ds, "datasourceHelperClassname"));
        String out = ant.run("<DataSourceCreate" + provider + "/>");
        assertTrue(out, out.contains("DataSource MyDS already exists."));

        // Each nested element kind goes to a different place. Attribute elements set the data
        // source itself. customproperty becomes J2EEResourceProperty objects, and connectionpool
        // sets its ConnectionPool. The three relationalresourceadapter values together pick the
        // adapter the data source refers to.
        ant.run("<DataSourceModify" + provider + "><attribute name='jndiName' value='jdbc/my'/>"
                + "<attribute name='authDataAlias' value='cell1/defaultAuth'/>"
                + "<customproperty name='databaseName' value='/db/my'/><customproperty name='user' value='dbuser'/>"
                + "<connectionpool name='maxConnections' value='30'/><relationalresourceadapter name='j2cCell' value='cell1'/>"
                + "<relationalresourceadapter name='j2cNode' value='node1'/>"
                + "<relationalresourceadapter name='j2cName' value='Relational Resource Adapter'/></DataSourceModify>");
        ds = one(ant, "DataSource", "name", "MyDS");
        assertEquals("jdbc/my", attr(ds, "jndiName"));
        assertEquals("J2CResourceAdapter_21", attr(ds, "relationalResourceAdapter"));
        // The data source's pool is found by its purgePolicy of EntirePool, since find needs an
        // attribute value to match on.
        assertEquals("30", attr(find(ds, "ConnectionPool", "purgePolicy", "EntirePool").get(0), "maxConnections"));
        assertEquals("/db/my", attr(find(ds, "J2EEResourceProperty", "name", "databaseName").get(0), "value"));
        assertEquals("dbuser", attr(find(ds, "J2EEResourceProperty", "name", "user").get(0), "value"));

        // A data source of the same name under another provider (templates named by the database type) stays.
        String derby = " DbType='derby' useXA='false' DbDriverType='4'" + USER;
        // DbType, useXA and DbDriverType choose the templates in place of templatename; derby,
        // non-XA, type 4 gives the embedded connection pool data source class.
        ant.run("<JDBCProviderCreate cell='cell1' jdbcprovidername='Other'" + derby + "/>");
        ant.run("<DataSourceCreate cell='cell1' jdbcprovidername='Other' datasourcename='MyDS'" + derby + "/>");
        assertEquals("org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource",
                attr(one(ant, "JDBCProvider", "name", "Other"), "implementationClassName"));
        // The removed data source's auth alias goes into the jassAuthDataRemoveList property,
        // which the echo prints as ,cell1/defaultAuth,.
        out = ant.run("<DataSourceRemove" + provider + "/><echo message='removed aliases ${jassAuthDataRemoveList}'/>");
        assertTrue(out, out.contains("removed aliases ,cell1/defaultAuth,"));
        // Only the MyDS under the Derby provider was removed: the one left sits under Other, and
        // one also shows it is the only MyDS.
        assertEquals(one(ant, "JDBCProvider", "name", "Other").getAttribute("id"), parentId(one(ant, "DataSource", "name", "MyDS")));
        // With an unknown provider the remove stops with a message and MyDS stays.
        out = ant.run("<DataSourceRemove cell='cell1' jdbcprovidername='None' datasourcename='MyDS'" + USER + "/>");
        assertTrue(out, out.contains("JDBCProvider with name: None not found... exiting"));
        one(ant, "DataSource", "name", "MyDS");
        ant.expectFailure("<DataSourceCreate cell='cell1' jdbcprovidername='None' datasourcename='X'" + USER + "/>", "DataSource X create fail.");
    }

    @Test
    public void portalDataSourceKeepsTheDomainsThatUseIt() throws Exception {
        AntHarness ant = new AntHarness();
        String ds = " cell='cell1' jdbcprovidername='Derby JDBC Provider' datasourcename='wpdbDS'" + USER;
        // With isPortalDatasource, each portalDomain is recorded in the description between &&&
        // markers; the second create adds jcr to the same data source.
        ant.run("<DataSourceCreate" + ds + " isPortalDatasource='true' portalDomain='rel' templatename='Derby JDBC Driver DataSource'/>");
        ant.run("<DataSourceCreate" + ds + " isPortalDatasource='true' portalDomain='jcr'/>");
        assertTrue(attr(one(ant, "DataSource", "name", "wpdbDS"), "description").startsWith(
                "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &&&jcr,rel,&&& "));

        // Each remove drops its domain from the list, and the data source is deleted only when the
        // last domain goes.
        ant.run("<DataSourceRemove" + ds + " portalDomain='rel'/>");
        assertTrue(attr(one(ant, "DataSource", "name", "wpdbDS"), "description").contains("&&&jcr,&&&"));
        ant.run("<DataSourceRemove" + ds + " portalDomain='jcr'/>");
        assertEquals(0, saved(ant, "DataSource", "name", "wpdbDS").size());
    }

    @Test
    public void j2cAuthCreateModifyAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        // The alias is saved under the cell's Security object, Security_4.
        ant.run("<J2CAuthCreate cell='cell1' alias='cell1/dbAuth' user='dbuser' password='dbpw' description='DB'" + USER + "/>");
        Element a = one(ant, "JAASAuthData", "alias", "cell1/dbAuth");
        assertEquals("Security_4", parentId(a));
        assertEquals("dbuser", attr(a, "userId"));
        assertEquals("dbpw", attr(a, "password"));
        // A repeated create leaves the saved user as it was.
        String out = ant.run("<J2CAuthCreate cell='cell1' alias='cell1/dbAuth' user='other'" + USER + "/>");
        assertTrue(out, out.contains("JaasAuthData cell1/dbAuth already exists."));
        assertEquals("dbuser", attr(one(ant, "JAASAuthData", "alias", "cell1/dbAuth"), "userId"));

        ant.run("<J2CAuthModify cell='cell1' alias='cell1/dbAuth' user='dbadmin' password='new' description='Changed'" + USER + "/>");
        a = one(ant, "JAASAuthData", "alias", "cell1/dbAuth");
        assertEquals("dbadmin", attr(a, "userId"));
        assertEquals("new", attr(a, "password"));
        assertEquals("Changed", attr(a, "description"));
        // The run completes, so modifying a missing alias only prints a message.
        out = ant.run("<J2CAuthModify cell='cell1' alias='cell1/none'" + USER + "/>");
        assertTrue(out, out.contains("JaasAuthData cell1/none does not exists."));

        ant.run("<J2CAuthRemove cell='cell1' alias='cell1/dbAuth'" + USER + "/>");
        assertEquals(0, saved(ant, "JAASAuthData", "alias", "cell1/dbAuth").size());
        // A second remove also completes and reports the alias as already removed.
        out = ant.run("<J2CAuthRemove cell='cell1' alias='cell1/dbAuth'" + USER + "/>");
        assertTrue(out, out.contains("JAASAuthData cell1/dbAuth already removed."));
        // cell9 is not the seed's cell, so the create stops the build.
        ant.expectFailure("<J2CAuthCreate cell='cell9' alias='a'" + USER + "/>", "JaasAuthData a create fail.");
    }

    @Test
    public void cmpConnectionFactoryCreateAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        String ra = " cell='cell1' j2cresourceadaptorname='Relational Resource Adapter'" + USER;
        // The factory is named after the data source with _CF added. It sits under
        // J2CResourceAdapter_11, refers to DataSource_13, and gets BASIC_PASSWORD as its
        // mechanism.
        ant.run("<CMPConnectionFactoryCreate" + ra + " jdbcprovidername='Derby JDBC Provider' datasourcename='DefaultDatasource'"
                + " authDataAlias='cell1/defaultAuth'/>");
        Element cf = one(ant, "CMPConnectorFactory", "name", "DefaultDatasource_CF");
        assertEquals("J2CResourceAdapter_11", parentId(cf));
        assertEquals("DataSource_13", attr(cf, "cmpDatasource"));
        assertEquals("cell1/defaultAuth", attr(cf, "authDataAlias"));
        assertEquals("BASIC_PASSWORD", attr(cf, "authMechanismPreference"));
        // With no such data source nothing is created, which the absence of None_CF confirms.
        String out = ant.run("<CMPConnectionFactoryCreate" + ra + " jdbcprovidername='Derby JDBC Provider' datasourcename='None'/>");
        assertTrue(out, out.contains("DataSource None does not exist."));
        assertEquals(0, saved(ant, "CMPConnectorFactory", "name", "None_CF").size());

        // Naming an adapter that does not exist removes nothing, and the factory is still there.
        ant.run("<CMPConnectionFactoryRemove" + ra.replace("Relational Resource Adapter", "None") + " datasourcename='DefaultDatasource'/>");
        assertEquals(1, saved(ant, "CMPConnectorFactory", "name", "DefaultDatasource_CF").size());
        ant.run("<CMPConnectionFactoryRemove" + ra + " datasourcename='DefaultDatasource'/>");
        assertEquals(0, saved(ant, "CMPConnectorFactory", "name", "DefaultDatasource_CF").size());
        // A third remove finds nothing and says so.
        out = ant.run("<CMPConnectionFactoryRemove" + ra + " datasourcename='DefaultDatasource'/>");
        assertTrue(out, out.contains("CMP Connection Factory with name DefaultDatasource_CF does not exist."));
    }

    @Test
    public void urlProviderAndUrlCreateAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        String node = " cell='cell1' node='node1'" + USER;
        // A node-scoped provider lands under Node_17.
        ant.run("<URLProviderCreate" + node + " name='MyURLs' protocol='http' streamHandlerClassName='my.Handler' description='Mine'/>");
        Element p = one(ant, "URLProvider", "name", "MyURLs");
        assertEquals("Node_17", parentId(p));
        assertEquals("my.Handler", attr(p, "streamHandlerClassName"));
        // A repeated create changes the existing provider, here its protocol to https.
        String out = ant.run("<URLProviderCreate" + node + " name='MyURLs' protocol='https'/>");
        assertTrue(out, out.contains("URL Provider with name: MyURLs already exits... modifying..."));
        assertEquals("https", attr(one(ant, "URLProvider", "name", "MyURLs"), "protocol"));

        // specification is saved as the URL's spec attribute, and the URL sits under the named
        // provider.
        ant.run("<URLCreate" + node + " urlProviderName='MyURLs' name='home' jndiName='url/home' specification='http://example.org/'"
                + " category='web'/>");
        Element u = one(ant, "URL", "name", "home");
        assertEquals(p.getAttribute("id"), parentId(u));
        assertEquals("url/home", attr(u, "jndiName"));
        assertEquals("http://example.org/", attr(u, "spec"));
        // jndiName must be unique, so a second URL with url/home is refused, as is one under an
        // unknown provider; the sum of both lookups shows neither was made.
        out = ant.run("<URLCreate" + node + " urlProviderName='MyURLs' name='other' jndiName='url/home'/>");
        assertTrue(out, out.contains("JNDI Name url/home already exists: must specify unique value to create new URL."));
        out = ant.run("<URLCreate" + node + " urlProviderName='None' name='x' jndiName='url/x'/>");
        assertTrue(out, out.contains("Unable to create URL: no URL Provider with name: None exists."));
        assertEquals(0, saved(ant, "URL", "name", "other").size() + saved(ant, "URL", "name", "x").size());

        // URLs are removed by jndiName within the named provider; an unknown provider only prints.
        out = ant.run("<URLRemove" + node + " urlProviderName='None' jndiName='url/home'/>");
        assertTrue(out, out.contains("Unable to remove URL: no URL Provider with name: None exists."));
        ant.run("<URLRemove" + node + " urlProviderName='MyURLs' jndiName='url/home'/>");
        assertEquals(0, saved(ant, "URL", "name", "home").size());
        ant.run("<URLProviderRemove" + node + " name='MyURLs'/>");
        assertEquals(0, saved(ant, "URLProvider", "name", "MyURLs").size());
        ant.expectFailure("<URLProviderCreate cell='cell1' node='node9' name='P'" + USER + "/>", "URLProvider P create fail.");
    }

    @Test
    public void libraryCreateAddsClasspathAndRemoveDeletes() throws Exception {
        AntHarness ant = new AntHarness();
        String server = " cell='cell1' node='node1' server='server1' name='MyLib'" + USER;
        // Created under server1's Server_22; the comma-separated classpath is saved as the
        // classPath list.
        ant.run("<LibraryCreate" + server + "><attribute name='description' value='Mine'/>"
                + "<attribute name='classpath' value='/lib/a.jar,/lib/b.jar'/></LibraryCreate>");
        Element lib = one(ant, "Library", "name", "MyLib");
        assertEquals("Server_22", parentId(lib));
        assertEquals("Mine", attr(lib, "description"));
        assertEquals("/lib/a.jar,/lib/b.jar", attr(lib, "classPath"));
        // Creating it again appends to the classpath: a and b plus c read back as
        // /lib/a.jar,/lib/b.jar,/lib/c.jar.
        String out = ant.run("<LibraryCreate" + server + "><attribute name='classpath' value='/lib/c.jar'/></LibraryCreate>");
        assertTrue(out, out.contains("Library MyLib modify success."));
        assertEquals("/lib/a.jar,/lib/b.jar,/lib/c.jar", attr(one(ant, "Library", "name", "MyLib"), "classPath"));

        ant.run("<LibraryRemove" + server + "/>");
        assertEquals(0, saved(ant, "Library", "name", "MyLib").size());
        ant.expectFailure("<LibraryCreate cell='cell1' node='node1' server='server9' name='L'" + USER + "/>", "Library L create fail.");
    }

    @Test
    public void applicationLibraryRefCreateAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        String app = " appName='MyApp' libraryName='MyLib'" + USER;
        // No MyApp deployment exists yet, so the bean stops with a message and the run still
        // completes.
        String out = ant.run("<ApplicationLibraryRefCreate" + app + "/>");
        assertTrue(out, out.contains("Application with name: MyApp does not exit... exiting"));

        // MyApp is deployed (no application install here): its deployment with a classloader.
        ConfigService cs = ConfigServiceFactory.createConfigService(true, null);
        Session session = new Session();
        // Builds MyApp's deployment with a PARENT_FIRST class loader under its deployed object;
        // the save below lets the following Ant run find it.
        ObjectName deployment = cs.createConfigData(session, null, "deployments", "Deployment", attributes("name", "MyApp"));
        ObjectName deployed = cs.createConfigData(session, deployment, "deployedObject", "ApplicationDeployment", attributes());
        cs.createConfigData(session, deployed, "classloader", "Classloader", attributes("mode", "PARENT_FIRST"));
        cs.save(session, false);

        ant.run("<ApplicationLibraryRefCreate" + app + " sharedClassloader='true'/>");
        // The ref lands in that class loader, since the grandparent of the LibraryRef object has
        // type Classloader.
        Element ref = one(ant, "LibraryRef", "libraryName", "MyLib");
        assertEquals("Classloader", ((Element) ref.getParentNode().getParentNode()).getAttribute("type"));
        assertEquals("true", attr(ref, "sharedClassloader"));
        // A repeated create with another sharedClassloader value changes the one ref instead of
        // adding a second.
        out = ant.run("<ApplicationLibraryRefCreate" + app + " sharedClassloader='false'/>");
        assertTrue(out, out.contains("LibraryRef MyLib modify success."));
        assertEquals("false", attr(one(ant, "LibraryRef", "libraryName", "MyLib"), "sharedClassloader"));

        ant.run("<ApplicationLibraryRefRemove" + app + "/>");
        assertEquals(0, saved(ant, "LibraryRef", "libraryName", "MyLib").size());
    }

    /**
     * Builds an AttributeList from name/value pairs. The i + 1 bound drops a trailing name that
     * has no value, so attributes("mode", "PARENT_FIRST") gives one attribute and attributes()
     * gives an empty list.
     */
    private static AttributeList attributes(String... nameValues) {
        AttributeList list = new AttributeList();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            list.add(new Attribute(nameValues[i], nameValues[i + 1]));
        }
        return list;
    }

    @Test
    public void hostAliasCreateAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        String vhost = " cell='cell1' virtualHostName='default_host'" + USER;
        // The alias goes under default_host, VirtualHost_6, with host saved as hostname.
        ant.run("<HostAliasCreate" + vhost + " host='www.example.org' port='8080'/>");
        Element alias = one(ant, "HostAlias", "hostname", "www.example.org");
        assertEquals("VirtualHost_6", parentId(alias));
        assertEquals("8080", attr(alias, "port"));
        // The same host and port again is refused with a message, and one still finds a single
        // alias.
        String out = ant.run("<HostAliasCreate" + vhost + " host='www.example.org' port='8080'/>");
        assertTrue(out, out.contains("HostAlias with host: www.example.org and port 8080 exist already... exiting"));
        one(ant, "HostAlias", "hostname", "www.example.org");

        // Removal matches host and port together: the port 80 alias goes while the seed's port
        // 9080 alias stays.
        ant.run("<HostAliasRemove" + vhost + " host='*' port='80'/>");
        assertEquals(0, saved(ant, "HostAlias", "port", "80").size());
        one(ant, "HostAlias", "port", "9080");
        ant.expectFailure("<HostAliasCreate cell='cell1' virtualHostName='none' host='h' port='1'" + USER + "/>", "HostAlias h 1 created failed");
    }

    @Test
    public void mimeTypeCreateSetsExtensionsAndRemoveDeletes() throws Exception {
        AntHarness ant = new AntHarness();
        String vhost = " cell='cell1' virtualHostName='default_host'" + USER;
        // The extensions value is saved as a list and reads back as note,nt.
        ant.run("<MimeTypeCreate" + vhost + " type='text/x-note'><attribute name='extensions' value='note,nt'/></MimeTypeCreate>");
        Element mime = one(ant, "MimeEntry", "type", "text/x-note");
        assertEquals("VirtualHost_6", parentId(mime));
        assertEquals("note,nt", attr(mime, "extensions"));
        // text/html already exists under default_host, so this modifies its extensions to just
        // html.
        String out = ant.run("<MimeTypeCreate" + vhost + " type='text/html'><attribute name='extensions' value='html'/></MimeTypeCreate>");
        assertTrue(out, out.contains("MimeEntry with type: text/html exits already... modifying..."));
        assertEquals("html", attr(one(ant, "MimeEntry", "type", "text/html"), "extensions"));

        ant.run("<MimeTypeRemove" + vhost + " type='image/gif'/>");
        assertEquals(0, saved(ant, "MimeEntry", "type", "image/gif").size());
        // An unknown virtual host on remove only prints a message; on create it stops the build.
        out = ant.run("<MimeTypeRemove cell='cell1' virtualHostName='none' type='text/html'" + USER + "/>");
        assertTrue(out, out.contains("Nothing found at this scope... exiting"));
        ant.expectFailure("<MimeTypeCreate cell='cell1' virtualHostName='none' type='a/b'" + USER + "/>", "MimeEntry a/b create fail.");
    }
}
