/* Stand-in for the application server's wsadmin Ant task: checks and logs what it would run, and runs nothing. Not the product's code. */
package com.ibm.websphere.ant.tasks;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class WsAdmin extends Task {
    private String conntype;
    private String lang;
    private String user;
    private String password;
    private String properties;
    private String script;
    private boolean failonerror;

    public void setConntype(String conntype) { this.conntype = conntype; }
    public void setLang(String lang) { this.lang = lang; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }
    public void setProperties(String properties) { this.properties = properties; }
    public void setScript(String script) { this.script = script; }
    public void setFailonerror(boolean failonerror) { this.failonerror = failonerror; }

    public void execute() throws BuildException {
        String missing = missing(script, "script");
        if (missing == null) {
            missing = missing(properties, "properties");
        }
        if (missing != null) {
            if (failonerror) {
                throw new BuildException(missing);
            }
            log(missing);
            return;
        }
        // Only logs the command it stands for; the product's wsadmin task launches wsadmin to run
        // the script, while this stub runs nothing.
        log("wsadmin conntype=" + conntype + " lang=" + lang + " user=" + user + " script=" + script);
    }

    private static String missing(String path, String what) {
        if (path == null || !new File(path).isFile()) {
            return "wsadmin " + what + " file " + path + " does not exist.";
        }
        return null;
    }
}
