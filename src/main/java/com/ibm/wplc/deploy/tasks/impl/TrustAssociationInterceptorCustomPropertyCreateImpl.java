/*
 * Creates or updates a custom property on an existing trust association interceptor. It resolves
 * the LTPA trust association at a cell/node/server scope and picks the TAInterceptor whose
 * interceptorClassName equals the interceptorName property. It then updates or adds a Property by
 * name in that interceptor's trustProperties list. If no interceptor matches, it only prints a
 * notice: nothing is created and save is skipped, though finally still discards the session.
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

public class TrustAssociationInterceptorCustomPropertyCreateImpl extends AbstractAdminBeanImpl {
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties properties) {
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String propertyName = properties.getProperty("name");
		String propValue = properties.getProperty("value");
		String propDescription = properties.getProperty("description");
		String propRequired = properties.getProperty("required");
		String interceptorName = properties.getProperty("interceptorName");

		Session session = new Session();
		ConfigService configService = null;
		try {
			String scope = getScope(cell, node, server) + ":Security=:LTPA=:TrustAssociation=";
			configService = connHelper.getConfigServiceProxy();

			ObjectName objName = configService.resolve(session, scope)[0];

			ObjectName[] objectNames = configService.queryConfigObjects(session, objName,
					ConfigServiceHelper.createObjectName(null, "TAInterceptor"), null);

			// Stays null until a match is found; with several matching interceptors the last one
			// scanned wins because the loop keeps assigning.
			ObjectName interceptorName_objName = null;
			for (int i = 0; i < objectNames.length; ++i) {
				String name = (String) configService.getAttribute(session, objectNames[i], "interceptorClassName");
				// interceptorName is compared with the class name attribute, so it must hold the
				// full class name the interceptor was registered with.
				if (name.equals(interceptorName)) {
					interceptorName_objName = objectNames[i];
				}
			}

			if (null == interceptorName_objName) {
				System.out.println("No Trust Association Interceptor with name: " + interceptorName + " exists.");
			} else {

				// objectNames is reused: from here on it holds the Property children of the chosen
				// interceptor, not the interceptors.
				objectNames = configService.queryConfigObjects(session, interceptorName_objName,
						ConfigServiceHelper.createObjectName(null, "Property"), null);

				AttributeList attrList = new AttributeList();
				attrList.add(new Attribute("name", propertyName));
				attrList.add(new Attribute("value", propValue));
				attrList.add(new Attribute("description", propDescription));
				// required becomes true only for the text true in any letter case; null or any
				// other text gives false.
				attrList.add(new Attribute("required", Boolean.valueOf(propRequired)));

				boolean createNew = true;
				for (int i = 0; i < objectNames.length; ++i) {
					String name = (String) configService.getAttribute(session, objectNames[i], "name");
					// Every Property with this name is overwritten and blocks creation, so
					// duplicates remain as separate entries with equal values.
					if (name.equals(propertyName)) {
						configService.setAttributes(session, objectNames[i], attrList);
						System.out.println(
								"Trust Association Interceptor custom property " + propertyName + " modify success.");
						createNew = false;
					}
				}

				if (createNew) {
					// New properties go into the interceptor's trustProperties list, not a
					// properties list as in the transport channel task.
					configService.createConfigData(session, interceptorName_objName, "trustProperties", "Property",
							attrList);
					System.out.println(
							"Trust Association Interceptor custom property " + propertyName + " create success.");
				}
				// save is reached only on the branch where an interceptor was found.
				configService.save(session, false);
			}
		} catch (Exception ex) {
			System.out.println("Trust Association Interceptor custom property " + propertyName + " create fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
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
