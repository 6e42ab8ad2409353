/* Stand-in for the application server's configuration repository client factory. Not the product's code. */
package com.ibm.websphere.management.repository.client;

import com.ibm.websphere.management.exception.RepositoryException;
import com.ibm.websphere.management.repository.ConfigRepository;

import java.util.Properties;

public class ConfigRepositoryClientFactory {
    /** A client of the stand-ins' repository (the files under config/ in their profile directory), local or remote alike. */
    public static ConfigRepository getConfigRepositoryClient(Properties props) throws RepositoryException {
        return new ProfileConfigRepository();
    }
}
