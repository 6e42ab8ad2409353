/* Stand-in for the application server's application management utilities: a message key is its own text. Not the product's code. */
package com.ibm.ws.management.application;

import java.util.Locale;
import java.util.ResourceBundle;

public class AppUtils {
    public static ResourceBundle getBundle(Locale locale) {
        return null;
    }

    public static String getMessage(ResourceBundle bundle, String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return key;
    }

    public static void printEx(Exception e) {
        e.printStackTrace();
    }
}
