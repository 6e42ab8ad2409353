/* Stand-in for the application server's client trace setup: traces to the named file. Not the product's code. */
package com.ibm.ejs.ras;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ManagerAdmin {
    static PrintWriter writer;
    static String spec;

    /**
     * Turns client tracing on for the given spec, writing to traceFile when the destination is
     * "named file" (otherwise to standard out).
     */
    public static synchronized void configureClientTrace(String traceSpec, String destination, String traceFile,
            boolean append, Object filter, boolean rollover) {
        spec = traceSpec;
        try {
            if (writer != null && writer != Tr.STDOUT) {
                writer.close();
            }
            writer = "named file".equalsIgnoreCase(destination) && traceFile != null
                    ? new PrintWriter(new FileWriter(traceFile, append), true) : Tr.STDOUT;
        } catch (IOException e) {
            writer = Tr.STDOUT;
        }
    }
}
