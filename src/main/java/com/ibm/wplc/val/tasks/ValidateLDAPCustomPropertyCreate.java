/*
 * Checks that the LDAP user registry in the scoped security configuration holds a custom property
 * with the expected name and value. execute resolves the registry, lists its Property children,
 * and tracks whether the name and then the value matched. It records TEMP_OK only when both
 * matched. A name with the wrong value and an absent name each record TEMP_FAIL with their own
 * message, and exceptions record TEMP_UNKNOWN.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateLDAPCustomPropertyCreate extends AbstractAdminBeanImpl 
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
		if (task.equals(""))
			task = "";
		
		try
		{
			Session session = new Session();
			String prefix = getScope(cellName, nodeName, serverName);
			// Empty names after Security and LDAPUserRegistry match any object of those types
			// under the scope prefix.
			String ldapPattern = prefix + ":Security=:LDAPUserRegistry=";
			ConfigService configService = helper.getConfigServiceProxy();

			ObjectName[] ldap = configService.resolve(session, ldapPattern);
			ObjectName ldapProperty;
			// Only the first resolved registry is searched; an empty result makes ldap[0] throw
			// into the catch, giving TEMP_UNKNOWN.
			ObjectName[] ldapProperties = configService.queryConfigObjects(session, ldap[0], ConfigServiceHelper.createObjectName(null, "Property"), null);
			String nameAttrib = "";
			String valueAttrib = "";
			boolean nameFound = false;
			boolean valueFound = false;
			
			// The scan does not stop at a match. valueFound becomes true if any property with the
			// expected name has the expected value, while valueAttrib keeps the value of the last
			// such property for the report.
			for (int i = 0; i < ldapProperties.length; i++)
			{
				ldapProperty = ldapProperties[i];
				nameAttrib = (String) configService.getAttribute(session, ldapProperty, "name");
				if (nameAttrib.equals(name))
				{
					nameFound = true;
					valueAttrib = (String) configService.getAttribute(session, ldapProperty, "value");
					if (valueAttrib.equals(value))
					{
						valueFound = true;
					}
				}
			}

			// Example: the registry holds name "a" with value "x" and the expected value is "y".
			// nameFound is true and valueFound is false, so the incorrect-value branch prints
			// expected "y" and actual "x".
			if (nameFound == false || valueFound == false)
			{
				StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_FAIL");
				System.out.println("Custom LDAP property creation has failed validation.");
				if (nameFound == true)
				{
					message = "The property " + name + " exists in WAS but with ";
					message += "an incorrect value: ";
					System.out.println(message);
					System.out.println("---------------------------");
					System.out.println("   Expected Value: " + value);
					System.out.println("   Actual Value:   " + valueAttrib);
					System.out.println("---------------------------");
				}
				else
					System.out.println("The property " + name + " does not exist in WAS.");
			}
			else
			{
				StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_OK");
				System.out.println("The custom LDAP property " + name + " has been validated.");
			}
			configService.discard(session);
		}
		catch (Exception ex)
		{
			StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_UNKNOWN");
			System.out.println("Create LDAP custom property " + name +" validation " +
					"process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			ex.printStackTrace();
		}
		
	}
}
