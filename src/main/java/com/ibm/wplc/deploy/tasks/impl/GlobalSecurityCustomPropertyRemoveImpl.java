/*
 * Deletes every custom property with the given name from the security configuration at the
 * computed scope, resolving the Property objects directly by path. It then saves the session and
 * discards it in finally. A name that matches nothing still leads to a save, with nothing changed.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class GlobalSecurityCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper helper, BeanProperties props)  {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String name = props.getProperty("name");
		ObjectName[] resolvedObjectName = null;

		Session session = new Session();
		ConfigService srv = null;
		try {
			String scope = getScope(cell, node, server);
			srv = helper.getConfigServiceProxy();
			ObjectName[] existingProperties = srv.resolve(session, scope + ":Security=:Property=");

			for (int i = 0; i < existingProperties.length; ++i) {
				String propName = (String) srv.getAttribute(session, existingProperties[i], "name");
				// name is the argument of equals, so a null name matches nothing; a null stored
				// name throws and becomes a BuildException.
				if (propName.equals(name)) {
					// The success line prints before the delete runs, so it can appear even when
					// that delete then fails.
					System.out.println("Custom Global Security property " + name + " remove success.");
					srv.deleteConfigData(session, existingProperties[i]);
				}
			}
			srv.save(session, false);
		} catch (Exception e) {
			System.out.println("Custom Global Security property " + name + " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				if (srv != null)
					srv.discard(session);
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
