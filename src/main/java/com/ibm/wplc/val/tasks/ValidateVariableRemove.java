package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;
import com.ibm.wplc.val.tasks.utils.ValidationTaskConstants;

import javax.management.ObjectName;

/**
 * Verifies removal of a variable entry.
 * <p>
 * Required parameters:
 * <ul>
 * <li><b>cell</b> - Cell name to be verified.
 * <li><b>node</b> - (optional) Node name to be verified. If not specified, it will be scoped to the cell.
 * <li><b>server</b> - (optional) Server name to be verified. If not specified, it will be scoped to the cell.
 * <li><b>name</b> - Variable name to be verified.
 * <li><b>componentName</b> - The component name for which the variable is associated.
 * <li><b>task</b> - (optional) The tasksl name for which the variable is associated.
 * </ul>
 * <p>
 * Example:
 * <p>
 * 
 * <pre>
 * 	&lt;validate-var-remove
 *                    name=&quot;AutomationPort&quot;                  &lt;- required
 *           componentName=&quot;wpsapp&quot;                      &lt;- required
 *                    task=&quot;remove-was-variables&quot;        &lt;- optional
 *                    cell=&quot;wpsCell&quot;                     &lt;- required
 *                    node=&quot;wpsNode&quot;                     &lt;- optional
 *                  server=&quot;wpsServer&quot;                   &lt;- optional
 *  /&gt;
 * </pre>
 * 
 */
public class ValidateVariableRemove extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
		String cell = beanProperties.getProperty("cell");
		String node = beanProperties.getProperty("node");
		String server = beanProperties.getProperty("server");
		String variableName = beanProperties.getProperty("name");
		String componentName = beanProperties.getProperty("componentName");
		String task = beanProperties.getProperty("task");
		Session session = null;
		ConfigService cs = null;

		// An empty task attribute falls back to the remove-variables task name.
		if (task.equals("")) {
			task = ValidationTaskConstants.RM_VARIABLES;
		}

		try {
			session = new Session();
			String scope = getScope(cell, node, server) + ":VariableMap=";
			cs = connectionHelper.getConfigServiceProxy();
			// Throws if no variable map resolves, which is reported as unknown.
			ObjectName globalScopeId = cs.resolve(session, scope)[0];
			ObjectName varSubEntryType = ConfigServiceHelper.createObjectName(null, "VariableSubstitutionEntry");
			ObjectName[] varMapEntries = cs.queryConfigObjects(session, globalScopeId, varSubEntryType, null);

			String symbolicName = null;
			String value = null;
			boolean entryExists = false;
			for (int i = 0; i < varMapEntries.length; i++) {
				symbolicName = (String) cs.getAttribute(session, varMapEntries[i], "symbolicName");
				value = (String) cs.getAttribute(session, varMapEntries[i], "value");
				// Any remaining entry with this name means the removal did not take effect; its
				// value is printed for diagnosis.
				if (symbolicName.equals(variableName)) {
					entryExists = true;
					StatusWriter.writeStatus(this, beanProperties, task, componentName, "TEMP_FAIL");
					System.out.println("Variable remove has failed validation.");
					System.out.println("Variable: " + variableName + "was detected in WAS with value: " + value);
				}
			}

			// OK is written only when no entry with the name was seen.
			if (!entryExists) {
				StatusWriter.writeStatus(this, beanProperties, task, componentName, "TEMP_OK");
				System.out.println("Removal of environment variable " + variableName + " has been validated.");
			}

			// Only reached on success; errors skip the discard.
			cs.discard(session);

		} catch (Exception e) {

			StatusWriter.writeStatus(this, beanProperties, task, componentName, "TEMP_UNKNOWN");
			System.out.println("Remove WAS variable validation process has failed.");
			System.out.println("Setting create variable status to UNKNOWN.");
			e.printStackTrace();

		}

	}

}
