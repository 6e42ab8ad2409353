/* Stand-in for the identity manager's SDO helper. Not the product's code. */
package com.ibm.websphere.wim.util;

import com.ibm.websphere.wim.exception.WIMException;

import commonj.sdo.DataObject;

import standin.SimpleDataObject;

public class SDOHelper {
    /** A new, empty root data object (in a graph of its own), for a request to the service. */
    public static DataObject createRootDataObject() throws WIMException {
        return SimpleDataObject.newGraph("Root").getRootObject();
    }
}
