package com.ibm.wplc.deploy.tasks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The variable, JDBC, data source, auth, URL, library and virtual host beans, run from Ant on a copy of the seed cell. */
public class CellConfigBeansTest {
    private static final String USER = " wasuser='u' waspassword='p'";

    /** The saved cell (the Cell object of config/cell.xml; templates left out). */
    static Element cell(AntHarness ant) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(ant.profile, "config/cell.xml")).getDocumentElement();
        return (Element) root.getElementsByTagName("object").item(0);
    }

    /** The objects of a type under scope whose attribute has the given value. */
    static List<Element> find(Element scope, String type, String attr, String value) {
        List<Element> out = new ArrayList<>();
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
        assertEquals(type + " " + attr + "=" + value, 1, found.size());
        return found.get(0);
    }

    /** An attribute of a saved object: a scalar's text, a list's values joined by commas, a reference's id; else null. */
    static String attr(Element o, String name) {
        for (Node n = o.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getAttribute("name"))) {
                Element e = (Element) n;
                if (e.getTagName().equals("ref")) {
                    return e.getAttribute("ref");
                }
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
        return ((Element) o.getParentNode().getParentNode()).getAttribute("id");
    }

    /** Runs a snippet that must fail; returns what was printed. */
    static String fails(AntHarness ant, String snippet) throws Exception {
        try {
            ant.run(snippet);
            fail("expected a failure: " + snippet);
        } catch (BuildException e) {
            // the bean prints its own message
        }
        return ant.output;
    }

    @Test
    public void variableCreateAddsOrUpdatesAndRemoveDeletes() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<VariableCreate cell='cell1' node='node1' name='MY_HOME' value='/opt/my' description='Mine'" + USER + "/>");
        Element v = one(ant, "VariableSubstitutionEntry", "symbolicName", "MY_HOME");
        assertEquals("/opt/my", attr(v, "value"));
        assertEquals("Mine", attr(v, "description"));
        assertEquals("VariableMap_18", parentId(v));

        String out = ant.run("<VariableCreate cell='cell1' node='node1' name='MY_HOME' value='/opt/new'" + USER + "/>");
        assertTrue(out, out.contains("Environment variable MY_HOME modify success."));
        assertEquals("/opt/new", attr(one(ant, "VariableSubstitutionEntry", "symbolicName", "MY_HOME"), "value"));

        ant.run("<VariableRemove cell='cell1' node='node1' name='MY_HOME'" + USER + "/>");
        assertEquals(0, saved(ant, "VariableSubstitutionEntry", "symbolicName", "MY_HOME").size());
        out = fails(ant, "<VariableCreate cell='cell1' node='node9' name='X' value='1'" + USER + "/>");
        assertTrue(out, out.contains("Environment variable X create fail."));
    }

    @Test
    public void jdbcProviderCreateModifyAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<JDBCProviderCreate cell='cell1' jdbcprovidername='MyProvider' templatename='Derby JDBC Provider'" + USER + ">"
                + "<attribute name='description' value='Mine'/><attribute name='xa' value='true'/></JDBCProviderCreate>");
        Element p = one(ant, "JDBCProvider", "name", "MyProvider");
        assertEquals("Mine", attr(p, "description"));
        assertEquals("true", attr(p, "xa"));
        assertEquals("${DERBY_JDBC_DRIVER_PATH}/derby.jar", attr(p, "classpath"));
        String out = ant.run("<JDBCProviderCreate cell='cell1' jdbcprovidername='MyProvider'" + USER + "/>");
        assertTrue(out, out.contains("JDBCProvider MyProvider already exists."));

        ant.run("<JDBCProviderModify cell='cell1' jdbcprovidername='MyProvider'" + USER + "><attribute name='description' value='New'/>"
                + "<attribute name='classpath' value='/db/a.jar,/db/b.jar'/></JDBCProviderModify>");
        p = one(ant, "JDBCProvider", "name", "MyProvider");
        assertEquals("New", attr(p, "description"));
        assertEquals("/db/a.jar,/db/b.jar", attr(p, "classpath"));

        ant.run("<JDBCProviderRemove cell='cell1' jdbcprovidername='MyProvider'" + USER + "/>");
        assertEquals(0, saved(ant, "JDBCProvider", "name", "MyProvider").size());
        out = ant.run("<JDBCProviderRemove cell='cell1' jdbcprovidername='Derby JDBC Provider'" + USER + "/>");
        assertTrue(out, out.contains("JDBCProvider Derby JDBC Provider contains DataSources and will not be deleted"));
        one(ant, "JDBCProvider", "name", "Derby JDBC Provider");
        out = ant.run("<JDBCProviderRemove cell='cell1' node='node9' jdbcprovidername='Derby JDBC Provider'" + USER + "/>");
        assertTrue(out, out.contains("Scope not found with value: Cell=cell1:Node=node9 not found... exiting"));
        out = fails(ant, "<JDBCProviderCreate cell='cell1' node='node9' jdbcprovidername='P' templatename='Derby JDBC Provider'" + USER + "/>");
        assertTrue(out, out.contains("JDBCProvider P create fail."));
    }

    @Test
    public void dataSourceCreateModifyAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        String provider = " cell='cell1' jdbcprovidername='Derby JDBC Provider' datasourcename='MyDS'" + USER;
        ant.run("<DataSourceCreate" + provider + " templatename='Derby JDBC Driver DataSource'/>");
        Element ds = one(ant, "DataSource", "name", "MyDS");
        assertEquals("JDBCProvider_12", parentId(ds));
        assertEquals("com.ibm.websphere.rsadapter.DerbyDataStoreHelper", attr(ds, "datasourceHelperClassname"));
        String out = ant.run("<DataSourceCreate" + provider + "/>");
        assertTrue(out, out.contains("DataSource MyDS already exists."));

        ant.run("<DataSourceModify" + provider + "><attribute name='jndiName' value='jdbc/my'/>"
                + "<attribute name='authDataAlias' value='cell1/defaultAuth'/>"
                + "<customproperty name='databaseName' value='/db/my'/><customproperty name='user' value='dbuser'/>"
                + "<connectionpool name='maxConnections' value='30'/><relationalresourceadapter name='j2cCell' value='cell1'/>"
                + "<relationalresourceadapter name='j2cNode' value='node1'/>"
                + "<relationalresourceadapter name='j2cName' value='WebSphere Relational Resource Adapter'/></DataSourceModify>");
        ds = one(ant, "DataSource", "name", "MyDS");
        assertEquals("jdbc/my", attr(ds, "jndiName"));
        assertEquals("J2CResourceAdapter_21", attr(ds, "relationalResourceAdapter"));
        assertEquals("30", attr(find(ds, "ConnectionPool", "purgePolicy", "EntirePool").get(0), "maxConnections"));
        assertEquals("/db/my", attr(find(ds, "J2EEResourceProperty", "name", "databaseName").get(0), "value"));
        assertEquals("dbuser", attr(find(ds, "J2EEResourceProperty", "name", "user").get(0), "value"));

        // A data source of the same name under another provider stays.
        ant.run("<JDBCProviderCreate cell='cell1' jdbcprovidername='Other' templatename='Derby JDBC Provider'" + USER + "/>");
        ant.run("<DataSourceCreate cell='cell1' jdbcprovidername='Other' datasourcename='MyDS' templatename='Derby JDBC Driver DataSource'" + USER + "/>");
        out = ant.run("<DataSourceRemove" + provider + "/><echo message='removed aliases ${jassAuthDataRemoveList}'/>");
        assertTrue(out, out.contains("removed aliases ,cell1/defaultAuth,"));
        assertEquals(one(ant, "JDBCProvider", "name", "Other").getAttribute("id"), parentId(one(ant, "DataSource", "name", "MyDS")));
        out = ant.run("<DataSourceRemove cell='cell1' jdbcprovidername='None' datasourcename='MyDS'" + USER + "/>");
        assertTrue(out, out.contains("JDBCProvider with name: None not found... exiting"));
        one(ant, "DataSource", "name", "MyDS");
        out = fails(ant, "<DataSourceCreate cell='cell1' jdbcprovidername='None' datasourcename='X'" + USER + "/>");
        assertTrue(out, out.contains("DataSource X create fail."));
    }
}
