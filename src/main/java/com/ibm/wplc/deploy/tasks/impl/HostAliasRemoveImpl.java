/*
 * Removes every host alias with the given host and port from a named virtual host at the computed
 * scope. It resolves the virtual host, reads each HostAlias's hostname and port, and deletes all
 * matches within one session. It then saves that session and discards it in finally.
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

public class HostAliasRemoveImpl extends AbstractAdminBeanImpl {
	public void execute(ConnectionHelper helper, BeanProperties props)  {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String virtualHostName = props.getProperty("virtualHostName");
		String host = props.getProperty("host");
		String port = props.getProperty("port");
		ObjectName resolvedObjectName = null;
		ObjectName[] resolvedObjectNameArray = null;

		Session session = new Session();
		ConfigService srv = null;
		try {
			String scope = getScope(cell, node, server);
			srv = helper.getConfigServiceProxy();
			ObjectName[] hostAliasObjName = srv.resolve(session, scope + ":VirtualHost=" + virtualHostName);
			// Only the first resolved virtual host is used; an empty result throws and becomes a
			// BuildException with no cause attached.
			ObjectName hostName = hostAliasObjName[0];

			ObjectName type = ConfigServiceHelper.createObjectName(null, "HostAlias");
			ObjectName[] hostAlias = srv.queryConfigObjects(session, hostName, type, null);

			boolean foundHostAlias = false;

			for (int i = 0; i < hostAlias.length; i++) {
				String hostNameFromWAS = (String) srv.getAttribute(session, hostAlias[i], "hostname");
				String portFromWAS = String.valueOf(srv.getAttribute(session, hostAlias[i], "port"));
				// The port comparison is textual after String.valueOf, so a stored 80 matches
				// "80"; a null requested port throws here.
				if (hostNameFromWAS.equals(host) && port.equals(portFromWAS)) {
					foundHostAlias = true;
					System.out.println("HostAlias with host: " + host + " and port " + port + " exist already... removing");
					// The loop keeps reading from the array fetched before any delete, so the
					// remaining aliases are still checked after a match is removed.
					srv.deleteConfigData(session, hostAlias[i]);
				}
			}

			// No message is printed when nothing matched; the save below still runs with nothing
			// to persist.
			if (foundHostAlias) {
				System.out.println("HostAlias " + host + " " + port + " remove successfully");
			}

			srv.save(session, false);

		} catch (Exception e) {
			System.out.println("HostAlias " + host + " " + port + " remove failed");
			e.printStackTrace();
			throw new BuildException();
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
