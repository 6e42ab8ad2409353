/* Stand-in for the application server's admin command framework: InvalidParameterNameException. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

public class InvalidParameterNameException extends CommandException {
    public InvalidParameterNameException(String message) {
        super(message);
    }
}
