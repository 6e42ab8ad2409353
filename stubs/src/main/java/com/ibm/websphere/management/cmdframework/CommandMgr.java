/* Stand-in for the application server's admin command framework: the local and client command managers. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.AdminClient;

public abstract class CommandMgr implements AdminCommandMgr {
    public static CommandMgr getCommandMgr() throws CommandMgrInitException {
        throw new UnsupportedOperationException("The admin command stand-in comes with the admin commands issue.");
    }

    public static CommandMgr getClientCommandMgr(AdminClient client) throws CommandMgrInitException {
        throw new UnsupportedOperationException("The admin command stand-in comes with the admin commands issue.");
    }
}
