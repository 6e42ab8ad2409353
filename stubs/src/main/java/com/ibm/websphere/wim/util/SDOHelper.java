/* Stand-in for the identity manager's SDO helper. Not the product's code. */
package com.ibm.websphere.wim.util;

import com.ibm.websphere.wim.exception.WIMException;

import commonj.sdo.DataObject;

public class SDOHelper {
    public static DataObject createRootDataObject() throws WIMException {
        throw new UnsupportedOperationException("The identity manager stand-in comes with the identity manager issue.");
    }
}
