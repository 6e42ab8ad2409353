/*
 * Creates or updates a J2EEResourceProperty in the J2EEResourcePropertySet of a named
 * SchedulerConfiguration. The named SchedulerProvider is only checked for existence; the
 * configuration is then searched across the whole scope. A missing property set is created and
 * saved first, then resolved again. The property attributes are built once and applied to every
 * property with the same name, or to a new property if none matches. The session is then saved and
 * reload is called. Failures become an Ant BuildException.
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

public class SchedulerConfigurationCustomPropertyCreateImpl extends AbstractAdminBeanImpl {

	@SuppressWarnings("unchecked")
	public void execute(ConnectionHelper connCtx, BeanProperties ctx) {

		ConfigService configService = null;
		Session session = new Session();
		String cell = ctx.getProperty("cell");
		String node = ctx.getProperty("node");
		String server = ctx.getProperty("server");

		String name = ctx.getProperty("name");
		String value = ctx.getProperty("value");
		String description = ctx.getProperty("description");
		String schedulerName = ctx.getProperty("schedulerProviderName");
		String schedulerConfigName = ctx.getProperty("schedulerName");
		
		String required = ctx.getProperty("required");
		String type = ctx.getProperty("type");
		
		try {
			configService = connCtx.getConfigServiceProxy();
			ObjectName scopeName = configService.resolve(session,
					getScope(cell, node, server))[0];

			ObjectName[] schedulerProviders = configService.queryConfigObjects(
					session, scopeName, ConfigServiceHelper.createObjectName(
							null, "SchedulerProvider"), null);

			ObjectName schedulerProviderObject = null;
			// There is no break, so the last provider with this name is kept, though the code only
			// checks that it is non-null.
			for (int i = 0; i < schedulerProviders.length; i++) {
				if (((String) configService.getAttribute(session,
						schedulerProviders[i], "name"))
						.equals(schedulerName)) {
					
					schedulerProviderObject = schedulerProviders[i];
				}
			}

			// Provider Info exist?
			if (schedulerProviderObject == null) {
				System.out.println("No SchedulerProvider with name: " + schedulerName + " exists.");
			} else {

				// The query starts at the scope object, not the provider, so configurations under
				// any provider in the scope can match; the last match wins.
				ObjectName[] schedulerConfigObjects = configService.queryConfigObjects(session, scopeName, 
						ConfigServiceHelper.createObjectName(null, "SchedulerConfiguration"), null);
				
				ObjectName schedulerConfigObject = null;
				for (int i = 0; i < schedulerConfigObjects.length; i++) {
					if (((String) configService.getAttribute(session,
							schedulerConfigObjects[i], "name"))
							.equals(schedulerConfigName)) {
						schedulerConfigObject = schedulerConfigObjects[i];
					}
				}
				if (schedulerConfigObject == null){
					System.out.println("No Scheduler Configuration with name: " + schedulerConfigName + " exists.");
					// Returning here skips every save; finally discards the session, and the task
					// ends without a BuildException.
					return;
				}
				ObjectName[] resourcePropertySet = configService.resolve(session,schedulerConfigObject, "J2EEResourcePropertySet" + "=");

				if (resourcePropertySet.length == 0) {
					System.out.println("No J2EEResourcePropertySet found... creating");
					// An empty AttributeList creates a bare property set in the configuration's
					// "propertySet" attribute; it is saved and reloaded before any property is
					// added.
					configService.createConfigData(session, schedulerConfigObject, "propertySet","J2EEResourcePropertySet",new AttributeList());
					configService.save(session, false);
					super.reload(connCtx, true);
				}
				
				// The set is resolved again because the ObjectName returned by createConfigData
				// above is not kept.
				resourcePropertySet = configService.resolve(session,schedulerConfigObject, "J2EEResourcePropertySet" + "=");
				
				
				// Only the first property set is used, both for this query and for any new
				// property.
				ObjectName[] j2EEResourceProperties = configService.queryConfigObjects(session, resourcePropertySet[0],ConfigServiceHelper.createObjectName(null, "J2EEResourceProperty"), null);

				AttributeList j2EEResourceProps = new AttributeList();
				j2EEResourceProps.add(new Attribute("name", name));
				j2EEResourceProps.add(new Attribute("type", type));
				// The raw string is passed through the inherited getApplicableDataType, together
				// with the property set and the attribute name "value", before it is stored.
				j2EEResourceProps.add(new Attribute("value", getApplicableDataType(configService, session,resourcePropertySet[0], "value", value)));
				j2EEResourceProps.add(new Attribute("description", description));
				// Boolean.valueOf gives false for a missing "required" property or for anything
				// other than "true", ignoring case.
				j2EEResourceProps.add(new Attribute("required", Boolean.valueOf(required)));
				
				boolean found = false;
				// There is no break, so every property with this name is overwritten with the same
				// attributes.
				for (int i = 0; i < j2EEResourceProperties.length; i++) {
					if (((String) configService.getAttribute(session,j2EEResourceProperties[i], "name")).equals(name)) {
						configService.setAttributes(session,j2EEResourceProperties[i], j2EEResourceProps);
						found = true;
						System.out.println("(Scheduler Provider) J2EEResourceProperty property "+ name + " modify success.");
					}
				}
				if (!found) {
					// A new property goes into the set's "resourceProperties" list.
					configService.createConfigData(session,resourcePropertySet[0], "resourceProperties", "J2EEResourceProperty", j2EEResourceProps);
					System.out.println("(Scheduler Provider) J2EEResourceProperty property "+ name + " create success.");
				}
				// This save commits the property change; the earlier property-set save, if one
				// ran, is separate.
				configService.save(session, false);
				super.reload(connCtx, true);
			}
		}
		catch (Exception e) {
			System.out.println("(Scheduler Provider) J2EEResourceProperty property " + name + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally {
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
