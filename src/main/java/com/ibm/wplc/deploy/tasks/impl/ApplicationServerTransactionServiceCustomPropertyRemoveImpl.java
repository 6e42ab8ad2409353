/*
 * Deletes every custom property with a given name from an application server's transaction
 * service. execute resolves the transaction service at the cell, node and server scope and returns
 * early when nothing resolves. Otherwise it deletes the matching Property objects and saves, and
 * the finally block discards the session afterwards.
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

public class ApplicationServerTransactionServiceCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

	public ApplicationServerTransactionServiceCustomPropertyRemoveImpl() {}
	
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
			String scopeWithTrailer = scope + ":ApplicationServer=:TransactionService=";
			
			// resolve runs twice: once to test for an empty result and once to fetch it. An empty
			// result returns without saving, but the finally block still discards the session.
			if (configService.resolve(session, scopeWithTrailer).length > 0) {
					ObjectName[] targets = configService.resolve(session, scopeWithTrailer);
					target = targets[0];
					// A Property pattern with a null name returns all Property children, which are
					// filtered by name below.
					objects = configService.queryConfigObjects(session, target, ConfigServiceHelper.createObjectName(null, "Property"), null);
			} else {
				System.out.println("Nothing found at this scope... exiting");
				return;
			}

			// Remove every custom property with the given name
			for (int i=0; i< objects.length; i++) {
				// Every matching Property is deleted, so duplicates sharing the name all go. When
				// nothing matches, the unchanged session is still saved.
				if(((String)configService.getAttribute(session, objects[i], "name")).equals(name)) {
					configService.deleteConfigData(session, objects[i]);
					System.out.println("TransactionService property " + name + " remove success.");
				}
			}
			
			configService.save(session, false);
			
		} catch (Exception e) {
			System.out.println("TransactionService property " + name + " remove fail.");
			e.printStackTrace();
			// Any failure, including one from save, becomes a BuildException so the build stops. A
			// discard failure in finally would replace it.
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
