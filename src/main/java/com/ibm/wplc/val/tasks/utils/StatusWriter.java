package com.ibm.wplc.val.tasks.utils;

import com.ibm.websphere.models.config.nodecompregistry.NodeCompRegistryCollection;
import com.ibm.wkplc.models.compregistry.GenerateNodeRegistryXML;
import com.ibm.wkplc.models.compregistry.RegistryHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;

import org.apache.tools.ant.BuildException;

/**
 * Utility class for handling status updates
 * 
 */
public class StatusWriter {

	/**
	 * Writes the status
	 * 
	 * @param task
	 *            Abstract task
	 * @param beanProperties
	 *            The bean properties
	 * @param taskName
	 *            Task name
	 * @param componentName
	 *            Component Name
	 * @param status
	 *            Status level
	 * @throws BuildException
	 *             Build Exception
	 * 
	 */
	public static void writeStatus(AbstractAdminBeanImpl task, BeanProperties beanProperties, String taskName,
	        String componentName, String status) throws BuildException {

		// The status property is only updated when the caller already supplied a non-empty status
		// attribute.
		if (!beanProperties.getProperty("status").equals("")) {
			task.setProperty("status", status);
		}

		try {
			GenerateNodeRegistryXML nodeRegistryInstance = new GenerateNodeRegistryXML();
			// Initialization failure is only printed; emit is still attempted and a null result is
			// caught below.
			if (!nodeRegistryInstance.init()) {
				System.out.println("ERROR: Initialization failed");
			}
			NodeCompRegistryCollection compReg = nodeRegistryInstance.emit("registry.xml");

			if (compReg == null) {
				throw new BuildException("Registry does not exist.");
			}

			// Failures always overwrite the registry entry regardless of its current value.
			if (status.equals("TEMP_FAIL")) {
				// The validation ant tasks will always write a failure status to the component registry, the
				// resulting status will be the validation task with a failed status.
				write(taskName, componentName, status);
			} else if (status.equals("TEMP_UNKNOWN")) {
				// Unknown exception revealed.
				// Overwrite the registry status unless it already holds a temporary failure or unknown status.
				String currStatus = RegistryHelper.getComponentStatus(compReg, componentName, taskName);
				// An existing TEMP_FAIL or TEMP_UNKNOWN is kept, so an earlier validation result
				// is not masked by an unknown.
				if (currStatus.equals("FAIL") || currStatus.equals("UNKNOWN") || currStatus.equals("TEMP_OK")
				        || currStatus.equals("OK")) {

					// If the status is already recorded as unknown, fail, or ok within the registry, override the
					// registry status here.
					write(taskName, componentName, status);
				}

			} else if (status.equals("TEMP_OK")) {
				// Validation process is executing without error, if the current component Registry status of the nth task
				// entry contains FAIL or UNKNOWN, then write the registry here with the temp ok value.
				String currStatus = RegistryHelper.getComponentStatus(compReg, componentName, taskName);
				// TEMP_OK replaces only FAIL or UNKNOWN; an existing OK, TEMP_OK or TEMP_FAIL is
				// left as is.
				if (currStatus.equals("FAIL") || currStatus.equals("UNKNOWN")) {
					write(taskName, componentName, status);
				}

			} else {
				throw new BuildException("Validation tasks are only allowed to write status values of:\n" + "TEMP_OK\n"
				        + "TEMP_FAIL\n" + "TEMP_UNKNOWN\n" + "Validation tooling attempted to write: " + status);
			}

		} catch (Exception e) {
			// Wraps every failure, including the BuildExceptions thrown above.
			throw new BuildException(e);
		}
	}

	/**
	 * Writes the status
	 * 
	 * @param taskName
	 *            Task name
	 * @param componentName
	 *            Component Name
	 * @param status
	 *            Status level
	 * @throws BuildException
	 *             Build Exception
	 */
	private static void write(String taskName, String componentName, String status) throws BuildException {

		try {
			// Loads the registry again instead of reusing the caller's copy, so each write reads
			// the current file.
			GenerateNodeRegistryXML nodeRegistryInstance = new GenerateNodeRegistryXML();
			if (!nodeRegistryInstance.init()) {
				System.out.println("ERROR: Initialization failed");
			}
			NodeCompRegistryCollection compReg = nodeRegistryInstance.emit("registry.xml");

			if (compReg == null) {
				throw new BuildException("Registry does not exist.");
			}

			// Save happens only when an entry for this component and task was updated.
			if (!RegistryHelper.updateComponentStatus(compReg, componentName, taskName, status)) {
				System.out.println("no registry entries found in component " + componentName + " with taskName: "
				        + taskName);
			} else {
				nodeRegistryInstance.save(compReg);
			}

		} catch (Exception e) {
			throw new BuildException(e);
		}

	}

}
