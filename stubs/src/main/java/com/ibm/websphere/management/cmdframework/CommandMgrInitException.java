/* Stand-in for the application server's admin command framework: CommandMgrInitException. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

public class CommandMgrInitException extends CommandException {
    public CommandMgrInitException(String message) {
        super(message);
    }
}
