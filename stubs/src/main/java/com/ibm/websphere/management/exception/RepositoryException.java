/* Stand-in for the application server's configuration repository exception. Not the product's code. */
package com.ibm.websphere.management.exception;

public class RepositoryException extends AdminException {
    public RepositoryException(String message) {
        super(message);
    }
}
