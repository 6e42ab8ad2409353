package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;
import com.ibm.wplc.val.tasks.utils.ValidationTaskConstants;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Verifies create variable entry.
 * <p>
 * Required parameters:
 * <ul>
 * <li><b>cell</b> - Cell name to which the variable will be added.
 * <li><b>node</b> - (optional) Node name to which the variable will be added. If not specified, it will be scoped to
 * the cell.
 * <li><b>server</b> - (optional) Server name to which the variable will be added. If not specified, it will be scoped
 * to the cell.
 * <li><b>name</b> - Variable name to be verified.
 * <li><b>value</b> - Variable value to be verirfied.
 * <li><b>componentName</b> - The component name for which the variable is associated, the verified variable needs to
 * be associated with the same component.
 * <li><b>task</b> - (optional) The tasksl name for which the variable is associated, the verified variable needs to be
 * associated with the same component.
 * </ul>
 * <p>
 * Example:
 * <p>
 * 
 * <pre>
 * 	&lt;validate-var-entry
 *                    name=&quot;AutomationPort&quot;                  &lt;- required
 *                    value=&quot;$portletServer_httpsPort&quot;      &lt;- required
 *                    componentName=&quot;wpsapp&quot;                &lt;- required
 *                    task=&quot;create-was-variables&quot;           &lt;- optional
 *                    cell=&quot;wpsCell&quot;                        &lt;- required
 *                    node=&quot;wpsNode&quot;                        &lt;- optional
 *                  server=&quot;wpsServer&quot;                      &lt;- optional
 *  /&gt;
 * </pre>
 * 
 * This task writes the component registry task status.
 * 
 */
public class ValidateVariableEntry extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
		String cell = beanProperties.getProperty("cell");
		String node = beanProperties.getProperty("node");
		String server = beanProperties.getProperty("server");
		String variableName = beanProperties.getProperty("name");
		String variableValue = beanProperties.getProperty("value");
		String componentName = beanProperties.getProperty("componentName");
		String task = beanProperties.getProperty("task");
		Session session = null;
		ConfigService cs = null;

		// An empty task attribute falls back to the create-variables task name for the status
		// write.
		if (task.equals("")) {
			task = ValidationTaskConstants.CR_VARIABLES;
		}

		try {
			session = new Session();
			// The trailing "VariableMap=" matches any variable map at this scope, and only the
			// first is used.
			String scope = getScope(cell, node, server) + ":VariableMap=";
			cs = connectionHelper.getConfigServiceProxy();
			// Throws if nothing resolves, which lands in the catch and records an unknown status.
			ObjectName globalScopeId = cs.resolve(session, scope)[0];
			ObjectName varSubEntryType = ConfigServiceHelper.createObjectName(null, "VariableSubstitutionEntry");
			ObjectName[] varMapEntries = cs.queryConfigObjects(session, globalScopeId, varSubEntryType, null);

			// These attributes are built but not used by the comparison loop below.
			AttributeList requiredAttributes = new AttributeList();
			requiredAttributes.add(new Attribute("symbolicName", variableName));
			requiredAttributes.add(new Attribute("value", variableValue));

			boolean entryExists = false;
			String symbolicName = null;
			String value = null;
			// Every entry with the same name is checked, so duplicates can write several statuses
			// in turn and the last one decides.
			for (int i = 0; i < varMapEntries.length; i++) {
				symbolicName = (String) cs.getAttribute(session, varMapEntries[i], "symbolicName");
				value = (String) cs.getAttribute(session, varMapEntries[i], "value");
				// Name and value comparisons are exact and case-sensitive.
				if (symbolicName.equals(variableName)) {
					entryExists = true;
					if (value.equals(variableValue)) {
						StatusWriter.writeStatus(this, beanProperties, task, componentName, "TEMP_OK");
						System.out.println("Environment variable " + variableName + " has been validated.");
					} else {
						StatusWriter.writeStatus(this, beanProperties, task, componentName, "TEMP_FAIL");
						System.out.println("WAS variable has failed validation.");
						System.out.println("Environment variable " + variableName + "is present in WAS, but the value is incorrect.");
						System.out.println(ValidationTaskConstants.DIVIDER);
						System.out.println("Expected value: " + variableValue);
						System.out.println("Actual value:   " + value);
						System.out.println(ValidationTaskConstants.DIVIDER);
					}
				}
			}

			if (!entryExists) {
				StatusWriter.writeStatus(this, beanProperties, task, componentName, "TEMP_FAIL");
				System.out.println("WAS variable has failed validation.");
				System.out.println("Environment variable " + variableName + " is not present in WAS.");
			}

			// Only reached on success; a failure in the loop skips the discard.
			cs.discard(session);

		} catch (Exception e) {

			// Any lookup error is recorded as unknown rather than failing the build.
			StatusWriter.writeStatus(this, beanProperties, task, componentName, "TEMP_UNKNOWN");
			System.out.println("WAS variable validation process has failed.");
			System.out.println("Setting " + task + " status to UNKNOWN.");
			e.printStackTrace();
		}

	}

}
