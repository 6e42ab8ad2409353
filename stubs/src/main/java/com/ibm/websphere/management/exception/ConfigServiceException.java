/* Stand-in for the application server's configuration service exception. Not the product's code. */
package com.ibm.websphere.management.exception;

public class ConfigServiceException extends AdminException {
    private static final long serialVersionUID = 1L;

    public ConfigServiceException(String message) {
        super(message);
    }

    public ConfigServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
