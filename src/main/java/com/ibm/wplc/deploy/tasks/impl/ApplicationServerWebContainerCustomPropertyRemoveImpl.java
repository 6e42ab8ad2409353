/*
 * Deletes every custom property with a given name from an application server's web container.
 * execute resolves the web container at the cell, node and server scope and exits early if nothing
 * resolves. Otherwise it deletes each Property whose name matches and saves; the session is
 * discarded afterwards in the finally block.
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

public class ApplicationServerWebContainerCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

	public ApplicationServerWebContainerCustomPropertyRemoveImpl() {}
	
	public void execute(ConnectionHelper connectionHelper, BeanProperties properties) {

		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String name = properties.getProperty("name");
		
		Session session = new Session();
		ConfigService configService = null;
		ObjectName[] objects = null;
		ObjectName target = null;

		try {
			
			configService = connectionHelper.getConfigServiceProxy();
			String scope = getScope(cell, node, server);
			String scopeWithTrailer = scope + ":ApplicationServer=:WebContainer=";
			
			// The first resolve tests for an empty result and the second fetches it. An empty
			// result returns without saving, while finally still discards the session.
			if (configService.resolve(session, scopeWithTrailer).length > 0) {
					ObjectName[] targets = configService.resolve(session, scopeWithTrailer);
					target = targets[0];
					// A null-named Property pattern returns every Property child for the name
					// filter below.
					objects = configService.queryConfigObjects(session, target, ConfigServiceHelper.createObjectName(null, "Property"), null);
			} else {
				System.out.println("Nothing found at this scope... exiting");
				return;
			}

			// Remove every custom property with the given name
			for (int i=0; i< objects.length; i++) {
				// Every matching Property is deleted, so duplicate names are all removed. With no
				// match, an unchanged session is saved.
				if(((String)configService.getAttribute(session, objects[i], "name")).equals(name)) {
					configService.deleteConfigData(session, objects[i]);
					System.out.println("ApplicationServer Web Container property " + name + " remove success.");
				}
			}
			
			configService.save(session, false);
			
		} catch (Exception e) {
			System.out.println("ApplicationServer Web Container property " + name + " remove fail.");
			e.printStackTrace();
			// Failures, including from save, become a BuildException so the build stops.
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
