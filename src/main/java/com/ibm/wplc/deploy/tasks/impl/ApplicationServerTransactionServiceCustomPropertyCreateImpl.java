/*
 * Creates or updates a named custom property on an application server's transaction service.
 * execute reads the scope and property fields from the bean properties and resolves the
 * transaction service through the WebSphere config service. It then compares each existing
 * Property child by name: every match has all four attributes overwritten, and when nothing
 * matches a new Property is created. The changes are saved in one config session, and the finally
 * block discards that session on success or failure.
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

public class ApplicationServerTransactionServiceCustomPropertyCreateImpl extends AbstractAdminBeanImpl {

	public ApplicationServerTransactionServiceCustomPropertyCreateImpl() {}
	
	public void execute(ConnectionHelper connectionHelper, BeanProperties properties) {

		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String name = properties.getProperty("name");
		String value = properties.getProperty("value");
		String description = properties.getProperty("description");
		String required = properties.getProperty("required");
		
		AttributeList attrs = null;
		Session session = new Session();
		ConfigService configService = null;
		ObjectName[] objects = null;
		ObjectName target = null;

		try {
			
			configService = connectionHelper.getConfigServiceProxy();
			String scope = getScope(cell, node, server);
			// The scope string from getScope gets empty-valued ApplicationServer and
			// TransactionService segments, so resolve returns the transaction service config
			// objects beneath that scope rather than the scope itself.
			String scopeWithTrailer = scope + ":ApplicationServer=:TransactionService=";
			ObjectName[] targets = configService.resolve(session, scopeWithTrailer);
			// Only the first resolved object is used; any further matches are ignored.
			target = targets[0];
			// A Property pattern with a null name lists every Property under the transaction
			// service; the loop below filters them by name.
			objects = configService.queryConfigObjects(session, target, ConfigServiceHelper.createObjectName(null, "Property"), null);

			// Configure the attributes 
			attrs = new AttributeList();
			attrs.add(new Attribute("name", name));
			attrs.add(new Attribute("value", value));
			attrs.add(new Attribute("description", description));
			// Boolean.valueOf gives true only for a case-insensitive "true", so a missing or
			// misspelled required value becomes false.
			attrs.add(new Attribute("required", Boolean.valueOf(required)));
			
			// Check if custom property already exists and if so modify, if not create
			boolean madeChange = false;
			for (int i=0; i< objects.length; i++) {
				// Each Property whose name equals the requested name gets the same attribute list,
				// so duplicates sharing a name all end up identical.
				if(((String)configService.getAttribute(session, objects[i], "name")).equals(name)) {
					configService.setAttributes(session, objects[i], attrs);
					madeChange = true;
					System.out.println("TransactionService property " + name + " modify success.");
				}
			}
			
			if (! madeChange) {
				// With no match, a new Property is added to the transaction service's "properties"
				// collection.
				configService.createConfigData(session, target, "properties", "Property", attrs);
				System.out.println("TransactionService property " + name + " create success.");
			}

			configService.save(session, false);
			
		} catch (Exception e) {
			System.out.println("TransactionService property " + name + " create fail.");
			e.printStackTrace();
			// Every failure is rethrown as a BuildException, so the Ant build stops.
			throw new BuildException(e);
		} finally {
			try {
				// Runs after success or failure, so the session is always released. If
				// getConfigServiceProxy threw, configService is still null and the discard is
				// skipped.
				if (configService != null)
					configService.discard(session);
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				// A BuildException thrown from this finally block replaces any BuildException
				// already propagating from the catch above.
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}		
	}
}
