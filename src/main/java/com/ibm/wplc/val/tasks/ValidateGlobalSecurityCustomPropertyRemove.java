/*
 * Confirms that a global security custom property was removed. It resolves every Property under
 * the scope's Security object and looks for the given name. If the name is found, it writes
 * TEMP_FAIL; if not, TEMP_OK; and TEMP_UNKNOWN if an exception is thrown.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateGlobalSecurityCustomPropertyRemove extends
		AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connectionHelper,
			BeanProperties props) {
		
		String cellname = props.getProperty("cell");
		String hostname = props.getProperty("node");
		String appserver = props.getProperty("server");
		String propertyName = props.getProperty("name");
		String componentName = props.getProperty("componentName");
		String wplcTaskId = props.getProperty("task");
		
		if(wplcTaskId.equals("")) {
			wplcTaskId = "";
		}
		
		try { 
			Session configSession = new Session();
			String baseScope = getScope(cellname, hostname, appserver);
			ConfigService configServiceProxy = connectionHelper
					.getConfigServiceProxy();
			// Resolves the Property objects directly through the Security containment path,
			// instead of querying beneath a resolved Security object as the create check does.
			ObjectName[] propertyList = configServiceProxy.resolve(
					configSession,
					baseScope
							+ ":Security=:Property=");
			int ascSize = propertyList.length;
			boolean found = false;
			// Every property is read with no early exit; found ends true if any property carries
			// the name.
			for (int k = 0; k < ascSize; k++) {
				String nameOfProp = (String) configServiceProxy
						.getAttribute(configSession, propertyList[k], "name");
				if (nameOfProp.equals(propertyName)) {
					found = true;
				}
			}

			// Presence means the removal did not take effect, so finding the name is the failure
			// case.
			if (found) {
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
				System.out.println("Remove custom global security property has failed validation.");
				System.out.println("Property "+propertyName+" is still present in WAS.");
			} else {
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_OK");
				System.out.println("Removal of custom global security property "+propertyName+" has" +
						" been validated.");
			}
			// Reached only when no exception was thrown.
			configServiceProxy.discard(configSession);

		} catch (Exception e) {
			StatusWriter.writeStatus(this, props,wplcTaskId, componentName, "TEMP_UNKNOWN");
			System.out.println("Remove global security custom property "+propertyName+
								" validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}

	}
}
