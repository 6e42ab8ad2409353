/*
 * Deletes a named scheduler configuration from a named scheduler provider using the WebSphere
 * ConfigService. execute resolves the scope, finds the provider by name and searches only that
 * provider's SchedulerConfiguration children. It deletes the first child with a matching name,
 * then saves and calls reload. A missing scope or provider returns early without saving. The
 * Session is discarded in the finally block on every path, and failures become an Ant
 * BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class SchedulerConfigurationRemoveImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper helper, BeanProperties properties) {
		String cellName = properties.getProperty("cell");
		String nodeName = properties.getProperty("node");
		String serverName = properties.getProperty("server");
		String providerName = properties
				.getProperty("schedulerProvider");
		String configName = properties
				.getProperty("name");
		ObjectName scope = null;
		Session session = new Session();
		ConfigService configService = null;
		try {
			String scopeStr = getScope(cellName, nodeName, serverName);
			configService = helper.getConfigServiceProxy();

			// An empty resolve ends the task with a message instead of failing; the scope is
			// resolved again below to take its first match.
			if(configService.resolve(session, scopeStr).length <= 0){
				//Nothing found at this scope - go no further
				System.out.println("Nothing found at this scope... exiting");
				return;
			}
			ObjectName resolve = configService.resolve(session, scopeStr)[0];
			ObjectName providerObjectName = ConfigServiceHelper.createObjectName(
					null, "SchedulerProvider");
			ObjectName[] providerIDs = configService.queryConfigObjects(session,
					resolve, providerObjectName, null);
			
			ObjectName providerID = null;
			// Stops at the first provider whose name matches, so with duplicates the earliest
			// returned by queryConfigObjects is used.
			for(int i = 0; i < providerIDs.length; i++){
				if(((String) configService.getAttribute(session, providerIDs[i], "name")).equals(providerName)){
					providerID = providerIDs[i];
					break;
				}
			}
			
			if(providerID == null){
				System.out.println("No scheduler provider was found with name: " + providerName);
				return;
			}

			AttributeList newValues = new AttributeList();
			newValues.add(new Attribute("name", configName));
			ObjectName schedulerConfigObjectName = ConfigServiceHelper.createObjectName(null, "SchedulerConfiguration");
			
			// Querying from providerID rather than from the scope limits the match to
			// configurations that belong to this provider.
			ObjectName[] schedulerConfigIDs = configService.queryConfigObjects(session, providerID, schedulerConfigObjectName, null);
			// Only the first configuration with a matching name is deleted; if none matches
			// nothing is deleted, but the session is still saved and reload still runs.
			for(int i = 0; i < schedulerConfigIDs.length; i++){
				if(((String) configService.getAttribute(session, schedulerConfigIDs[i], "name")).equals(configName)){
					configService.deleteConfigData(session, schedulerConfigIDs[i]);		
					System.out
					.println("SchedulerConfiguration with name: " + configName
							+ " remove success for server: " + serverName);
					break;
				}
			}

			configService.save(session, false);
			reload(helper, true);
		} catch (Exception e) {
			System.out.println("Scheduler Configuration " + configName
					+ " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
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
