/* Stand-in for the identity manager's exception. Not the product's code. */
package com.ibm.websphere.wim.exception;

public class WIMException extends Exception {
    public WIMException(String message) {
        super(message);
    }
}
