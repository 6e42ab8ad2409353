/* Stand-in for the application server's configuration service factory: hands out the local configuration service stand-in. Not the product's code. */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Properties;

public class ConfigServiceFactory {
    private static ConfigService local;

    protected ConfigServiceFactory() {
    }

    /** The local service created earlier by createConfigService, or null before the first one. */
    public static synchronized ConfigService getConfigService() {
        return local;
    }

    /**
     * Creates (once) and returns the local service. The properties are not needed: the service
     * finds its cell through standin.StandInProfile at each call.
     */
    public static synchronized ConfigService createConfigService(boolean local, Properties properties)
            throws AdminException {
        // The local flag is ignored; false gives this service too.
        if (ConfigServiceFactory.local == null) {
            ConfigServiceFactory.local = new LocalConfigService();
        }
        return ConfigServiceFactory.local;
    }
}
