/*
 * Creates a new application server from a server template through the WebSphere ConfigService.
 * execute resolves the scope named by the cell, node and server properties and picks a Server
 * template by display name. It creates a Server named by the serverName property under that scope,
 * then saves the session and calls reload. The Session is discarded in the finally block, and any
 * failure becomes an Ant BuildException.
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

public class ServerCreateImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper helper, BeanProperties properties) {
		String cellName = properties.getProperty("cell");
		String nodeName = properties.getProperty("node");
		String serverName = properties.getProperty("server");
		String newServerName = properties.getProperty("serverName");
		String templateWps = properties.getProperty("serverTemplateNameWPS");
		String templateBpc = properties.getProperty("serverTemplateNameBPC");
		Session session = new Session();
		ConfigService configService = null;
		try {
			String scopeStr = getScope(cellName, nodeName, serverName);
			configService = helper.getConfigServiceProxy();
			// Assumes the scope resolves to at least one object; an empty result throws
			// ArrayIndexOutOfBoundsException, which the catch turns into a BuildException.
			ObjectName resolve = configService.resolve(session, scopeStr)[0];
			ObjectName[] temps = configService.queryTemplates(session,
					"Server");
			ObjectName templateID = null;
			// Templates are checked in the order queryTemplates returns them, and the first whose
			// display name equals either the WPS or the BPC name wins. For example, if the BPC
			// template comes first in the array it is chosen even when a WPS template also exists.
			for (int i = 0; i < temps.length; i++) {
				String displayName = ConfigServiceHelper
						.getDisplayName(temps[i]);
				if (templateWps.equals(displayName)) {
					templateID = temps[i];
					break;
				} else if (templateBpc.equals(displayName)) {
					templateID = temps[i];
					break;
				}
			}
			AttributeList newValues = new AttributeList();
			newValues.add(new Attribute("name", newServerName));
			// When no template matched, the else branch passes null as the template argument
			// instead.
			if (templateID != null) {
				configService.createConfigDataByTemplate(session, resolve,
						"Server", newValues, templateID);
			} else {
				configService.createConfigDataByTemplate(session, resolve,
						"Server", newValues, null);
			}
			System.out.println("Application Server " + serverName
					+ " create successful.");
			configService.save(session, false);
			reload(helper, true);
		} catch (Exception e) {
			System.out.println("Application Server " + serverName
					+ " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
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
