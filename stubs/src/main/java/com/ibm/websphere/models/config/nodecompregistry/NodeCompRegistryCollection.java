/* Stand-in for the portal engine's node component registry model: the registry file's document (components, each with its tasks and their status). Not the product's code. */
package com.ibm.websphere.models.config.nodecompregistry;

import java.io.File;

import org.w3c.dom.Document;

public class NodeCompRegistryCollection {
    private final File file;
    private final Document document;

    public NodeCompRegistryCollection(File file, Document document) {
        this.file = file;
        this.document = document;
    }

    /** The file the registry was read from and is saved to. */
    public File getFile() {
        return file;
    }

    /** The registry: &lt;registry&gt;&lt;component name="c"&gt;&lt;task name="t" status="s"/&gt;... */
    public Document getDocument() {
        return document;
    }
}
