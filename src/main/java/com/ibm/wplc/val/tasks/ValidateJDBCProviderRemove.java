package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

/**
 * Validates the removal of a JDBC Provider in the WAS AdminConfig. This 
 * bean will verify that the JDBC provider is no longer present on the 
 * target WAS environment. This bean will fail if the provider is still 
 * present; if datasources still depend on it, the status is set to unknown.
 *
 */
public class ValidateJDBCProviderRemove extends AbstractAdminBeanImpl
{
	/* (non-Javadoc)
	 * @see com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl#execute(com.ibm.wplc.deploy.tasks.utils.ConnectionHelper, com.ibm.wplc.deploy.tasks.utils.BeanProperties)
	 */
	public void execute(ConnectionHelper helper, BeanProperties parameters)
	{
		// extract properties
		String cellName = parameters.getProperty("cell");
		String nodeName = parameters.getProperty("node");
		String serverName = parameters.getProperty("server");
		String jdbcName = parameters.getProperty("jdbcprovidername");
		String componentName = parameters.getProperty("componentName");
		String task = parameters.getProperty("task");
		// An empty task falls back to the remove-jdbc-provider name.
		if (task.equals(""))
			task = "remove-jdbc-provider";
		
		try
		{
			Session session = new Session();
			String prefix = getScope(cellName, nodeName, serverName);
			String jdbcPattern = prefix + ":JDBCProvider=" + jdbcName;
			ConfigService configService = helper.getConfigServiceProxy();
			
			ObjectName[] jdbcProvider = configService.resolve(session, jdbcPattern);
			
			// No matching provider means the removal succeeded.
			if (jdbcProvider.length == 0)
			{
				StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_OK");
				System.out.println("Removal of JDBC Provider " + jdbcName +" has been validated.");
			}
			else
			{
				// Check for datasources using the jdbc provider
				ObjectName[] dataSources = configService.queryConfigObjects(session,jdbcProvider[0], ConfigServiceHelper.createObjectName(null, "DataSource"), null);
				// A provider that still exists with no datasources is a plain failure.
				if (dataSources.length == 0)
				{
					StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_FAIL");
					System.out.println("Remove JDBC Provider has failed.");
					System.out.println("The JDBC Provider " + jdbcName +" is still present in" + 
								" WAS even though no datasources depend on it.");
				}
				else
				{
					// Dependent datasources can legitimately block removal, so the result is
					// reported as unknown, not as failed.
					StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_UNKNOWN");
					System.out.println("Remove JDBC Provider has failed.");
					System.out.println("The JDBC Provider " + jdbcName +" is still present in" +
								" WAS and was not removed because the following datasources depend on it:");
					for (int i = 0; i < dataSources.length; i++)
					{
						System.out.println("   " + dataSources[i].getCanonicalName());
					}
					System.out.println("Setting task status to UNKNOWN");
				}
			}
			// The session is discarded only when no exception was thrown.
			configService.discard(session);
		}
		catch (Exception ex)
		{
			StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_UNKNOWN");
			System.out.println("Remove JDBC Provider " + jdbcName + " validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			ex.printStackTrace();
		}
	}
}
