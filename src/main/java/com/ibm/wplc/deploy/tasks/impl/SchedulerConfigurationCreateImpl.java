/*
 * Finds a SchedulerProvider by name under the scope, then updates the SchedulerConfiguration
 * beneath it whose name matches, or creates one. It sets the configuration's name, JNDI name,
 * table prefix and poll interval. The resulting configuration object is handed to the inherited
 * doWork, after which the session is saved and reload is called again. A successful run therefore
 * saves and reloads twice: once after the create or modify, and once after doWork. Failures print
 * a message and become an Ant BuildException.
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

public class SchedulerConfigurationCreateImpl extends AbstractAdminBeanImpl {

	@SuppressWarnings("unchecked")
	public void execute(ConnectionHelper connCtx, BeanProperties ctx) {

		ConfigService configService = null;
		Session session = new Session();
		String cell = ctx.getProperty("cell");
		String node = ctx.getProperty("node");
		String server = ctx.getProperty("server");

		String schedulerName = ctx.getProperty("schedulerProvider");
		String configName = ctx.getProperty("name");
		String jndiName = ctx.getProperty("jndiName");
		String pollInterval = ctx.getProperty("pollInterval");
		String tablePrefix = ctx.getProperty("tablePrefix");

		try {
			String scope = getScope(cell, node, server);

			configService = connCtx.getConfigServiceProxy();
			// Despite the variable name, this is the scope object itself, resolved from the scope
			// path with no Security segment; [0] throws if nothing resolves.
			ObjectName securityObject = configService.resolve(session, scope)[0];

			// retrieve Scheduler Provider
			ObjectName[] schedulerProviderObjects = configService.queryConfigObjects(session, securityObject, 
					ConfigServiceHelper.createObjectName(null, "SchedulerProvider"), null);
			
			ObjectName scheduler = null;
			// The break means the first provider with the matching name is used.
			for (int i = 0; i < schedulerProviderObjects.length; i++) {
				String name = (String) configService.getAttribute(session, schedulerProviderObjects[i], "name");
				boolean isName = name.equals(schedulerName);
				if (isName) {
					scheduler = schedulerProviderObjects[i];
					break;
				}

			}
			
			if (scheduler == null) {
				System.out.println("No scheduler provider was found with name: " + schedulerName);
				// Returning from inside the try still runs finally, so the session is discarded
				// and the task ends without a BuildException.
				return;
			}
			
			AttributeList schedulerConfigADs = new AttributeList();

			schedulerConfigADs.add(new Attribute("name",configName));
			schedulerConfigADs.add(new Attribute("jndiName",jndiName));
			schedulerConfigADs.add(new Attribute("tablePrefix",tablePrefix));
			// pollInterval must parse as an int: "30" becomes 30, while null or "30s" throws
			// NumberFormatException before anything is staged, ending in a BuildException.
			schedulerConfigADs.add(new Attribute("pollInterval",new Integer(Integer.parseInt(pollInterval))));
			
			// Only configurations under the chosen provider are searched.
			ObjectName[] schedulerConfigObjects = configService.queryConfigObjects(session, scheduler, 
					ConfigServiceHelper.createObjectName(null, "SchedulerConfiguration"), null);
			
			boolean create = true;

			for (int i = 0; i < schedulerConfigObjects.length; i++) {
				String name = (String) configService.getAttribute(session,schedulerConfigObjects[i], "name");

				if (name.equals(configName)) {
					
					// From here on, scheduler refers to the configuration rather than the
					// provider, and the configuration is what doWork receives.
					scheduler = schedulerConfigObjects[i];

					configService.setAttributes(session, scheduler, schedulerConfigADs);
					configService.save(session, false);
					super.reload(connCtx, true);
					
					create = false;
					System.out.println("Scheduler Configuration " + configName + " modify success.");
					break;
				}	
			}
			if (create) {
				// The provider is the parent here; the returned configuration replaces scheduler
				// for the doWork call.
				scheduler = configService.createConfigData(session,
						scheduler, "SchedulerConfiguration",
						"SchedulerConfiguration",
						schedulerConfigADs);
				System.out.println("Scheduler Configuration " + configName + " created successfully");
				configService.save(session, false);
				super.reload(connCtx, true);
			}
			
			doWork(connCtx, ctx, scheduler, configService, null);
			
			configService.save(session, false);
			super.reload(connCtx, true);
	}
		catch (Exception e) {
			System.out.println("Scheduler Configuration " + configName + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally {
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
