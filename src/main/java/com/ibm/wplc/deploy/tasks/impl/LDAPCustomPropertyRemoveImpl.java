/*
 * Deletes every custom property with a given name from the LDAP user registry of a scope. One
 * resolve call returns all Property objects under the scope's Security and LDAPUserRegistry path.
 * Each one whose name attribute equals the name property is deleted, and the session is then
 * saved; when nothing matches, the save commits no change. The finally block discards the session.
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

/**
 * removes LDAP Custom Property
 * using the configservice
 *
 */
public class LDAPCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String lcpName = props.getProperty("name");

		Session session = new Session();
		ConfigService cs = null;

		try {
			String element = getScope(cell, node, server);

			cs = connHelper.getConfigServiceProxy();

			// The path resolves every Property under the registry, not just one, so no separate
			// registry lookup is needed.
			ObjectName[] lcp = cs.resolve(session,
				element + ":Security=:LDAPUserRegistry=:Property=");

			// The loop has no break, so duplicate properties with the same name are all deleted.
			for (int i = 0; i<lcp.length; i++) {
					if(((String)cs.getAttribute(session, lcp[i], "name")).equals(lcpName)) {
						//remove the property
						System.out.println("Custom LDAP property " + lcpName + " remove success.");
						cs.deleteConfigData(session, lcp[i]);
					}
			}

			// save all modified configuration objects
			cs.save(session, false);

		} catch (Exception e) {
			System.out.println("Custom LDAP property " + lcpName + " remove fail.");
			e.printStackTrace();
			// The original exception is kept as the cause of the BuildException.
			throw new BuildException(e);
		} finally {
			try {
				// If cs was never assigned, it is null and the discard is skipped.
				if (cs != null)
					cs.discard(session);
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
