/* Stand-in for the portal configuration engine's string helper. Not the product's code. */
package com.ibm.wps.config;

public class StringHelper {
    /** Index of the first occurrence of part in s, ignoring case; -1 when absent or either is null. */
    public static int indexOfIgnoreCase(String s, String part) {
        if (s == null || part == null) {
            return -1;
        }
        return s.toLowerCase().indexOf(part.toLowerCase());
    }
}
