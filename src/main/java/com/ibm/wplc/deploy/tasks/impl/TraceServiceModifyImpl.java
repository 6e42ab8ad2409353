/*
 * Modifies a server's TraceService configuration. The server is resolved from the cell, node and
 * server properties, its TraceService child is queried, and that object is handed, with the
 * ConfigService, to the inherited doWork. The changes are saved in the same session, which the
 * finally block discards once a proxy exists. Any failure is printed and rethrown as a
 * BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class TraceServiceModifyImpl extends AbstractAdminBeanImpl {

    @Override
    public void execute(final ConnectionHelper ch, final BeanProperties props) {
        final String cell = props.getProperty("cell");
        final String node = props.getProperty("node");
        final String server = props.getProperty("server");

        final Session session = new Session();
        ConfigService cs = null;

        try {
            final String scope = getScope(cell, node, server);
            cs = ch.getConfigServiceProxy();
            // Find the TraceService of the scoped server
            final ObjectName[] serverObject = cs.resolve(session, scope);
            // Only the first resolved server and its first TraceService are used; an empty array
            // at either step throws an index exception that ends in a BuildException.
            final ObjectName[] udpObjs = cs.queryConfigObjects(session, serverObject[0], ConfigServiceHelper.createObjectName(null, "TraceService"),
                    null);

            super.doWork(ch, props, udpObjs[0], cs, null);

            // Save the changes to the master configuration.
            cs.save(session, false);
        } catch (final Exception exc) {
            // The stream redirect task prints this same message, so the stack trace below is what
            // shows which task failed.
            System.out.println("Application Server modify fail.");

            exc.printStackTrace();
            throw new BuildException(exc);
        } finally {
            try {
                // cs is still null if getConfigServiceProxy threw, and the discard is then
                // skipped.
                if (cs != null)
                    cs.discard(session);
            } catch (final ConfigServiceException e) {
                e.printStackTrace();
                throw new BuildException(e);
            } catch (final ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }
    }
}
