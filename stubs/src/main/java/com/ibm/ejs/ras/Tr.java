/* Stand-in for the application server's trace API: writes entry, exit and debug lines to the configured trace. Not the product's code. */
package com.ibm.ejs.ras;

import java.io.PrintWriter;

public class Tr {
    static final PrintWriter STDOUT = new PrintWriter(System.out, true);

    public static TraceComponent register(Class c, String group, String bundle) {
        return new TraceComponent(c.getName());
    }

    public static void entry(TraceComponent tc, String msg) {
        write(tc, "> " + msg);
    }

    public static void exit(TraceComponent tc, String msg) {
        write(tc, "< " + msg);
    }

    public static void debug(TraceComponent tc, String msg) {
        write(tc, "d " + msg);
    }

    private static synchronized void write(TraceComponent tc, String line) {
        PrintWriter w = ManagerAdmin.writer;
        if (w != null) {
            w.println(tc.name + " " + line);
        }
    }
}
