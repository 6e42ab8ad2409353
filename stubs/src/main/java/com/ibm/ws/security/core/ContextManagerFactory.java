/* Stand-in for the application server's security context manager: runs an action as the system identity (here, the caller). Not the product's code. */
package com.ibm.ws.security.core;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class ContextManagerFactory {
    private static final ContextManagerFactory INSTANCE = new ContextManagerFactory();

    public static ContextManagerFactory getInstance() {
        return INSTANCE;
    }

    public Object runAsSystem(PrivilegedExceptionAction action) throws PrivilegedActionException {
        try {
            return action.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new PrivilegedActionException(e);
        }
    }
}
