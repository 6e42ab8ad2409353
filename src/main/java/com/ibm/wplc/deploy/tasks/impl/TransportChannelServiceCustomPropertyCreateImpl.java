/*
 * Creates or updates a custom Property under one transport channel of the transport channel
 * service at a cell/node/server scope. The channel is found by its type and name properties, and
 * its existing Property children are scanned by name. Every match gets the given name, value,
 * description and required flag, and only when none matches is a new Property added to the
 * channel's properties list. All changes live in one config session that is saved at the end and
 * discarded in finally.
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

public class TransportChannelServiceCustomPropertyCreateImpl extends AbstractAdminBeanImpl {
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties properties) {
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String propertyName = properties.getProperty("name");
		String propValue = properties.getProperty("value");
		String propDescription = properties.getProperty("description");
		String propRequired = properties.getProperty("required");
		String serviceName = properties.getProperty("channelServiceName");
		String serviceType = properties.getProperty("channelServiceType");

		Session session = new Session();
		ConfigService configService = null;
		try {
			configService = connHelper.getConfigServiceProxy();

			// The containment path is the scope, then TransportChannelService, then
			// serviceType=serviceName, so type T with name N ends in ":T=N"; if nothing resolves,
			// index zero throws and the catch reports failure.
			ObjectName objName = configService.resolve(session,
				getScope(cell, node, server) + ":TransportChannelService=:" + serviceType + "=" + serviceName)[0];

			ObjectName[] objectNames = configService.queryConfigObjects(session, objName,
				ConfigServiceHelper.createObjectName(null, "Property"), null);

			AttributeList attrList = new AttributeList();
			attrList.add(new Attribute("name", propertyName));
			attrList.add(new Attribute("value", propValue));
			attrList.add(new Attribute("description", propDescription));
			// Boolean.valueOf yields true only for the text true in any letter case, so TRUE gives
			// true while null, empty or yes all give false.
			attrList.add(new Attribute("required", Boolean.valueOf(propRequired)));

			boolean createNew = true;
			for (int i = 0; i < objectNames.length; ++i) {
				String name = (String) configService.getAttribute(session, objectNames[i], "name");
				// Every Property whose name equals the requested one is overwritten, so duplicates
				// are all updated and none is created; an existing Property with a null name
				// throws here.
				if (name.equals(propertyName)) {
					configService.setAttributes(session, objectNames[i], attrList);
					System.out.println("TransportChannelService property " + propertyName + " modify success.");
					createNew = false;
				}
			}

			if (createNew) {
				// The same attribute list used for updates builds the new Property, so it carries
				// the same four attributes.
				configService.createConfigData(session, objName, "properties", "Property", attrList);
				System.out.println("TransportChannelService property " + propertyName + " create success.");
			}

			configService.save(session, false);
		} catch (Exception ex) {
			System.out.println("TransportChannelService property " + propertyName + " create fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		} finally {
			// discard also runs after a successful save; a BuildException thrown here replaces any
			// exception already leaving the catch block.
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
