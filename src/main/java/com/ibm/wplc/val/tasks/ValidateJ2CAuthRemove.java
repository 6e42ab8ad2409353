/*
 * Confirms that a J2C authentication entry was removed by searching the JAASAuthData entries under
 * cell security for the given alias. If the alias is still present, it writes TEMP_FAIL and prints
 * the entry's alias and description. If it is absent, it writes TEMP_OK, and it writes
 * TEMP_UNKNOWN if an exception is thrown.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateJ2CAuthRemove extends AbstractAdminBeanImpl{

	@Override
	public void execute(ConnectionHelper connectionHelper,
						BeanProperties props) {
		
		String uniqueAlias = props.getProperty("alias");
		
		String cellName = props.getProperty("cell");
		String componentName = props.getProperty("componentName");
		String wplcTaskId = props.getProperty("task");
		
		// An empty task id falls back to "remove-j2c-auth" for the status record and messages.
		if(wplcTaskId.equals("")) {
			wplcTaskId = "remove-j2c-auth";
		}
		
		try {
			Session configSession = new Session();
			ConfigService configServiceProxy = connectionHelper.getConfigServiceProxy();
			boolean found = false;
			String description = null;
			
			// Entries are resolved at cell scope only, the same path the creation check searches.
			ObjectName[] authEntryList = configServiceProxy.resolve(configSession, "Cell="+ cellName+
														":Security=:JAASAuthData=");
			for(int i = 0; i < authEntryList.length; i++){
				String currAlias = (String) configServiceProxy.getAttribute(configSession, 
														authEntryList[i], "alias");
				// The expected alias is the receiver, so an entry with a null alias does not
				// match.
				if(uniqueAlias.equals(currAlias)){
					found = true;
					// The description is read only to identify the remaining entry in the failure
					// report.
					description  = (String) configServiceProxy.getAttribute(configSession, 
														authEntryList[i], "description");
					break;
				}
			}
			// A found alias means the removal did not happen, so presence is the failure case.
			if(found){
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
				System.out.println("J2C Authentication entry removal has failed validation. ");
				System.out.println("The following authentication entry is still present in the security " +
						"table:");
				System.out.println("Name: "+uniqueAlias);
				System.out.println("Description: "+description);
			}
			else
			{
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_OK");
				System.out.println("Removal of J2C Authentication entry "+uniqueAlias+" has been"
						+ " validated.");
			}
			// Reached only when no exception was thrown.
			configServiceProxy.discard(configSession);

		} catch (Exception e){
			StatusWriter.writeStatus(this, props,wplcTaskId, componentName, "TEMP_UNKNOWN");
			System.out.println("Remove J2CAuth validation process has failed.");
			System.out.println("Setting "+wplcTaskId+" status to UNKNOWN.");
			e.printStackTrace();
		}

	}
}
