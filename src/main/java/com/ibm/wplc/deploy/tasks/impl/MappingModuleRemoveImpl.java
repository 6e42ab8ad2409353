/*
 * Removes a MappingModule from a data source named by JDBC provider and data source within the
 * scope from getScope with forceScope. A module is removed only when both its mappingConfigAlias
 * and its authDataAlias equal the given values, and only the first such module goes. If the data
 * source does not resolve, the method returns quietly, and when no module matches the session is
 * saved with no change. Errors print a message and become a BuildException.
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

public class MappingModuleRemoveImpl extends AbstractAdminBeanImpl {
	
	public void execute (ConnectionHelper proxy, BeanProperties prop) {
		String cell = prop.getProperty("cell");
		String node = prop.getProperty("node");
		String server = prop.getProperty("server");		
		String jppn = prop.getProperty("jdbcprovidername");
		String dsn = prop.getProperty("datasourcename");
		String mca = prop.getProperty("mappingConfigAlias");
		String ada = prop.getProperty("authDataAlias");		
		String forceScope = prop.getProperty("forceScope");
		
		Session session = new Session();
		ConfigService configsvc = null;
		Object obj = null;
		Boolean existing = null;

		try {
			
			String scope = this.getScope(cell, node, server, proxy, forceScope) + ":JDBCProvider=" + jppn + ":DataSource=" + dsn;
			
			configsvc = proxy.getConfigServiceProxy();
			
			// Returning here does not fail the build; resolve runs again below to fetch the data
			// source once its presence is known.
			if (configsvc.resolve(session, scope).length <= 0) {
				System.out.println("datsource does not exists... exiting...");
				return;
			}			
			
			ObjectName[] dataSourceID = configsvc.resolve(session, scope);
			ObjectName datasourceName = dataSourceID[0];
			ObjectName[] objArr = configsvc.queryConfigObjects(session, datasourceName, ConfigServiceHelper.createObjectName(null, "MappingModule"), null);

			for(int j=0;j<objArr.length;j++) {
				String mappingAlias = (String)configsvc.getAttribute(session, objArr[j], "mappingConfigAlias");
				String authAlias = (String)configsvc.getAttribute(session, objArr[j], "authDataAlias");
				// Aliases are compared from the inputs' side, so a module whose stored alias is
				// null never matches a non-null input, while a null input throws and fails the
				// task.
				if(mca.equals(mappingAlias) && ada.equals(authAlias)) {
					configsvc.deleteConfigData(session, objArr[j]);
					// only the first matching module is removed
					break;
				} 
			}	
			// Save runs whether or not a module was deleted.
			configsvc.save(session, false);

		} catch (Exception e) {
			System.out.println("MappingModule delete fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// Releases the session in every path; the discard is skipped when configsvc is null
				// because the proxy lookup threw.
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
