/* Stand-in for the application server's admin command framework: the outcome of a command. Not the product's code. */
package com.ibm.websphere.management.cmdframework;

public interface CommandResult {
    boolean isSuccessful();

    Object getResult();

    Throwable getException();
}
