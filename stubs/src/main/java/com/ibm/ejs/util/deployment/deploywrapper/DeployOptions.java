/* Stand-in for the application server's EJB deploy options: the database types EJB deployment can map to. Not the product's code. */
package com.ibm.ejs.util.deployment.deploywrapper;

import com.ibm.websphere.management.application.AppConstants;

public class DeployOptions {
    private static final String[] DATABASE_TYPES = { AppConstants.APPDEPL_DEPLOYEJB_DBTYPE_OPTION_DEFAULT, "DERBY_V10" };

    public static String[] getDatabaseTypes() {
        return DATABASE_TYPES.clone();
    }
}
