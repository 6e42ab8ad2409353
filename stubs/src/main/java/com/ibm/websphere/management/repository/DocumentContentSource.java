/* Stand-in for the application server's configuration repository: a document with its content. Not the product's code. */
package com.ibm.websphere.management.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DocumentContentSource {
    private final Document document;
    private final File file;
    private final byte[] content;

    public DocumentContentSource(Document document, File file) {
        this.document = document;
        this.file = file;
        this.content = null;
    }

    public DocumentContentSource(Document document, byte[] content) {
        this.document = document;
        this.file = null;
        this.content = content;
    }

    public Document getDocument() {
        return document;
    }

    /** A new stream over the document's content. */
    public InputStream getSource() throws IOException {
        return file != null ? new FileInputStream(file) : new java.io.ByteArrayInputStream(content);
    }
}
