/* Stand-in for the application server's configuration repository. Not the product's code. */
package com.ibm.websphere.management.repository;

import com.ibm.websphere.management.exception.RepositoryException;

import java.util.Properties;

public interface ConfigRepository {
    void initialize(Properties props) throws RepositoryException;

    String[] listResourceNames(String root, int type, int depth);

    DocumentContentSource[] extract(String[] names) throws RepositoryException;

    void update(DocumentContentSource[] created, DocumentContentSource[] modified, Document[] deleted)
            throws RepositoryException;
}
