package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.wplc.deploy.tasks.AntHarness;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.tools.ant.BuildException;
import org.junit.Assert;

/** Reads the cell a job saved with XPath, and checks a job's failure by what the bean printed. */
final class CellQuery {
    private CellQuery() {
    }

    /** The XPath expression's string value on the saved config/cell.xml. */
    static String xpath(AntHarness ant, String expression) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression,
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ant.profile, "config/cell.xml")));
    }

    /** The value of an attribute of the objects of a type with the given name, e.g. attr(ant, "CacheInstance", "c1", "cacheSize"). */
    static String attr(AntHarness ant, String type, String name, String attribute) throws Exception {
        return xpath(ant, "//object[@type='" + type + "'][attr[@name='name']='" + name + "']/attr[@name='" + attribute + "']");
    }

    /** How many objects of a type the saved cell holds (under the path, e.g. "//object[@type='Node']"). */
    static int count(AntHarness ant, String under, String type) throws Exception {
        return Integer.parseInt(xpath(ant, "count(" + under + "//object[@type='" + type + "'])"));
    }

    static int count(AntHarness ant, String type) throws Exception {
        return count(ant, "", type);
    }

    /** Runs a snippet that must fail, and checks that the bean printed (or failed with) its own message. */
    static void expectFailure(AntHarness ant, String snippet, String message, String... properties) throws Exception {
        try {
            ant.run(snippet, properties);
            Assert.fail("expected the job to fail with: " + message);
        } catch (BuildException e) {
            Assert.assertTrue(ant.output + e.getMessage(), (ant.output + e.getMessage()).contains(message));
        }
    }
}
