/*
 * Checks that a JVM custom property named by the "name" parameter exists in the scoped server's
 * JVM configuration with the "value" parameter, and records TEMP_OK, TEMP_FAIL or TEMP_UNKNOWN
 * through StatusWriter. execute resolves the JVM, lists its Property children, and compares names
 * and then values. On the normal path it discards the config session at the end; any exception
 * instead lands in the catch, which records TEMP_UNKNOWN and prints the stack trace.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Verifies that the target JVM contains a given custom property
 * with the expected value.
 *
 */
public class ValidateJVMCustomProperty extends AbstractAdminBeanImpl 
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
		String value = parameters.getProperty("value");
		String componentName = parameters.getProperty("componentName");
		String task = parameters.getProperty("task");
		String message;
		// A blank task parameter falls back to the create task name, so the status is still
		// recorded under a task.
		if (task.equals(""))
			task = "create-jvm-custom-properties";

		try
		{
			Session session = new Session();
			String prefix = getScope(cellName, nodeName, serverName);
			// Empty names after JavaProcessDef and JavaVirtualMachine match any object of that
			// type within the scope prefix built by getScope.
			String jvmPattern = prefix + ":JavaProcessDef=:JavaVirtualMachine=";
			ConfigService configService = helper.getConfigServiceProxy();

			ObjectName[] jvm = configService.resolve(session, jvmPattern);
			ObjectName jvmProperty;
			// Only the first resolved JVM is searched; if none resolves, jvm[0] throws and the
			// catch records TEMP_UNKNOWN.
			ObjectName[] jvmProperties = configService.queryConfigObjects(session, jvm[0], ConfigServiceHelper.createObjectName(null, "Property"), null);
			String nameAttrib = "";
			String valueAttrib = "";
			boolean found = false;

			AttributeList attList = new AttributeList();
			attList.add(new Attribute("name", name));
			attList.add(new Attribute("value", value));
			
			// The loop does not stop at a match, so each property whose name equals the expected
			// name writes its own status, and found stays true once any name has matched.
			for (int i = 0; i < jvmProperties.length; i++)
			{
				jvmProperty = jvmProperties[i];
				nameAttrib = (String) configService.getAttribute(session, jvmProperty, "name");
				if (nameAttrib.equals(name))
				{
					valueAttrib = (String) configService.getAttribute(session, jvmProperty, "value");
					found = true;
					// The value comparison is exact and case-sensitive; for example, expected
					// "512" against a stored "512m" takes the failure branch.
					if (!value.equals(valueAttrib))
					{
						StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_FAIL");
						System.out.println("JVM property has failed validation.");
						message = "JVM property " + name + "is present in WAS, but the value is incorrect.";
						System.out.println(message);
						System.out.println("---------------------------");
						System.out.println("Expected value: " + value);
						System.out.println("Actual value:   " + valueAttrib);
						System.out.println("---------------------------");
					}
					else {
						StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_OK");
						System.out.println("JVM custom property " + name + " has been validated.");
					}
				}
			}
			// Reached with found false when no property has the expected name, including when the
			// JVM has no properties at all.
			if (found == false)
			{
				StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_FAIL");
				System.out.println("JVM property has failed validation.");
				System.out.println("JVM custom property " + name + " is not present in WAS.");
			}
			configService.discard(session);
		}
		catch (Exception ex)
		{
			StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_UNKNOWN");
			System.out.println("JVM custom property validation process has failed.");
			System.out.println("Setting " + task + " status to UNKNOWN.");
			ex.printStackTrace();
		}
	}
}
