/*
 * Deletes each custom property with the given name from the local OS user registry of the
 * cell/node/server scope, then saves. Failures print a message and become a BuildException, and
 * the session is discarded in the finally block.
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

public class LocalOSCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {
	
	public void execute (ConnectionHelper proxy, BeanProperties prop) {
		
		String cell = prop.getProperty("cell");
		String node = prop.getProperty("node");
		String server = prop.getProperty("server");		
		String propertyName = prop.getProperty("name");
		
		Object obj = null;
		Session session = new Session();
		ConfigService configsvc = null;

		try {
			
			String scope = this.getScope(cell, node, server);
			
			configsvc = proxy.getConfigServiceProxy();		
			// The path ends in Property=, so resolve returns the property objects themselves and
			// no separate query is needed; an empty result skips the loop, and the method only
			// saves.
			ObjectName[] dataSourceID = configsvc.resolve(session, scope + ":Security=:" + "LocalOSUserRegistry" + "=:Property=");
			
			for(int j=0;j<dataSourceID.length;j++) {
				if(((String)configsvc.getAttribute(session, dataSourceID[j], "name")).equals(propertyName)) {

					// Success is printed before the delete call, so a delete that throws leaves
					// this line followed by the fail message.
					System.out.println("Custom Local OS property " + propertyName + " remove success.");
					configsvc.deleteConfigData(session, dataSourceID[j]);
				} 
			}
			
			// Runs even when no property matched; the discard in the finally block then releases
			// the session.
			configsvc.save(session, false);

		} catch (Exception e) {
			System.out.println("Custom Local OS property " + propertyName + " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				if (configsvc != null)
					configsvc.discard(session);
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
