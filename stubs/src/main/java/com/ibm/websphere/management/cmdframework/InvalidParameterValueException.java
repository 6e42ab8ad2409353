/* Stand-in for the application server's admin command framework: InvalidParameterValueException. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

public class InvalidParameterValueException extends CommandException {
    public InvalidParameterValueException(String message) {
        super(message);
    }
}
