/* Stand-in for the application server's base admin exception. Not the product's code. */
package com.ibm.websphere.management.exception;

public class AdminException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdminException(String message) {
        super(message);
    }

    public AdminException(String message, Throwable cause) {
        super(message, cause);
    }
}
