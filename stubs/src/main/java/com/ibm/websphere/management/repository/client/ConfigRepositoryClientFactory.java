/* Stand-in for the application server's configuration repository client factory. Not the product's code. */
package com.ibm.websphere.management.repository.client;

import com.ibm.websphere.management.exception.RepositoryException;
import com.ibm.websphere.management.repository.ConfigRepository;

import java.util.Properties;

public class ConfigRepositoryClientFactory {
    public static ConfigRepository getConfigRepositoryClient(Properties props) throws RepositoryException {
        throw new UnsupportedOperationException("The repository stand-in comes with the document repository issue.");
    }
}
