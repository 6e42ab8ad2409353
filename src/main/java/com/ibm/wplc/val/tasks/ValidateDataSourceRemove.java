/*
 * Confirms that a data source removal took effect: resolving the scope, provider and data source
 * path must return no object. An empty result writes TEMP_OK, any match writes TEMP_FAIL, and an
 * exception writes TEMP_UNKNOWN, each with a console message.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateDataSourceRemove extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connectionHelper,
						BeanProperties props) {

		String cellname = props.getProperty("cell");
		String hostname = props.getProperty("node");
		String appserver = props.getProperty("server");
		
		String providerName = props.getProperty("jdbcprovidername");
		String dataSourceName = props.getProperty("datasourcename");
		String componentName = props.getProperty("componentName");
		String wplcTaskId = props.getProperty("task");
		
		// An empty task id falls back to "remove-datasource" for the status record and the
		// messages.
		if(wplcTaskId.equals("")) {
			wplcTaskId = "remove-datasource";
		}
		
		try {
			Session configSession = new Session();
			String baseScope = getScope(cellname, hostname, appserver);
			// Uses the same containment path format as the create check, so both tasks look at the
			// same data source.
			String searchString = baseScope + ":JDBCProvider="+providerName + ":DataSource="+dataSourceName;
			ConfigService configServiceProxy = connectionHelper.getConfigServiceProxy();
			ObjectName[] dataSourceList = configServiceProxy.resolve(configSession, searchString);
			// Absence counts as success, because this task expects the data source to be gone.
			if(dataSourceList.length == 0) {
				
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_OK");
				System.out.println("The datasource "+dataSourceName + " was successfully"
									+ " removed from WAS.");
			}
			else{
				
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
				System.out.println("Datasource removal failure.");
				System.out.println(dataSourceName + " was detected in WAS.");
				
			}
			
			
			// Reached only when no exception was thrown; the catch block does not discard the
			// session.
			configServiceProxy.discard(configSession);
			
		} catch (Exception e) {
			StatusWriter.writeStatus(this, props,wplcTaskId, componentName, "TEMP_UNKNOWN");
			System.out.println("Remove datasource validation process has failed.");
			System.out.println("Setting " + wplcTaskId+ " status to UNKNOWN.");
			e.printStackTrace();
		}

	}

}
