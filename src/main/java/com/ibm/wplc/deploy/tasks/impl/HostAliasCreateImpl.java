/*
 * Adds a host alias (hostname plus port) to a named virtual host at the computed scope, unless an
 * alias with the same host and port already exists. It resolves the virtual host and compares each
 * existing HostAlias against the requested pair. It then creates the new alias in the "aliases"
 * collection, saves, and calls the inherited reload. Returning early on a match still runs the
 * finally block, which discards the session.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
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

public class HostAliasCreateImpl extends AbstractAdminBeanImpl {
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
			ObjectName hostName = hostAliasObjName[0];

			ObjectName type = ConfigServiceHelper.createObjectName(null, "HostAlias");
			ObjectName[] hostAlias = srv.queryConfigObjects(session, hostName, type, null);

			boolean foundHostAlias = false;
			AttributeList newAttrList = new AttributeList();

			for (int i = 0; i < hostAlias.length; i++) {
				String hostNameFromWAS = (String) srv.getAttribute(session, hostAlias[i], "hostname");
				// The stored port is turned into text for comparison, so "9080" matches a stored
				// 9080 but "09080" does not. Hostnames compare case-sensitively.
				String portFromWAS = String.valueOf(srv.getAttribute(session, hostAlias[i], "port"));
				if (hostNameFromWAS.equals(host) && port.equals(portFromWAS)) {
					foundHostAlias = true;
					System.out
							.println("HostAlias with host: " + host + " and port " + port + " exist already... exiting");
					return;
				}

			}

			// Reached only when no alias matched, because a match returns above.
			if (!foundHostAlias) {
				Attribute newHost = new Attribute("hostname", host);
				newAttrList.add(newHost);

				Attribute newPort = new Attribute("port", port);
				newAttrList.add(newPort);

				srv.createConfigData(session, hostName, "aliases", "HostAlias", newAttrList);
				System.out.println("HostAlias " + host + " " + port + " created successfully");

				srv.save(session, false);
				// The save comes first, so the new alias is already persisted when reload is
				// invoked.
				super.reload(helper, true);
			}

			srv.save(session, false);

		} catch (Exception e) {
			System.out.println("HostAlias " + host + " " + port + " created failed");
			e.printStackTrace();
			// This BuildException carries no cause; the original error is only printed by the line
			// above.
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
