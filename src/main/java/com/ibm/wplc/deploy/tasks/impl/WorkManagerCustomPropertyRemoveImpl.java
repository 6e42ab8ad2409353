/*
 * Deletes a J2EEResourceProperty by name from the property set of a named WorkManagerInfo at a
 * cell, node or server scope. It follows the same lookup chain as the create task: scope,
 * WorkManagerProvider by name, WorkManagerInfo by name, then its J2EEResourcePropertySet. Each
 * missing link ends the task with a message instead of creating anything. Matching properties are
 * deleted, the session saved and the inherited reload invoked. Failures become BuildException, and
 * the session is discarded in finally.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * Removes a custom property from a work manager.
 * 
 */
public class WorkManagerCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		String propertyName = props.getProperty("name");
		String workManagerProviderName = props.getProperty("workManagerProviderName");
		String workManagerName = props.getProperty("workManagerName");
		ObjectName workManagerInfo = null;
		Session session = new Session();
		ConfigService configService = null;

		try {
			configService = connectionHelper.getConfigServiceProxy();
			String resolveScope = getScope(cell, nodeName, serverName); 
			
			// Checking the resolve result first turns an unknown scope into a message and a normal
			// return rather than an index exception.
			ObjectName[] services = configService.resolve(session, resolveScope);
			if (services.length <= 0) {
				System.out.println("Nothing found at this scope... exiting");
				return;
			}
			ObjectName scopeName = configService.resolve(session, resolveScope)[0];
			ObjectName[] wmps = configService.queryConfigObjects(session, scopeName, ConfigServiceHelper.createObjectName(null, "WorkManagerProvider"),
							null);
			ObjectName wmp = null;
			for (int i = 0; i < wmps.length; i++) {
				if (((String) configService.getAttribute(session, wmps[i], "name")).equals(workManagerProviderName)) {
					wmp = wmps[i];
				}
			}
			// The provider only decides whether the task continues; the WorkManagerInfo lookup
			// below searches the scope, not wmp.
			if (wmp == null) {
				System.out.println("No Work Manager Provider with name: " + workManagerProviderName + " exists.");
				return;
			}

			ObjectName[] wmis = configService.queryConfigObjects(session, scopeName, ConfigServiceHelper.createObjectName(null, "WorkManagerInfo"),
							null);
			ObjectName wmi = null;
			for (int i = 0; i < wmis.length; i++) {
				if (((String) configService.getAttribute(session, wmis[i], "name")).equals(workManagerName)) {
					wmi = wmis[i];
				}
			}
			if (wmi == null) {
				System.out.println("No Work Manager Info with name: " + workManagerName + " exists.");
				return;
			}

			// Step 1, check to see if a property set exists, if it does not, there is nothing to remove
			if (configService.resolve(session, wmi, "J2EEResourcePropertySet=").length == 0) {
				System.out.println("No J2EEResourcePropertySet found... exiting...");
				// This save commits nothing new, since no change was made in the session, and the
				// return skips reload.
				configService.save(session, false);
				return;
			}

			// Step 2, remove the property
			ObjectName propertySet = configService.resolve(session, wmi, "J2EEResourcePropertySet=")[0];

			ObjectName[] resourceProperties = configService.queryConfigObjects(session, propertySet, ConfigServiceHelper.createObjectName(null,
								"J2EEResourceProperty"), null);
			// All properties with the name are deleted, or none if no name matches; the save and
			// reload below run either way.
			for (int i = 0; i < resourceProperties.length; i++) {
				if (((String) configService.getAttribute(session, resourceProperties[i], "name")).equals(propertyName)) {
					configService.deleteConfigData(session, resourceProperties[i]);
					System.out.println("(Work Manager Info) J2EEResourceProperty property " + propertyName + " delete success.");
				}
			}
			configService.save(session, false);
			// Only this path calls reload, after a successful save; every early return above skips
			// it.
			super.reload(connectionHelper, true);
		} catch (Exception e) {
			System.out.println("(Work Manager Info) J2EEResourceProperty property " + propertyName + " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				if (configService != null) {
					configService.discard(session);
				}
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}

		}
	}

}
