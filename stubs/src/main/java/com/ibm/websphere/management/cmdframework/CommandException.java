/* Stand-in for the application server's admin command framework: a command failure. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }
}
