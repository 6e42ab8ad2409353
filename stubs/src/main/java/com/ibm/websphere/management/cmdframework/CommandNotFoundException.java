/* Stand-in for the application server's admin command framework: CommandNotFoundException. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

public class CommandNotFoundException extends CommandException {
    public CommandNotFoundException(String message) {
        super(message);
    }
}
