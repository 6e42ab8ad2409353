/*
 * Checks that the scoped server's JVM no longer has a custom property with the "name" parameter. A
 * remaining match records TEMP_FAIL and reports its current value, no match records TEMP_OK, and
 * any exception records TEMP_UNKNOWN. The properties are resolved in one step and scanned by name
 * before the config session is discarded.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

/**
 * Verifies that the target JVM no longer contains a given 
 * custom property. If the property is still present,
 * the task will fail.
 *
 */
public class ValidateJVMCustomPropertyRemove extends AbstractAdminBeanImpl 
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
		String name = parameters.getProperty("name");
		String componentName = parameters.getProperty("componentName");
		String task = parameters.getProperty("task");
		String message;
		// A blank task parameter falls back to the remove task name.
		if (task.equals(""))
			task = "remove-jvm-custom-properties";

		try
		{
			Session session = new Session();
			String prefix = getScope(cellName, nodeName, serverName);
			// Appending :Property= to the JVM path resolves the property objects themselves in one
			// call, with no separate lookup of the JVM.
			String jvmPattern = prefix + ":JavaProcessDef=:JavaVirtualMachine=:Property=";
			ConfigService configService = helper.getConfigServiceProxy();

			ObjectName[] jvmProperties = configService.resolve(session, jvmPattern);
			ObjectName jvmProperty;
			String value = "";
			boolean found = false;

			// An empty result skips the loop and leaves found false, so a JVM without properties
			// validates as removed.
			for (int i = 0; i < jvmProperties.length; i++)
			{
				jvmProperty = jvmProperties[i];
				// The name match is exact; the first match ends the scan, and its value is kept
				// only for the failure message.
				if (((String) configService.getAttribute(session, jvmProperty, "name")).equals(name))
				{
					// Only way to get here is if the property was found with the same name
					value = (String) configService.getAttribute(session, jvmProperty, "value");
					found = true;
					break;
				}
			}
			

			if (found == true)
			{
				
				StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_FAIL");
				System.out.println("JVM property remove has failed validation.");
				message = "Property " + name + "was detected in WAS with value: " + value;
				System.out.println(message);
			}
			else
			{
				StatusWriter.writeStatus(this, parameters, task, componentName, "TEMP_OK");
				System.out.println("Removal of jvm property " + name + " has been validated.");
			}
			configService.discard(session);
		}
		catch (Exception ex)
		{
			StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_UNKNOWN");
			System.out.println("Remove JVM custom property validation process has failed.");
			System.out.println("Setting " + task + " status to UNKNOWN.");
			ex.printStackTrace();
		}
	}
}
