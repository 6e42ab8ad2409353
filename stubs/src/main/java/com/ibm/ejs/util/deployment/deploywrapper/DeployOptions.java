/* Stand-in for the application server's EJB deploy options. Not the product's code. */
package com.ibm.ejs.util.deployment.deploywrapper;

public class DeployOptions {
    public static String[] getDatabaseTypes() {
        throw new UnsupportedOperationException("The application management stand-in comes with the applications issue.");
    }
}
