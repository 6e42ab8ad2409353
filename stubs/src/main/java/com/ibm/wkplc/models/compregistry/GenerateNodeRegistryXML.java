/* Stand-in for the portal engine's node component registry file. Not the product's code. */
package com.ibm.wkplc.models.compregistry;

import com.ibm.websphere.models.config.nodecompregistry.NodeCompRegistryCollection;

public class GenerateNodeRegistryXML {
    public boolean init() {
        throw new UnsupportedOperationException("The component registry stand-in comes with the validation issue.");
    }

    public NodeCompRegistryCollection emit(String fileName) {
        throw new UnsupportedOperationException("The component registry stand-in comes with the validation issue.");
    }

    public void save(NodeCompRegistryCollection registry) {
        throw new UnsupportedOperationException("The component registry stand-in comes with the validation issue.");
    }
}
