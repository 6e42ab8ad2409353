package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.ObjectName;

/**
 * Validate modify LTPA security task. Validates the LTPA, its SingleSignon and
 * its TrustAssociation settings.
 * 
 * @see BaseSecurityValidate
 */
public class ValidateModifyLTPASecurity extends BaseSecurityValidate {
	/**
	 * The main method to invoke the logic.
	 * 
	 * @param helper The {@link ConnectionHelper} which provides access to the
	 *               application server this task is using
	 * @param bp     The {@link BeanProperties} which contains all task attributes
	 */
	@Override
	public void execute(ConnectionHelper helper, BeanProperties bp) {
		// Get our required task parameters.
		String cell = bp.getProperty("cell");
		String node = bp.getProperty("node");
		String server = bp.getProperty("server");

		String componentName = bp.getProperty("componentName");

		// A missing task parameter makes equals throw before the try block, so no status is
		// written.
		String taskName = bp.getProperty("task");
		if (taskName.equals("")) {
			taskName = "";
		}

		// Create array to hold LTPA settings that are not valid in WAS
		ArrayList<String> invalidAttributes = new ArrayList<String>();
		// Create array to hold LTPA settings set incorrectly in WAS
		ArrayList<String> nonExistantAttributes = new ArrayList<String>();
		// Create array to hold invalid SSO settings
		ArrayList<String> invalidSSOAttributes = new ArrayList<String>();
		// Create array to hold SSO settings set incorrectly in WAS
		ArrayList<String> nonExistantSSOAttributes = new ArrayList<String>();
		// Create array to hold invalid TrustAssociation settings
		ArrayList<String> invalidTrustAssociationAttributes = new ArrayList<String>();
		// Create array to hold TrustAssociation settings set incorrectly in WAS
		ArrayList<String> nonExistantTrustAssociationAttributes = new ArrayList<String>();

		try {
			// Create list of attributes to validate for SSO
			ArrayList<String> singleSignOnListAttributes = new ArrayList<String>();
			// SSO and TrustAssociation both have an enabled attribute fed from one shared task
			// parameter, so it is overwritten before each check.
			singleSignOnListAttributes.add("requiresSSL");
			singleSignOnListAttributes.add("domainName");
			singleSignOnListAttributes.add("enabled");
			singleSignOnListAttributes.add("timeout");

			// Create list of attributes to validate for TrustAssociation
			ArrayList<String> trustAssociationListAttributes = new ArrayList<String>();
			trustAssociationListAttributes.add("enabled");

			// Create a session object
			Session session = new Session();

			// Get the ConfigService proxy.
			ConfigService configService = helper.getConfigServiceProxy();

			// Create the fully qualified scope using what was passed in
			String scope = getScope(cell, node, server);

			// Specify an LTPA containment under Security
			String containmentPath = ":Security=:LTPA=";

			// Validate the LTPA settings
			doWork(helper, bp, configService.resolve(session, scope + containmentPath)[0], configService, null, true,
					null, invalidAttributes, nonExistantAttributes);

			// Execute the SSO validation
			// Get an ObjectName from the ConfigService object representing the
			// SSO.
			ObjectName singleSignOn = configService.resolve(session, scope + containmentPath + ":SingleSignon=")[0];

			// Set the enabled attribute for the SSO
			bp.setProperty("enabled", bp.getProperty("SSOEnabled"));

			// Do the validation
			doWork(helper, bp, singleSignOn, configService, null, false, singleSignOnListAttributes,
					invalidSSOAttributes, nonExistantSSOAttributes);

			// Execute the TrustAssociation validation
			// Get an ObjectName from the ConfigService object representing the
			// Trust Association.
			ObjectName trustAssociation = configService.resolve(session,
					scope + containmentPath + ":TrustAssociation=")[0];

			// Set the enabled attribute for the Trust Association.
			bp.setProperty("enabled", bp.getProperty("trustAssociationEnabled"));

			// Do the validation
			doWork(helper, bp, trustAssociation, configService, null, false, trustAssociationListAttributes,
					invalidTrustAssociationAttributes, nonExistantTrustAssociationAttributes);

			// Were there any LTPA problems?
			if (invalidAttributes.isEmpty() && nonExistantAttributes.isEmpty()
					&& nonExistantTrustAssociationAttributes.isEmpty() && invalidTrustAssociationAttributes.isEmpty()
					&& invalidSSOAttributes.isEmpty() && nonExistantSSOAttributes.isEmpty()) {
				// Write out our status file.
				StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_OK");
				System.out.println("LTPA security settings have been validated.");

			} else {
				// Write out our status file.
				StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_FAIL");

				// Prints the problems to stdout
				System.out.println("LTPA security settings have failed validation due " + "to the following errors:");

				if (!invalidAttributes.isEmpty()) {
					System.out.println(
							"The following settings were expected but not valid LTPA security settings in WAS:");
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
					for (Iterator<String> it = nonExistantAttributes.iterator(); it.hasNext();) {
						String s = (String) it.next();
						System.out.println("   Setting:  " + s);
						System.out.println("   Expected: " + it.next());
						System.out.println("   Actual:   " + it.next());
						System.out.println("---------------------------");
					}
				}
				if (!invalidTrustAssociationAttributes.isEmpty()) {
					// Output the problems
					System.out.println("The following Trust Association settings were invalid SSO settings in WAS.");
					System.out.println("---------------------------");
					// One entry per setting, as doWork records a missing attribute.
					for (Iterator<String> it = invalidTrustAssociationAttributes.iterator(); it.hasNext();) {
						String s = (String) it.next();
						System.out.println("   Setting:  " + s);
						System.out.println("---------------------------");
					}
				}
				if (!nonExistantTrustAssociationAttributes.isEmpty()) {
					// Output the problems
					System.out.println("The following Trust Association settings were set incorrectly in WAS");
					System.out.println("---------------------------");
					for (Iterator<String> it = nonExistantTrustAssociationAttributes.iterator(); it.hasNext();) {
						String s = (String) it.next();
						System.out.println("   Setting:  " + s);
						System.out.println("   Expected: " + it.next());
						System.out.println("   Actual:   " + it.next());
						System.out.println("---------------------------");
					}
				}
				if (!invalidSSOAttributes.isEmpty()) {
					// Output the problems
					System.out.println("The following SSO settings were invalid SSO settings in WAS.");
					System.out.println("---------------------------");
					for (Iterator<String> it = invalidSSOAttributes.iterator(); it.hasNext();) {
						String s = (String) it.next();
						System.out.println("   Setting:  " + s);
						System.out.println("---------------------------");
					}
				}
				if (!nonExistantSSOAttributes.isEmpty()) {
					// Output the problems
					System.out.println("The following SSO settings were set incorrectly in WAS");
					System.out.println("---------------------------");
					for (Iterator<String> it = nonExistantSSOAttributes.iterator(); it.hasNext();) {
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
			StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_UNKNOWN");
			System.out.println("LTPA security validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");

			// Print out the details of the exception.
			e.printStackTrace();
		}
	}
}
