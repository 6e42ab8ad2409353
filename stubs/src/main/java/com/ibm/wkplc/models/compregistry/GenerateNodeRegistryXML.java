/* Stand-in for the portal engine's node component registry file: reads and saves a registry file in <profile>/config (see stubs/seed-profile/config/registry.xml). Not the product's code. */
package com.ibm.wkplc.models.compregistry;

import com.ibm.websphere.models.config.nodecompregistry.NodeCompRegistryCollection;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import standin.StandInProfile;

public class GenerateNodeRegistryXML {
    private File dir;

    /** Finds the registry directory, the config directory of the stand-ins' profile; false if there is none. */
    public boolean init() {
        try {
            dir = new File(StandInProfile.dir(), "config");
        } catch (IllegalStateException e) {
            return false;
        }
        return dir.isDirectory();
    }

    /** The registry in the named file of the registry directory, or null if there is no such file. */
    public NodeCompRegistryCollection emit(String fileName) throws Exception {
        File file = dir == null ? null : new File(dir, fileName);
        if (file == null || !file.isFile()) {
            return null;
        }
        return new NodeCompRegistryCollection(file,
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
    }

    /** Writes the registry back to the file it was read from. */
    public void save(NodeCompRegistryCollection registry) throws Exception {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(registry.getDocument()),
                new StreamResult(registry.getFile()));
    }
}
