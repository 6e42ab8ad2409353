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
 * Validate modify CUR security task.
 *
 */
public class ValidateModifyCURSecurity extends BaseSecurityValidate
{

	/**
	 * The main method to invoke the logic.
	 * 
	 * @param helper the ConnectionHelper object to acquire the MBeanServer connection
	 * @param bp the BeanProperties object to access task parameters
	 */
	@Override
	public void execute(ConnectionHelper helper, BeanProperties bp)
	{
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

		try 
		{
			// Creates a session object.
			Session session = new Session();

			// Get the ConfigService proxy.
			ConfigService configService = helper.getConfigServiceProxy();

			// Create the fully qualified scope using what was passed in
			String scope = getScope(cell, node, server);

			// Specify a CustomUserRegistry containment under Security
			String containmentPath = ":Security=:CustomUserRegistry=";

			// Get the CustomUserRegistry ObjectName
			ObjectName cur[] = configService.resolve(session, scope + containmentPath);

			// Do the validation
			doWork(helper, bp, cur[0], configService, null, true, null, invalidAttributes, nonExistantAttributes);

			// Were there any CUR security problems?
			if (invalidAttributes.isEmpty() && nonExistantAttributes.isEmpty()) 
			{
				// Write out our status file.
				StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_OK");
				System.out.println("CUR security settings have been validated.");
			}
			else
			{
		        // Write out our status file.
		        StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_FAIL");

			    System.out.println("CUR security settings have failed validation due to the following errors:");
				if (!invalidAttributes.isEmpty())
				{
					System.out.println("The following settings were expected but not valid CUR security settings in WAS:");
					System.out.println("---------------------------");
					for (Iterator<String> it = invalidAttributes.iterator(); it.hasNext();)
					{
						String s = (String) it.next();
						System.out.println("   " + s);
						System.out.println("---------------------------");
					}
				}
				if (!nonExistantAttributes.isEmpty())
				{
					// Output the problems
					System.out.println("The following settings were set incorrectly in WAS:");
					System.out.println("---------------------------");
					// Entries come in triples of setting, expected and actual, so each pass takes
					// three elements; a list whose length is not a multiple of three would throw
					// NoSuchElementException.
					for (Iterator<String> it = nonExistantAttributes.iterator(); it.hasNext();)
					{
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
		} 
		catch (Exception e)
		{
	        // Write out an UNKNOWN status if there was an unexpected failure.
	        StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_UNKNOWN");
			System.out.println("CUR security validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");

			// Print out the details of the exception.
			e.printStackTrace();
		}
	}
}
