/* Stand-in for the application server's admin command framework: a command manager. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.exception.ConnectorException;

public interface AdminCommandMgr {
    AdminCommand createCommand(String name) throws CommandNotFoundException, ConnectorException;
}
