/* Stand-in for the application server's configuration repository: a document's name. Not the product's code. */
package com.ibm.websphere.management.repository;

public class Document {
    private final String uri;

    public Document(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }
}
