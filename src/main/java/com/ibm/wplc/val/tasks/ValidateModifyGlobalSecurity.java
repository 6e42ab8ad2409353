package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;
import com.ibm.wplc.val.tasks.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Validate modify global security task.
 *
 */
public class ValidateModifyGlobalSecurity extends BaseSecurityValidate {
	/**
	 * The main method to invoke the logic.
	 * 
	 * @param helper
	 *            the ConnectionHelper object to acquire the MBeanServer connection
	 * @param bp
	 *            the BeanProperties object to access task parameters
	 */
	@Override
	public void execute(ConnectionHelper helper, BeanProperties bp) {
		// Get our required task parameters.
		String cell = bp.getProperty("cell");
		String node = bp.getProperty("node");
		String server = bp.getProperty("server");

		String taskName = bp.getProperty("task");

		String componentName = bp.getProperty("componentName");
		// A missing task parameter makes equals throw before the try block, so no status is
		// written.
		if (taskName.equals("")) {
			taskName = "";
		}

		// Create array to hold settings that are not valid in WAS
		ArrayList<String> invalidAttributes = new ArrayList<String>();
		// Create array to hold settings set incorrectly in WAS
		ArrayList<String> nonExistantAttributes = new ArrayList<String>();

		// The Security object itself is validated, so there is no nested registry to resolve.
		try {
			// Creates a session object.
			Session session = new Session();

			// Get the ConfigService proxy.
			ConfigService configService = helper.getConfigServiceProxy();

			// Create the fully qualified scope using what was passed in
			String scope = getScope(cell, node, server);

			// Specify a Security containment under a ManagementScope
			String containmentPath = ":Security=";

			// Do the validation
			doWork(helper, bp, configService.resolve(session, scope + containmentPath)[0], configService, null, true,
					null, invalidAttributes, nonExistantAttributes);

			// Were there any global security problems?
			if (invalidAttributes.isEmpty() && nonExistantAttributes.isEmpty()) {
				// Write out our status file.
				if (ValidateUtils.isComponentSpecified(componentName)) {
					// Unlike the other validators, a status file is written only when a component
					// is specified, and the same rule applies to the FAIL and UNKNOWN statuses.
					StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_OK");
				}
				System.out.println("Global security settings have been validated.");
			} else {
				// Write out our status file.
				if (ValidateUtils.isComponentSpecified(componentName)) {
					StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_FAIL");
				}

				// Prints the problems to stdout
				System.out.println("Global security settings have failed validation due " + "to the following errors:");
				if (!invalidAttributes.isEmpty()) {
					System.out.println(
							"The following settings were expected but not valid Global security settings in WAS:");
					System.out.println("---------------------------");
					for (Iterator<String> it = invalidAttributes.iterator(); it.hasNext();) {
						String s = (String) it.next();
						System.out.println("   " + s);
						System.out.println("---------------------------");
					}
				}
				if (!nonExistantAttributes.isEmpty()) {
					// Output the problems
					System.out.println("The following settings were set incorrectly in WAS:");
					System.out.println("---------------------------");
					// Entries are read as triples of setting, expected and actual; the length must
					// be a multiple of three.
					for (Iterator<String> it = nonExistantAttributes.iterator(); it.hasNext();) {
						String s = (String) it.next();
						System.out.println("   Setting:  " + s);
						System.out.println("   Expected: " + it.next());
						System.out.println("   Actual:   " + it.next());
						System.out.println("---------------------------");
					}
				}
			}

			// Dispose of the session.
			configService.discard(session);
		} catch (Exception e) {
			// Write out an UNKNOWN status if there was an unexpected failure.
			if (ValidateUtils.isComponentSpecified(componentName)) {
				StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_UNKNOWN");
			}
			System.out.println("Global security validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");

			// Print out the details of the exception.
			e.printStackTrace();
		}
	}
}
