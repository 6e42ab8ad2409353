/*
 * Updates an existing data source under a JDBC provider in four phases: plain attributes, J2EE
 * custom properties, connection pool settings and the relational resource adapter link. Each phase
 * is driven by repeated property groups, which are read by the same inner loop that stops once two
 * name or value keys have been seen; a missing key leaves an empty string. The phases run in order
 * on one config session and each ends with its own save. If the data source does not resolve,
 * nothing is changed, but the session is still saved, reload is called, and finally discards the
 * session.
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
 * DataSourceCreateImpl extends this class and replaces execute.
 */
public class DataSourceModifyImpl extends AbstractAdminBeanImpl {

	public DataSourceModifyImpl() {
		super();
	}

	/**
	 * Reads cell, node, server, forceScope, jdbcprovidername and datasourcename, plus the repeated
	 * groups attribute, customproperty, connectionpool and relationalresourceadapter.
	 */
	public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
		String cell = beanProperties.getProperty("cell");
		String node = beanProperties.getProperty("node");
		String server = beanProperties.getProperty("server");
		String jdbcProviderName = beanProperties.getProperty("jdbcprovidername");
		String dataSourceName = beanProperties.getProperty("datasourcename");

		String forceScope = beanProperties.getProperty("forceScope");
		
		AttributeList attributeList = null;
		Session session = null;
		session = new Session();
		ConfigService configService = null;
		ObjectName [] resolvedObjects = null;

