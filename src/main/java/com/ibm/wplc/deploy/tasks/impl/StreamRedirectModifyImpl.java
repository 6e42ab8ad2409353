/*
 * Modifies the nested config object held in one server attribute, named by the type property.
 * execute resolves the server from the cell, node and server scope, reads that attribute as an
 * AttributeList and looks in it for the config data id. It turns the id into an ObjectName and
 * hands it, with the ConfigService, to the inherited doWork. The session is then saved and, once a
 * proxy exists, discarded in the finally block.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigDataId;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class StreamRedirectModifyImpl extends AbstractAdminBeanImpl {

    @Override
    public void execute(final ConnectionHelper ch, final BeanProperties props) {

        final String cell = props.getProperty("cell");
        final String node = props.getProperty("node");
        final String server = props.getProperty("server");
        // type names the server attribute to read; its value must be an AttributeList, or the cast
        // below throws and the build fails.
        final String stream = props.getProperty("type");

        final Session session = new Session();
        ConfigService cs = null;
        ObjectName logRef = null;
        AttributeList redir = null;

        try {
            cs = ch.getConfigServiceProxy();
            // Only the first resolved server is used; an empty result throws an index exception,
            // which the catch turns into a BuildException.
            final ObjectName[] serverObject = cs.resolve(session, getScope(cell, node, server));
            redir = (AttributeList) cs.getAttribute(session, serverObject[0], stream);

            for (int i = 0; i < redir.size(); i++) {

                final Attribute tmp = (Attribute) redir.get(i);
                // The nested object's identity is carried as an attribute named
                // _Websphere_Config_Data_Id, matched here ignoring case; the loop stops at the
                // first hit.
                if (tmp.getName().toString().equalsIgnoreCase("_Websphere_Config_Data_Id")) {

                    System.out.println(tmp.getValue());

                    logRef = ConfigServiceHelper.createObjectName((ConfigDataId) tmp.getValue());
                    break;
                }
            }

            // If no id attribute was found, logRef is still null when it is passed to doWork.
            super.doWork(ch, props, logRef, cs, null);

            // Save the changes to the master configuration.
            cs.save(session, false);

        } catch (final Exception exc) {
            // Any exception from resolving, reading, doWork or save ends here and is rethrown as a
            // BuildException after its trace is printed.
            System.out.println("Application Server modify fail.");

            exc.printStackTrace();
            throw new BuildException(exc);
        } finally {
            try {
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
