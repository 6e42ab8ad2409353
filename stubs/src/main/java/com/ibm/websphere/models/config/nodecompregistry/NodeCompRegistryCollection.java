/* Stand-in for the portal engine's node component registry model. Not the product's code. */
package com.ibm.websphere.models.config.nodecompregistry;

public class NodeCompRegistryCollection {
}
