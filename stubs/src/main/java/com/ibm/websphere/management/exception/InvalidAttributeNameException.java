/* Stand-in for the application server's exception for an attribute name a configuration type does not have. Not the product's code. */
package com.ibm.websphere.management.exception;

/**
 * Thrown by the configuration service when an attribute name is not an attribute of the object's
 * type. A ConfigServiceException, so callers that catch that also catch this.
 */
public class InvalidAttributeNameException extends ConfigServiceException {
    private static final long serialVersionUID = 1L;

    public InvalidAttributeNameException(String message) {
        super(message);
    }
}
