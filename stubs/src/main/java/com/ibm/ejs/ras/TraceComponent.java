/* Stand-in for the application server's trace component: a named trace channel. Not the product's code. */
package com.ibm.ejs.ras;

public class TraceComponent {
    final String name;

    TraceComponent(String name) {
        this.name = name;
    }

    /**
     * Ignores the trace spec, unlike the server.
     */
    public boolean isDebugEnabled() {
        return ManagerAdmin.writer != null;
    }

    public boolean isEntryEnabled() {
        return ManagerAdmin.writer != null;
    }
}
