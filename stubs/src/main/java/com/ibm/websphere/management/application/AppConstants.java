/* Stand-in for the application server's application management constants. Not the product's code. */
package com.ibm.websphere.management.application;

public interface AppConstants {
    String APPDEPL_DEPLOYEJB_DBTYPE_OPTION_DEFAULT = "DERBY_V10";
}
