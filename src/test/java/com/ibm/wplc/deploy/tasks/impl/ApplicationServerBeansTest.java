/*
 * Runs the ApplicationServer beans on server1 of the seed cell and checks the saved
 * config/cell.xml as text. ServerBeansTest.block cuts out the part for one object id. attr(name,
 * type, value) builds the attribute text the tests search for. Create beans are run twice to show
 * that a repeat changes the entry in place instead of adding one. Removes are checked by the id or
 * text disappearing from the block.
 */
package com.ibm.wplc.deploy.tasks.impl;

import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.SERVER1;
import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.attr;
import static com.ibm.wplc.deploy.tasks.impl.ServerBeansTest.block;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.deploy.tasks.AntHarness;

import org.junit.Test;

/** The beans that change server1's ApplicationServer: class loaders, libraries, web container, transactions. */
public class ApplicationServerBeansTest {

    /**
     * Reads config/cell.xml afresh on each call, since every run may have changed it.
     */
    private static String appServer(AntHarness ant) throws Exception {
        return block(ant.read("config/cell.xml"), "ApplicationServer_5111");
    }

    private static int count(String text, String part) {
        // Counts non-overlapping occurrences: quote makes part literal and the -1 limit keeps
        // trailing empty pieces, so "aXbX" split on X gives a, b and an empty piece, and 3 - 1 =
        // 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void applicationServerModifySetsTheAttributes() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ApplicationServerModify" + SERVER1 + "><attribute name='applicationClassLoaderPolicy' value='SINGLE'/>"
                + "</ApplicationServerModify>");
        assertTrue(appServer(ant).contains(attr("applicationClassLoaderPolicy", "String", "SINGLE")));
    }

    @Test
    public void classloaderCreateAddsOnePerMode() throws Exception {
        AntHarness ant = new AntHarness();
        String job = "<ApplicationServerClassloaderCreate" + SERVER1 + " mode='PARENT_LAST'/>";
        ant.run(job);
        String out = ant.run(job);
        // The second run only reports the existing PARENT_LAST loader. The block then holds one
        // PARENT_LAST mode and two Classloader objects: the new one and Classloader_5112, which
        // the remove test below shows to be the PARENT_FIRST loader.
        assertTrue(out, out.contains("Application Server ClassLoader with mode PARENT_LAST already exists for server: server1"));
        String as = appServer(ant);
        assertEquals(as, 1, count(as, attr("mode", "String", "PARENT_LAST")));
        assertEquals(as, 2, count(as, "type=\"Classloader\""));
    }

    @Test
    public void classloaderRemoveDeletesTheMode() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ApplicationServerClassloaderRemove" + SERVER1 + " mode='PARENT_FIRST'/>");
        // Removing mode PARENT_FIRST takes Classloader_5112 out of the block.
        assertFalse(appServer(ant).contains("Classloader_5112"));
    }

    @Test
    public void libraryRefCreateAddsTheLibraryToTheClassloaderOfTheMode() throws Exception {
        AntHarness ant = new AntHarness();
        String job = "<ApplicationServerLibraryRefCreate" + SERVER1 + " mode='PARENT_FIRST' libraryName='lib1'/>";
        ant.run(job);
        String out = ant.run(job);
        // A repeated library ref counts as a modify, so lib1 still appears once in the
        // PARENT_FIRST loader.
        assertTrue(out, out.contains("LibraryRef lib1 modify success."));
        String loader = block(ant.read("config/cell.xml"), "Classloader_5112");
        assertEquals(loader, 1, count(loader, attr("libraryName", "String", "lib1")));

        // A snapshot is taken before asking for a mode that no loader has, so the whole file can
        // be compared afterwards to show it is unchanged.
        String cell = ant.read("config/cell.xml");
        out = ant.run("<ApplicationServerLibraryRefCreate" + SERVER1 + " mode='PARENT_LAST' libraryName='lib2'/>");
        assertTrue(out, out.contains("No classloader was found with mode: PARENT_LAST"));
        assertEquals(cell, ant.read("config/cell.xml"));
    }

    @Test
    public void libraryRefRemoveDeletesTheLibrary() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ApplicationServerLibraryRefCreate" + SERVER1 + " mode='PARENT_FIRST' libraryName='lib1'/>");
        ant.run("<ApplicationServerLibraryRefRemove" + SERVER1 + " mode='PARENT_FIRST' libraryName='lib1'/>");
        String loader = block(ant.read("config/cell.xml"), "Classloader_5112");
        assertFalse(loader, loader.contains("lib1"));
    }

    @Test
    public void webContainerCustomPropertyCreateAddsOrChangesIt() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ApplicationServerWebContainerCustomPropertyCreate" + SERVER1 + " name='p1' value='v1' description='d'/>");
        // Same name with a new value and the required flag: the property changes in place, leaving
        // one Property with value v2 and required true.
        ant.run("<ApplicationServerWebContainerCustomPropertyCreate" + SERVER1 + " name='p1' value='v2' required='true'/>");
        String wc = block(ant.read("config/cell.xml"), "WebContainer_5113");
        assertEquals(wc, 1, count(wc, "type=\"Property\""));
        assertTrue(wc, wc.contains(attr("name", "String", "p1")) && wc.contains(attr("value", "String", "v2"))
                && wc.contains(attr("required", "Boolean", "true")));
    }

    @Test
    public void webContainerCustomPropertyRemoveDeletesIt() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ApplicationServerWebContainerCustomPropertyCreate" + SERVER1 + " name='p1' value='v1'/>");
        ant.run("<ApplicationServerWebContainerCustomPropertyRemove" + SERVER1 + " name='p1'/>");
        String wc = block(ant.read("config/cell.xml"), "WebContainer_5113");
        // After removal no Property text remains in the web container block.
        assertFalse(wc, wc.contains("Property"));
    }

    @Test
    public void transactionServiceModifySetsTheNamedInteger() throws Exception {
        AntHarness ant = new AntHarness();
        // attributename and attributevalue set whichever attribute is named; the value is saved
        // typed as Integer.
        ant.run("<ApplicationServerTransactionServiceModify" + SERVER1
                + " attributename='clientInactivityTimeout' attributevalue='90'/>");
        String tx = block(ant.read("config/cell.xml"), "TransactionService_5114");
        assertTrue(tx, tx.contains(attr("clientInactivityTimeout", "Integer", "90")));
    }

    @Test
    public void transactionServiceTimeoutModifySetsTheLifetimeTimeout() throws Exception {
        AntHarness ant = new AntHarness();
        // timeoutvalue is saved as totalTranLifetimeTimeout.
        ant.run("<ApplicationServerTransactionServiceTimeoutModify" + SERVER1 + " timeoutvalue='300'/>");
        String tx = block(ant.read("config/cell.xml"), "TransactionService_5114");
        assertTrue(tx, tx.contains(attr("totalTranLifetimeTimeout", "Integer", "300")));
    }

    @Test
    public void transactionServiceCustomPropertyCreateAndRemove() throws Exception {
        AntHarness ant = new AntHarness();
        ant.run("<ApplicationServerTransactionServiceCustomPropertyCreate" + SERVER1 + " name='p1' value='v1'/>");
        String tx = block(ant.read("config/cell.xml"), "TransactionService_5114");
        assertTrue(tx, tx.contains(attr("name", "String", "p1")) && tx.contains(attr("value", "String", "v1")));
        ant.run("<ApplicationServerTransactionServiceCustomPropertyRemove" + SERVER1 + " name='p1'/>");
        tx = block(ant.read("config/cell.xml"), "TransactionService_5114");
        assertFalse(tx, tx.contains("Property"));
    }
}