		try {
			String scope = getScope(cell, node, server, connectionHelper, forceScope);

			configService = connectionHelper.getConfigServiceProxy();

			// Containment path reused as the base for the property set, connection pool and custom
			// property lookups below.
			String dataSourcePath = scope + ":JDBCProvider=" + jdbcProviderName + ":DataSource=" + dataSourceName;
			resolvedObjects = configService.resolve(session, dataSourcePath);
			if ( resolvedObjects.length != 0 ) {

				// set attribute property of datasource
				ObjectName objectName = resolvedObjects[0];
				attributeList = new AttributeList();
				String name = "";
				String value = "";
				// index counts name and value keys seen in the current group; at 2 the inner loop
				// breaks before advancing the key iterator.
				int index = 0;
				BeanProperties.PropertyIterator propertyIterator = beanProperties.getPropertyIterator("attribute");
				while (propertyIterator.hasMoreElements()) {
					BeanProperties.KeyIterator keyIterator = propertyIterator.getKeyIterator();
					while (keyIterator.hasMoreElements()) {
						String key = keyIterator.getKey();
						if (key.equals("name")) {
							name = keyIterator.getValue();
							index += 1;
						} else if (key.equals("value")) {
							value = keyIterator.getValue();
							index += 1;
						}
						// Name and value keys are counted together, so in a group with keys name,
						// value, other the loop stops after value and never reads other.
						if(index == 2) {
							break;
						}

						keyIterator.next();

					}
					// Plain attributes are added as raw strings; a group name=description,
					// value=Test adds an attribute description with the string Test.
					attributeList.add(new Attribute(name, value));
					System.out.println("adding new attribute: " + name + " with value: " + value);
					// Resetting name, value and index stops one group's values from carrying into
					// a next group that lacks a key.
					name = "";
					value = "";
					index = 0;
					propertyIterator.next();
				}
				// All plain attributes go out in one setAttributes call and are saved before
				// custom properties are touched.
				configService.setAttributes(session, objectName, attributeList);
				configService.save(session, false);
				System.out.println("All Attributes have been processed successfully");

				// set custom properties
				attributeList = new AttributeList();
				name = "";
				value = "";
				index = 0;
				// The resource property set is the parent for newly created custom properties;
				// index 0 assumes the data source has one.
				objectName = configService.resolve(session, dataSourcePath + ":J2EEResourcePropertySet=")[0];
				propertyIterator = beanProperties.getPropertyIterator("customproperty");
				while (propertyIterator.hasMoreElements()) {
					BeanProperties.KeyIterator keyIterator = propertyIterator.getKeyIterator();
					while (keyIterator.hasMoreElements()) {
						String key = keyIterator.getKey();
						if (key.equals("name")) {
							name = keyIterator.getValue();
							index += 1;
						} else if (key.equals("value")) {
							value = keyIterator.getValue();
							index += 1;
						}
						if(index == 2) {
							break;
						}

						keyIterator.next();

					}

					index = 0;

					boolean exists = false;
					ObjectName targetObjectName = null;
					// Lists every custom property each time and compares names exactly; with
					// several equal names, the last match is the one updated.
					ObjectName [] param = configService.resolve(session, dataSourcePath + ":J2EEResourcePropertySet=:J2EEResourceProperty=");
					for(int i = 0; i < param.length; i++) {
						ObjectName propertyObjectName = param[i];
						AttributeList attributes = configService.getAttributes(session, propertyObjectName, new String [] {"name"}, true);
						String propertyName = (String) (ConfigServiceHelper.getAttributeValue(attributes, "name"));
						if( propertyName.equals(name) ) {
							exists = true;
							targetObjectName = propertyObjectName;
					}
					}

					System.out.println("adding new customproperty: " + name + " with value: " + value);
					// An existing property is overwritten in place with the new value, so no
					// duplicate is created; otherwise a new J2EEResourceProperty is created under
					// the property set.
					if( exists == true ) {
						AttributeList existingAttributeList = new AttributeList();
						System.out.println("J2EEResourceProperty " + name + " already exists, setting it to the new value: " + value);
						
						existingAttributeList.add(new Attribute("name", name));
						existingAttributeList.add(new Attribute("value", value));
						configService.setAttributes(session, targetObjectName, existingAttributeList);
					} else {
						// The same attributeList object is passed to every create, with name and
						// value set from the current group.
						ConfigServiceHelper.setAttributeValue(attributeList, "name", name);
						ConfigServiceHelper.setAttributeValue(attributeList, "value", value);
						if( configService.createConfigData(session, objectName, "resourceProperties", "J2EEResourceProperty", attributeList) != null ) {
							System.out.println("added property: " + name + " value: " + value);
						}

					}

					name = "";
					value = "";
					index = 0;
					propertyIterator.next();
				}
				// One save commits every custom property change of this phase.
				configService.save(session, false);
				System.out.println("custom properties added successfully");

				// set connection pool properties
				objectName = configService.resolve(session, dataSourcePath + ":ConnectionPool=")[0];
				attributeList = new AttributeList();
				name = "";
				value = "";
				index = 0;
				propertyIterator = beanProperties.getPropertyIterator("connectionpool");
				while (propertyIterator.hasMoreElements()) {
					BeanProperties.KeyIterator keyIterator = propertyIterator.getKeyIterator();
					while (keyIterator.hasMoreElements()) {
						String key = keyIterator.getKey();
						if (key.equals("name")) {
							name = keyIterator.getValue();
							index += 1;
						} else if (key.equals("value")) {
							value = keyIterator.getValue();
							index += 1;
						}
						if(index == 2) {
							break;
						}

						keyIterator.next();

					}

					// Unlike plain attributes, pool values go through getApplicableDataType with
					// the pool object and attribute name, and the object it returns is stored
					// instead of the raw string.
					Object targetValue = AbstractAdminBeanImpl.getApplicableDataType(configService, session, objectName, name, value);
					attributeList.add(new Attribute(name, targetValue));
					System.out.println("adding new attribute: " + name + " with value: " + value);
					name = "";
					value = "";
					index = 0;
					propertyIterator.next();
				}
				configService.setAttributes(session, objectName, attributeList);
				configService.save(session, false);
				System.out.println("All Attributes have been processed successfully");

				// set relationalResourceAdapter
				attributeList = new AttributeList();
				name = "";
				value = "";
				index = 0;
				String serverValue = "";
				String nodeValue = "";
				String cellValue = "";
				String j2cNameValue = "";
				propertyIterator = beanProperties.getPropertyIterator("relationalresourceadapter");
				while (propertyIterator.hasMoreElements()) {
					BeanProperties.KeyIterator keyIterator = propertyIterator.getKeyIterator();
					while (keyIterator.hasMoreElements()) {
						String key = keyIterator.getKey();
						if (key.equals("name")) {
							name = keyIterator.getValue();
							index += 1;
						} else if (key.equals("value")) {
							value = keyIterator.getValue();
							index += 1;
						}
						if(index == 2) {
							break;
						}

						keyIterator.next();

					}

					// Only j2cServer, j2cNode, j2cCell and j2cName are used, matched ignoring
					// case; other names are ignored, and a repeated name keeps its last value.
					if (name.equalsIgnoreCase("j2cServer")) {
						serverValue = value;
					}

					if (name.equalsIgnoreCase("j2cNode")) {
						nodeValue = value;
					}

					if (name.equalsIgnoreCase("j2cCell")) {
						cellValue = value;
					}

					if (name.equalsIgnoreCase("j2cName")) {
						j2cNameValue = value;
					}

					name = "";
					value = "";
					index = 0;
					propertyIterator.next();
				}

				// The adapter is looked up in the scope built from the collected cell, node and
				// server values; if no adapter resolves, index 0 throws and the task fails.
				ObjectName relationalResourceAdapterNameObject = (configService.resolve(session, getScope(cellValue, nodeValue, serverValue) + ":J2CResourceAdapter=" + j2cNameValue))[0];
				attributeList.add(new Attribute("relationalResourceAdapter", relationalResourceAdapterNameObject));
				// The adapter reference is set on the data source itself, not on the pool object
				// still held in objectName.
				configService.setAttributes(session, resolvedObjects[0], attributeList);
				configService.save(session, false);
				System.out.println("All Attributes have been processed successfully");

			} else {
				System.out.println("DataSource " + dataSourceName + " does not exist.");
			}

			// save session
			System.out.println("saving session...");
			// Runs on both branches, even when the data source was missing; reload runs only after
			// every phase succeeded.
			configService.save(session, false);
			System.out.println("save completed");

			reload(connectionHelper, true);

		} catch (Exception e) {
			System.out.println("DataSource " + dataSourceName + " modify fail.");
			e.printStackTrace();
			// A failure in a later phase lands here after the earlier phases were already saved.
			throw new BuildException(e);
		} finally {
			try {
				if (configService != null)
					configService.discard(session);
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				// An exception thrown here replaces any BuildException already propagating from
				// the catch block.
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	}
}
