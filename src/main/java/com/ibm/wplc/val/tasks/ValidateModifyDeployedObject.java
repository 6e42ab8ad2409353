package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import java.util.ArrayList;

import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Validate modify deployed object task. Validates the first target mapping of the
 * named application's deployed object, which ModifyDeployedObject changes.
 * 
 * @see BaseSecurityValidate
 */
public class ValidateModifyDeployedObject extends BaseSecurityValidate {
	/**
	 * The main method to invoke the logic.
	 * 
	 * @param helper the ConnectionHelper object to acquire the MBeanServer connection
	 * @param bp the BeanProperties object to access task parameters
	 */
	@Override
	public void execute(ConnectionHelper helper, BeanProperties bp) {
		String taskName = bp.getProperty("task");
		String componentName = bp.getProperty("componentName");

		// Create array to hold settings that are not valid
		ArrayList<String> invalidAttributes = new ArrayList<String>();
		// Create array to hold settings set incorrectly
		ArrayList<String> nonExistantAttributes = new ArrayList<String>();

		try {
			Session session = new Session();
			ConfigService configService = helper.getConfigServiceProxy();

			// Get the deployed object of the Deployment, then its first target mapping
			ObjectName depObj = configService.resolve(session, "Deployment=" + bp.getProperty("appname"))[0];
			ObjectName depObjName = (ObjectName) ConfigServiceHelper.getAttributeValue(
					configService.getAttributes(session, depObj, new String[] { "deployedObject" }, false), "deployedObject");
			AttributeList targetAttrs = (AttributeList) ((ArrayList) configService.getAttribute(session, depObjName, "targetMappings")).get(0);

			// Do the validation
			doWork(helper, bp, ConfigServiceHelper.createObjectName(targetAttrs), configService, null, true, null,
					invalidAttributes, nonExistantAttributes);

			// Were there any problems?
			if (invalidAttributes.isEmpty() && nonExistantAttributes.isEmpty()) {
				System.out.println("Deployed object settings have been validated.");
				// Write out our status file.
				StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_OK");
			} else {
				// Settings that are not valid are listed alone; settings set incorrectly come as
				// triples of setting, expected and actual.
				System.out.println("Deployed object settings have failed validation due to the following errors:");
				System.out.println("Not valid deployed object settings: " + invalidAttributes);
				System.out.println("Settings set incorrectly (setting, expected, actual): " + nonExistantAttributes);
				// Write out our status file.
				StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_FAIL");
			}

			// Dispose of the session.
			configService.discard(session);
		} catch (Exception e) {
			// Write out an UNKNOWN status if there was an unexpected failure.
			StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_UNKNOWN");
			System.out.println("Deployed object validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");

			// Print out the details of the exception.
			e.printStackTrace();
		}
	}
}
