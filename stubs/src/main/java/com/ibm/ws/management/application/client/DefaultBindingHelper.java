/* Stand-in for the application server's default binding helper. Not the product's code. */
package com.ibm.ws.management.application.client;

import com.ibm.websphere.management.application.client.AppDeploymentException;
import com.ibm.websphere.management.application.client.AppDeploymentTask;
import com.ibm.ws.management.application.dfltbndngs.Preferences;

import java.util.Hashtable;

public class DefaultBindingHelper {
    public DefaultBindingHelper(Hashtable options) {
    }

    /**
     * Throws UnsupportedOperationException, as do prepareTask, completeTask and getPreferences;
     * the server's helper builds and fills a default binding task instead.
     */
    public AppDeploymentTask createTask(Object unused) throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in makes no default bindings.");
    }

    public void prepareTask(String earPath, DefaultBinding task) throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in makes no default bindings.");
    }

    public void completeTask(Object unused, DefaultBinding task) throws AppDeploymentException {
        throw new UnsupportedOperationException("The application management stand-in makes no default bindings.");
    }

    public static Preferences getPreferences(DefaultBinding task) {
        throw new UnsupportedOperationException("The application management stand-in makes no default bindings.");
    }
}
