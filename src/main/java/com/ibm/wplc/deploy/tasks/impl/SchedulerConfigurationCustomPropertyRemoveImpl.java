/*
 * Removes a named custom property from a scheduler configuration through the WebSphere
 * ConfigService. execute resolves the cell/node/server scope and checks that a scheduler provider
 * with the given name exists. It then finds the scheduler configuration by name and deletes every
 * J2EEResourceProperty with the given name in that configuration's property set. All lookups and
 * the delete share one Session, which is saved and followed by reload, then discarded in the
 * finally block. A missing scope, provider or configuration ends the call early with a message and
 * no save.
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

public class SchedulerConfigurationCustomPropertyRemoveImpl extends
		AbstractAdminBeanImpl {

	public void execute(ConnectionHelper helper, BeanProperties properties) {
		String cellName = properties.getProperty("cell");
		String nodeName = properties.getProperty("node");
		String serverName = properties.getProperty("server");
		String customPropertyName = properties
				.getProperty("name");
		String schedulerProviderName = properties
				.getProperty("schedulerProviderName");
		String schedulerConfigurationName = properties
				.getProperty("schedulerName");
		ObjectName scope = null;
		Session session = new Session();
		ConfigService configService = null;
		try {
			configService = helper.getConfigServiceProxy();
			String scopeStr = getScope(cellName, nodeName, serverName);

			// resolve is called twice, once here to test for an empty result and again below to
			// take the first match; an empty result ends the task quietly rather than failing the
			// build.
			if (configService.resolve(session, scopeStr).length <= 0) {
				// Nothing found at this scope - go no further
				System.out
						.println("Nothing found at this scope... exiting");
				return;
			}
			ObjectName resolve = configService.resolve(session, scopeStr)[0];
			ObjectName schedulerProviderID = ConfigServiceHelper
					.createObjectName(null, "SchedulerProvider");
			ObjectName[] providerIDs = configService.queryConfigObjects(session,
					resolve, schedulerProviderID, null);
			ObjectName providerID = null;
			// There is no break, so if several providers under the scope share the name, the last
			// one queried is kept. The provider found here is only checked for null; the
			// configuration search below starts from the scope, not from this provider.
			for (int i = 0; i < providerIDs.length; i++) {
				if (((String) configService.getAttribute(session, providerIDs[i],
						"name")).equals(schedulerProviderName))
					providerID = providerIDs[i];
			}

			if (providerID == null) {
				System.out.println("No Scheduler Provider with name: "
						+ schedulerProviderName + " exists.");
				return;
			}
			ObjectName schedulerConfigurationID = ConfigServiceHelper
					.createObjectName(null,
							"SchedulerConfiguration");
			ObjectName[] configIDs = configService.queryConfigObjects(session,
					resolve, schedulerConfigurationID, null);
			ObjectName configID = null;
			// Same rule as the provider loop: with duplicate names the last configuration returned
			// by queryConfigObjects is the one used.
			for (int i = 0; i < configIDs.length; i++) {
				if (((String) configService.getAttribute(session, configIDs[i],
						"name")).equals(schedulerConfigurationName))
					configID = configIDs[i];
			}

			if (configID == null) {
				System.out
						.println("No Scheduler Configuration with name: "
								+ schedulerConfigurationName + " exists.");
				return;
			}
			// The path ending in '=' with no name matches any J2EEResourcePropertySet under the
			// configuration; only the first one found is searched below.
			if (configService.resolve(session, configID,
					"J2EEResourcePropertySet=").length == 0) {
				System.out.println("No J2EEResourcePropertySet found... exiting...");
				// This early return still saves the session, though nothing was changed, and does
				// not call reload.
				configService.save(session, false);
				return;
			}
			ObjectName propertySet = configService.resolve(session, configID,
					"J2EEResourcePropertySet=")[0];
			ObjectName schedulerCustomPropertyID = ConfigServiceHelper
					.createObjectName(null, "J2EEResourceProperty");
			ObjectName[] customPropertyIDs = configService.queryConfigObjects(
					session, propertySet, schedulerCustomPropertyID, null);
			// The loop keeps going after a delete, so every property with a matching name is
			// removed; if none matches, the session is still saved and reloaded with no change.
			for (int i = 0; i < customPropertyIDs.length; i++) {
				if (((String) configService.getAttribute(session,
						customPropertyIDs[i], "name"))
						.equals(customPropertyName)) {
					configService.deleteConfigData(session,
							customPropertyIDs[i]);
					System.out
							.println("(Scheduler Configuration) J2EEResourceProperty property "
									+ customPropertyName
									+ " delete success.");
				}
			}

			configService.save(session, false);
			reload(helper, true);
		} catch (Exception e) {
			// Any failure, including a ClassCastException from a name attribute that is not a
			// String, is logged and rethrown as an Ant BuildException so the build stops.
			System.out
					.println("(Scheduler Configuration) J2EEResourceProperty property "
							+ customPropertyName + " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// Runs on every path, including the early returns; if the config service proxy was
				// never obtained, configService is still null and the discard is skipped.
				if (configService != null)
					configService.discard(session);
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
