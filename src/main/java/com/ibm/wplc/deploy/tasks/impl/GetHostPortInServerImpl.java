/*
 * Looks up a named endpoint of one server in the cell configuration and publishes its host and
 * port as the Ant properties hostInJMX and portInJMX. It resolves the server's ServerEntry, scans
 * that entry's NamedEndPoint children for a matching endPointName, then reads the EndPoint child
 * of the match. The session is only read and is discarded at the end.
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

public class GetHostPortInServerImpl extends AbstractAdminBeanImpl {
	public void execute(ConnectionHelper helper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String endPointName = props.getProperty("endPointName");

		ConfigService srv = null;
		Session session = new Session();
		try {
			srv = helper.getConfigServiceProxy();
			// With cell "c1", node "n1" and server "server1" the path is
			// "Cell=c1:Node=n1:ServerIndex=:ServerEntry=server1"; only the first resolved entry is
			// used.
			ObjectName[] serverNameArray = srv.resolve(session, "Cell=" + cell + ":Node=" + node + ":ServerIndex="
					+ ":ServerEntry=" + server);

			if (serverNameArray.length > 0) {
				ObjectName type = ConfigServiceHelper.createObjectName(null, "NamedEndPoint");
				ObjectName[] endpoints = srv.queryConfigObjects(session, serverNameArray[0], type, null);
				ObjectName resolvedObjectName = null;
				// The loop does not stop at a match, so if several endpoints share the name the
				// last one wins.
				for (int i = 0; i < endpoints.length; i++) {
					String endPointNameTemp = (String) srv.getAttribute(session, endpoints[i], "endPointName");
					if (endPointNameTemp.equals(endPointName)) {
						System.out.println("end point: " + endPointName + " found");
						resolvedObjectName = endpoints[i];
					}
				}

				if (resolvedObjectName == null)
					throw new BuildException("end point: " + endPointName + " not found");
				ObjectName[] endPoint = srv.queryConfigObjects(session, resolvedObjectName,
						ConfigServiceHelper.createObjectName(null, "EndPoint"), null);
				// Assumes the matched endpoint has at least one EndPoint child; an empty array
				// throws here and the catch wraps it as a BuildException.
				String hostName = (String) srv.getAttribute(session, endPoint[0], "host");
				System.out.println("Settings the host: " + hostName + " as ant property: ${hostInJMX}");
				setProperty("hostInJMX", hostName);
				// String.valueOf turns the port attribute into text for the Ant property, so 9080
				// becomes "9080".
				String port = String.valueOf(srv.getAttribute(session, endPoint[0], "port"));
				System.out.println("Settings the port: " + port + " as ant property: ${portInJMX}");
				setProperty("portInJMX", port);
			} else
				System.out.println("No serverEntryId found with the specified server name");
		} catch (Exception e) {
			System.out.println("Could not get this port object from WAS");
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
