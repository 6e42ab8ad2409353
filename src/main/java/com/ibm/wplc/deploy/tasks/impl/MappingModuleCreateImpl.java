/*
 * Ensures that a MappingModule with the given mappingConfigAlias and authDataAlias exists on a
 * data source, found by JDBC provider and data source name within the scope from getScope with
 * forceScope. If the data source does not resolve, the method prints a notice and returns without
 * error. Otherwise the first module whose two aliases both equal the inputs is rewritten with
 * those same values. Only if none matches is a new module created under the data source's
 * "mapping" attribute, and the session is then saved.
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

public class MappingModuleCreateImpl extends AbstractAdminBeanImpl {
	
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
			
			// An empty resolve result ends the task quietly instead of failing the build; the
			// finally block still discards the session.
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
				// Because equals is called on the inputs, a null mca or ada throws here, and the
				// catch turns that into a BuildException.
				if(mca.equals(mappingAlias) && ada.equals(authAlias)) {
					AttributeList attrList2 = new AttributeList();
					attrList2.add(new Attribute("mappingConfigAlias", mca));
					attrList2.add(new Attribute("authDataAlias", ada));
					configsvc.setAttributes(session, objArr[j], attrList2);
					// obj marks that a match was found, so the create step below is skipped.
					obj = objArr[j];
					// only the first matching module is updated
					break;
				} 
			}	

			// Example: for a data source with modules (A, X) and (B, Y), input mca B and ada Y
			// matches the second module and creates nothing; input mca B and ada X matches no
			// pair, so a third module is added.
			if(obj == null) {
				AttributeList attrList = new AttributeList();
				attrList.add(new Attribute("mappingConfigAlias", mca));
				attrList.add(new Attribute("authDataAlias", ada));
				configsvc.createConfigData(session, datasourceName, "mapping", "MappingModule", attrList);
			}
			configsvc.save(session, false);

		} catch (Exception e) {
			System.out.println("MappingModule create fail.");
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
