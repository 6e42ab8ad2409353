/* Stand-in for the application server's admin command framework: the local and client command managers. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.AdminClient;

/**
 * Hands out the commands of the stand-in's table (IdMgrCommands). The client manager reaches the
 * same profile as the local one (as the configuration service proxy does); with a null client
 * (a local connection) it is the local manager.
 */
public abstract class CommandMgr implements AdminCommandMgr {
    private static final CommandMgr LOCAL = new CommandMgr() {
    };

    public static CommandMgr getCommandMgr() throws CommandMgrInitException {
        return LOCAL;
    }

    public static CommandMgr getClientCommandMgr(AdminClient client) throws CommandMgrInitException {
        return LOCAL;
    }

    public AdminCommand createCommand(String name) throws CommandNotFoundException {
        return new StandInCommand(name, IdMgrCommands.spec(name));
    }
}
