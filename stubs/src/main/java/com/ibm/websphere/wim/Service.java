/* Stand-in for the identity manager's service interface. Not the product's code. */
package com.ibm.websphere.wim;

import com.ibm.websphere.wim.exception.WIMException;

import commonj.sdo.DataObject;

import java.rmi.RemoteException;

public interface Service {
    DataObject getConfig() throws RemoteException, WIMException;

    DataObject getSchema(DataObject request) throws RemoteException, WIMException;

    DataObject createSchema(DataObject schema) throws RemoteException, WIMException;

    DataObject createRootDataObject() throws RemoteException, WIMException;
}
