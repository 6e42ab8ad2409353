/*
 * Checks that the scoped LDAP user registry no longer has a custom property with the given name.
 * It records TEMP_FAIL if one remains, TEMP_OK if none does, and TEMP_UNKNOWN on any exception.
 * All registry properties are resolved in one call and compared by name before the config session
 * is discarded.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateLDAPCustomPropertyRemove extends AbstractAdminBeanImpl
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
		if (task.equals(""))
			task = "";
		
		try
		{
			Session session = new Session();
			String prefix = getScope(cellName, nodeName, serverName);
			ConfigService configService = helper.getConfigServiceProxy();
			// Appending :Property= resolves the registry's property objects directly, so no
			// registry indexing is needed; when nothing resolves, the result is just an empty
			// array.
			ObjectName[] ldapProperties = configService.resolve(session, prefix + ":Security=:LDAPUserRegistry=:Property=");
			ObjectName ldapProperty;
			String nameAttrib;
			boolean found = false;
			
			// The scan keeps going after a match, but one exact, case-sensitive name match is
			// enough to fail. An empty array leaves found false and validates the removal.
			for (int i = 0; i < ldapProperties.length; i++)
			{
				ldapProperty = ldapProperties[i];
				nameAttrib = (String) configService.getAttribute(session, ldapProperty, "name");
				if (nameAttrib.equals(name))
					found = true;
			}
			
			if (found == true)
			{
				StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_FAIL");
				System.out.println("Remove custom LDAP property has failed validation.");
				message = "Property " + name + " is still present in WAS.";
				System.out.println(message);
			}
			else
			{	
				StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_OK");
				System.out.println("Remove custom LDAP property " + name +" has been validated.");
			}
			configService.discard(session);
			
		}
		catch (Exception ex)
		{
			StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_UNKNOWN");
			System.out.println("Remove LDAP custom property " + name +" validation " +
					"process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			ex.printStackTrace();
		}
	}
}
