package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Validate modify LDAP security task. Validates the LDAPUserRegistry, its
 * EndPoint and its LDAPSearchFilter settings.
 * 
 * @see BaseSecurityValidate
 */
public class ValidateModifyLDAPSecurity extends BaseSecurityValidate {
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

		// Create array to hold LDAP settings that are not valid in WAS
		ArrayList<String> invalidAttributes = new ArrayList<String>();
		// Create array to hold LDAP settings set incorrectly in WAS
		ArrayList<String> nonExistantAttributes = new ArrayList<String>();
		// Create array to hold LDAPSearch attributes not set to expected
		// values
		ArrayList<String> invalidSearchAttributes = new ArrayList<String>();
		// Create array to hold LDAPEndpoint attributes not set to expected
		// values
		ArrayList<String> invalidEndpointAttributes = new ArrayList<String>();

		try {
			// Create list of attributes to validate for LDAPUserRegistry
			ArrayList<String> ldapUserRegistryAttributes = new ArrayList<String>();
			// host and port are named for the registry as well as for the endpoint, so a mismatch
			// can be reported twice under different headings.
			ldapUserRegistryAttributes.add("host");
			ldapUserRegistryAttributes.add("port");

			// Create list of attributes to validate for LDAPEndpoint
			ArrayList<String> ldapEndpointListAttributes = new ArrayList<String>();
			ldapEndpointListAttributes.add("host");
			ldapEndpointListAttributes.add("port");

			// Create list of attributes to validate for LDAPSearchFilter
			ArrayList<String> ldapSearchFilterListAttributes = new ArrayList<String>();
			// These names are looked up on the LDAPSearchFilter object and compared with task
			// parameters of the same names.
			ldapSearchFilterListAttributes.add("userFilter");
			ldapSearchFilterListAttributes.add("groupFilter");
			ldapSearchFilterListAttributes.add("userIdMap");
			ldapSearchFilterListAttributes.add("groupIdMap");
			ldapSearchFilterListAttributes.add("groupMemberIdMap");
			ldapSearchFilterListAttributes.add("certificateMapMode");
			ldapSearchFilterListAttributes.add("certificateFilter");

			// Creates a session object.
			Session session = new Session();

			// Get the ConfigService proxy.
			ConfigService configService = helper.getConfigServiceProxy();

			// Create the fully qualified scope using what was passed in
			String scope = getScope(cell, node, server);

			// Specify an LDAPUserRegistry containment under Security
			String containmentPath = ":Security=:LDAPUserRegistry=";

			// Validate the LDAPUserRegistry settings
			doWork(helper, bp, configService.resolve(session, scope + containmentPath)[0], configService,
					ldapUserRegistryAttributes, true, null, invalidAttributes, nonExistantAttributes);

			// Execute the host validation
			doWork(helper, bp, configService.resolve(session, scope + containmentPath + ":EndPoint=")[0],
					configService, null, false, ldapEndpointListAttributes, null, invalidEndpointAttributes);

			// Execute the search filter validation
			doWork(helper, bp, configService.resolve(session, scope + containmentPath + ":LDAPSearchFilter=")[0],
					configService, null, false, ldapSearchFilterListAttributes, null, invalidSearchAttributes);

			// Were there any LDAP problems?
			if (invalidAttributes.isEmpty() && nonExistantAttributes.isEmpty() && invalidSearchAttributes.isEmpty()
					&& invalidEndpointAttributes.isEmpty()) {
				// Write out our status file.
				StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_OK");
				System.out.println("LDAP security settings have been validated.");
			} else {
				// Write out our status file.
				StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_FAIL");

				// Prints the problems to stdout
				System.out.println("LDAP security settings have failed validation due " + "to the following errors:");
				// Report sections are printed in a fixed order, independent of the order in which
				// the checks ran.
				if (!invalidAttributes.isEmpty()) {
					System.out.println(
							"The following settings were expected but not valid LDAP security settings in WAS:");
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
				if (!invalidSearchAttributes.isEmpty()) {
					// Output the problems
					System.out.println("The following search filter settings were set incorrectly in WAS");
					System.out.println("---------------------------");
					// Triples of setting, expected and actual are consumed together; a count that
					// is not a multiple of three would throw.
					for (Iterator<String> it = invalidSearchAttributes.iterator(); it.hasNext();) {
						String s = (String) it.next();
						System.out.println("   Setting:  " + s);
						System.out.println("   Expected: " + it.next());
						System.out.println("   Actual:   " + it.next());
						System.out.println("---------------------------");
					}
				}
				if (!invalidEndpointAttributes.isEmpty()) {
					// Output the problems
					System.out.println("The following host settings were set incorrectly in WAS: ");
					System.out.println("---------------------------");
					for (Iterator<String> it = invalidEndpointAttributes.iterator(); it.hasNext();) {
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
			System.out.println("LDAP security validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");

			// Print out the details of the exception.
			e.printStackTrace();
		}
	}
}
