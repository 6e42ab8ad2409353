/*
 * Deletes every Library whose name attribute equals the "name" property from the object that the
 * cell/node/server scope resolves to, then saves. When no library matches, nothing is deleted and
 * the save still runs. Failures print a message and become a BuildException, and the finally block
 * discards the session in every path.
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

public class LibraryRemoveImpl extends AbstractAdminBeanImpl {
	
	public void execute (ConnectionHelper proxy, BeanProperties prop) {
		
		String cell = prop.getProperty("cell");
		String node = prop.getProperty("node");
		String server = prop.getProperty("server");		
		String libName = prop.getProperty("name");
		
		Object obj = null;
		Session session = new Session();
		ConfigService configsvc = null;

		try {
			
			String scope = this.getScope(cell, node, server);
			
			configsvc = proxy.getConfigServiceProxy();		
			ObjectName[] dataSourceID = configsvc.resolve(session, scope);
			ObjectName jdbcProviderName = dataSourceID[0];
			
			ObjectName[] objArr = configsvc.queryConfigObjects(session, jdbcProviderName, ConfigServiceHelper.createObjectName(null, "Library"), null);		

			for(int j=0;j<objArr.length;j++) {
				// Each match is deleted, not just the first; the success line prints before
				// deleteConfigData, so it appears even if that call then throws.
				if(((String)configsvc.getAttribute(session, objArr[j], "name")).equals(libName)) {

					System.out.println("Library " + libName + " remove success.");
					configsvc.deleteConfigData(session, objArr[j]);
				} 
			}
			
			// Commits the deletions made in this session; the discard in the finally block then
			// releases it.
			configsvc.save(session, false);

		} catch (Exception e) {
			System.out.println("Library " + libName + " remove fail.");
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
