/* Stand-in for the identity manager's schema constants. Not the product's code. */
package com.ibm.websphere.wim;

public interface SchemaConstants {
}
