/* Stand-in for the identity manager's local service provider. Not the product's code. */
package com.ibm.websphere.wim.client;

import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.exception.WIMException;

import commonj.sdo.DataObject;

import java.rmi.RemoteException;
import java.util.Map;

public class LocalServiceProvider implements Service {
    public LocalServiceProvider(Map properties) throws WIMException {
    }

    private static UnsupportedOperationException later() {
        return new UnsupportedOperationException("The identity manager stand-in comes with the identity manager issue.");
    }

    public DataObject getConfig() throws RemoteException, WIMException {
        throw later();
    }

    public DataObject getSchema(DataObject request) throws RemoteException, WIMException {
        throw later();
    }

    public DataObject createSchema(DataObject schema) throws RemoteException, WIMException {
        throw later();
    }

    public DataObject createRootDataObject() throws RemoteException, WIMException {
        throw later();
    }
}
