/*
 * Prints the identity-manager realms by calling the inherited queryRealms inside a config session
 * that is only read and then discarded. Each element of the returned collection is printed on its
 * own line. A null result prints nothing, and any exception becomes a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

public class RealmQueryImpl extends BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper helper, BeanProperties properties) {

        Session session = new Session();
        ConfigService configService = null;
        try {

            configService = helper.getConfigServiceProxy();

            // Each element is cast to Vector. Another element type raises ClassCastException and
            // ends in the BuildException below.
            Collection cmdResults = queryRealms(session, helper, properties);
            if (cmdResults != null) {
                for (Iterator it = cmdResults.iterator(); it.hasNext();) {
                    Vector cmdResult = (Vector) it.next();
                    System.out.println("Realms : " + cmdResult);
                }
            }

            return;

        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Query realms failed.", e);
        } finally {
            try {
                // The return above still passes through here, so the session is discarded on
                // success and on failure alike. A discard error replaces any earlier exception.
                if (configService != null)
                    configService.discard(session);
            } catch (ConfigServiceException e) {
                e.printStackTrace();
                throw new BuildException(e);
            } catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }
    }
    

}
