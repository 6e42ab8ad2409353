/*
 * Checks that a named global security custom property exists with the expected value. It resolves
 * the Security object under the given scope and queries every Property beneath it. It then scans
 * those properties by name and compares their values. TEMP_FAIL separates a missing property from
 * one that exists with a wrong value; TEMP_OK and TEMP_UNKNOWN cover a match and an exception.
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

public class ValidateGlobalSecurityCustomPropertyCreate extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connectionHelper,
			BeanProperties props) {

		String cellName = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		
		
		String propertyName = props.getProperty("name");
		String propertyVal = props.getProperty("value");
		String componentName = props.getProperty("componentName");
		String wplcTaskId = props.getProperty("task");
		
		if(wplcTaskId.equals("")) {
			wplcTaskId = "";
		}
		
		try { 
			Session configSession = new Session();
			// The scope from getScope gets ":Security=" appended, so the resolve returns the
			// Security object at that scope.
			String cellScope = getScope(cellName, nodeName, serverName)
					+ ":Security=";
			ConfigService configServiceProxy = connectionHelper
					.getConfigServiceProxy();
			ObjectName[] cellList = configServiceProxy.resolve(configSession,
					cellScope);
			// Only the first resolved Security object is searched. Passing a null pattern returns
			// every Property object beneath it.
			ObjectName[] propertyList = configServiceProxy
					.queryConfigObjects(
							configSession,
							cellList[0],
							ConfigServiceHelper
									.createObjectName(null, "Property"),
							null);
			int ascSize = propertyList.length;
			
			boolean found = false;
			boolean valCorrect = false;
			
			String valHolder = "";
			
			// The scan does not stop at the first match. With duplicate names, found is set by any
			// match and valCorrect by any match whose value fits, while valHolder keeps the last
			// value seen.
			for (int k = 0; k < ascSize; k++) {
				String nameOfProp = (String) configServiceProxy
						.getAttribute(configSession, propertyList[k], "name");
				if (nameOfProp.equals(propertyName)) {
					found = true;
					valHolder=(String) configServiceProxy.getAttribute(
							configSession, propertyList[k], "value");
					
					if(valHolder.equals(propertyVal)){
						valCorrect = true;
					}
				}
			}
			
			// Fails both when the name is absent and when no property with that name has the
			// expected value.
			if(!found || !valCorrect){
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
				System.out.println("Custom global security property"+propertyName+
						"has failed validation.");
				// found separates the wrong-value report, which shows expected and actual values,
				// from the plain "does not exist" report.
				if(found){
					System.out.println("The property "+ propertyName +
							" exists in WAS but with an incorrect value: ");
					System.out.println("---------------------------");
					System.out.println("   Expected Value: "+propertyVal);
					System.out.println("   Actual Value: "+valHolder);
					System.out.println("---------------------------");
				}
				else{
					System.out.println("The property "+propertyName+ " does not exist in WAS.");
				}
				
			}
			else{
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_OK");
				System.out.println("The custom global security property "+propertyName+" has been" +
						" validated.");
			}

			// The session is discarded only on the normal path.
			configServiceProxy.discard(configSession);

		} catch (Exception e) {
			StatusWriter.writeStatus(this, props,wplcTaskId, componentName, "TEMP_UNKNOWN");
			System.out.println("Create global security custom property "+propertyName+
								" validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}

	}

}
