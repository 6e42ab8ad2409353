/* Stand-in for the portal engine's component registry helper. Not the product's code. */
package com.ibm.wkplc.models.compregistry;

import com.ibm.websphere.models.config.nodecompregistry.NodeCompRegistryCollection;

public class RegistryHelper {
    public static String getComponentStatus(NodeCompRegistryCollection registry, String component, String task) {
        throw new UnsupportedOperationException("The component registry stand-in comes with the validation issue.");
    }

    public static boolean updateComponentStatus(NodeCompRegistryCollection registry, String component, String task,
            String status) {
        throw new UnsupportedOperationException("The component registry stand-in comes with the validation issue.");
    }
}
