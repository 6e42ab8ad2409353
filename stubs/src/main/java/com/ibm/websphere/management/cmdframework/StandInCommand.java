/* Stand-in for the application server's admin command framework: one command of the stand-in's table and its result. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Holds the parameters set on a command and runs it once on execute. getResult gives the
 * command's result as a collection of one element (empty when it has none or failed);
 * getCommandResult().getResult() gives the element itself.
 */
final class StandInCommand implements AdminCommand {
    private final String name;
    private final IdMgrCommands.Spec spec;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private Session session;
    private boolean ran;
    private Object result;
    private Throwable exception;

    StandInCommand(String name, IdMgrCommands.Spec spec) {
        this.name = name;
        this.spec = spec;
    }

    public void setConfigSession(Session session) {
        this.session = session;
    }

    /**
     * Ignored here; the product's commands localize their messages with it.
     */
    public void setLocale(Locale locale) {
    }

    public void setParameter(String name, Object value) {
        params.put(name, value);
    }

    public Object getParameter(String name) {
        return params.get(name);
    }

    /**
     * Ignored here; the product's commands act on this target.
     */
    public void setTargetObject(ObjectName target) {
    }

    public void execute() {
        ran = true;
        try {
            result = IdMgrCommands.run(name, spec, params, session);
            exception = null;
        } catch (Exception e) {
            result = null;
            exception = e;
        }
    }

    public Collection getResult() {
        ArrayList<Object> out = new ArrayList<>();
        if (result != null) {
            out.add(result);
        }
        return out;
    }

    public CommandResult getCommandResult() {
        return new CommandResult() {
            public boolean isSuccessful() {
                return ran && exception == null;
            }

            public Object getResult() {
                return result;
            }

            public Throwable getException() {
                return ran ? exception : new CommandException("The command " + name + " has not been run.");
            }
        };
    }
}
