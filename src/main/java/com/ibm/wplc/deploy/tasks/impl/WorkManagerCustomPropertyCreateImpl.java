/*
 * Creates or updates a J2EEResourceProperty in the property set of a named WorkManagerInfo at a
 * cell, node or server scope. It resolves the scope, checks that a WorkManagerProvider with the
 * given name exists, and finds the WorkManagerInfo by name. If that WorkManagerInfo has no
 * J2EEResourcePropertySet, one is created first. The property is then overwritten or added. Each
 * save of a change is followed by the inherited reload, errors become BuildException, and the
 * session is discarded at the end.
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

/**
 * Creates or updates a custom property of a work manager.
 * 
 */
public class WorkManagerCustomPropertyCreateImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		String propertyName = props.getProperty("name");
		String propertyValue = props.getProperty("value");
		String propertyDescription = props.getProperty("description");
		String workManagerProviderName = props.getProperty("workManagerProviderName");
		String workManagerName = props.getProperty("workManagerName");
		String required = props.getProperty("required");
		String type = props.getProperty("type");
		ObjectName workManagerInfo = null;
		Session session = new Session();
		ConfigService configService = null;

		try {
			// The proxy is fetched before getScope, so configService is already set for the
			// finally block even if building the scope throws.
			configService = connectionHelper.getConfigServiceProxy();
			String resolveScope = getScope(cell, nodeName, serverName); 
			// The scope itself is resolved with no child type appended, and both queries below
			// search under it.
			ObjectName scopeName = configService.resolve(session, resolveScope)[0];
			ObjectName[] wmps = configService.queryConfigObjects(session, scopeName, ConfigServiceHelper.createObjectName(null, "WorkManagerProvider"),
							null);
			ObjectName wmp = null;
			// The loop does not break, so when names repeat the last match wins.
			for (int i = 0; i < wmps.length; i++) {
				if (((String) configService.getAttribute(session, wmps[i], "name")).equals(workManagerProviderName)) {
					wmp = wmps[i];
				}
			}
			if (wmp == null) {
				System.out.println("No Work Manager Provider with name: " + workManagerProviderName + " exists.");
				// Returning here ends the task normally: nothing is saved, no exception is thrown,
				// and finally still discards the session.
				return;
			}

			// The work manager is searched across the whole scope, not under the provider just
			// found; wmp only decides whether the task continues.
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

			// Step 1, check to see if a property set exists, if it does not, create it
			if (configService.resolve(session, wmi, "J2EEResourcePropertySet=").length == 0) {
				System.out.println("No J2EEResourcePropertySet found... creating");
				AttributeList setAttributes = new AttributeList();
				// The set is created with no attributes, then saved, and reload is called before
				// Step 2 resolves it.
				configService.createConfigData(session, wmi, "propertySet", "J2EEResourcePropertySet", setAttributes);
				configService.save(session, false);
				super.reload(connectionHelper, true);
			}

			// Step 2, create the property
			ObjectName propertySet = configService.resolve(session, wmi, "J2EEResourcePropertySet=")[0];

			ObjectName[] resourceProperties = configService.queryConfigObjects(session, propertySet, ConfigServiceHelper.createObjectName(null,
								"J2EEResourceProperty"), null);
			AttributeList setAttributes = new AttributeList();
			setAttributes.add(new Attribute("name", propertyName));
			setAttributes.add(new Attribute("type", type));
			// The raw string goes through the inherited getApplicableDataType, with the property
			// set and the attribute name "value", before it is stored.
			setAttributes.add(new Attribute("value", getApplicableDataType(configService, session, propertySet, "value", propertyValue)));
			setAttributes.add(new Attribute("description", propertyDescription));
			// Boolean.valueOf gives true only for "true" in any letter case; null, an empty string
			// or "yes" all give false.
			setAttributes.add(new Attribute("required", Boolean.valueOf(required)));

			boolean created = false;
			// Every property with the name is overwritten, and created then skips the add below.
			for (int i = 0; i < resourceProperties.length; i++) {
				if (((String) configService.getAttribute(session, resourceProperties[i], "name")).equals(propertyName)) {
					configService.setAttributes(session, resourceProperties[i], setAttributes);
					created = true;
					System.out.println("(Work Manager Info) J2EEResourceProperty property " + propertyName + " modify success.");
				}
			}
			if (!created) {
				configService.createConfigData(session, propertySet, "resourceProperties", "J2EEResourceProperty", setAttributes);
				System.out.println("(Work Manager Info) J2EEResourceProperty property " + propertyName + " create success.");
			}
			configService.save(session, false);
			// This save covers both the update and the create path, and reload runs only after it
			// succeeds.
			super.reload(connectionHelper, true);
		} catch (Exception e) {
			System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + propertyName + " create fail.");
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
