/* Stand-in for the portal configuration engine: gives the writer of its trace file. Not the product's code. */
package com.ibm.wps.config;

import java.io.PrintWriter;

public class ConfigEngine {
    private static final PrintWriter TRACE = new PrintWriter(System.out, true);

    public static PrintWriter getTraceFileWriter() {
        return TRACE;
    }
}
