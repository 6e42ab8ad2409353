/* Stand-in for the EMF SDO data graph that the identity manager's configuration lives in. Not the product's code. */
package org.eclipse.emf.ecore.sdo;

import commonj.sdo.DataGraph;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface EDataGraph extends DataGraph {
    /**
     * In EMF this returns a full Resource; here the resource can only save the graph to a stream.
     */
    GraphResource getDataGraphResource();

    /** The resource the graph is stored in. */
    interface GraphResource {
        void save(OutputStream out, Map options) throws IOException;
    }
}
