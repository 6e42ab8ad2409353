/*
 * Creates or updates a named custom property on an application server's web container. execute
 * reads the scope and property fields, resolves the web container through the WebSphere config
 * service, and checks its Property children by name. Each match has name, value, description and
 * required overwritten; with no match a new Property is created. The session is saved, then
 * discarded in the finally block whether or not the work succeeded.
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

public class ApplicationServerWebContainerCustomPropertyCreateImpl extends AbstractAdminBeanImpl {

	public ApplicationServerWebContainerCustomPropertyCreateImpl() {}
	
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
			// Empty-valued ApplicationServer and WebContainer segments make resolve return the web
			// container config objects under the scope.
			String scopeWithTrailer = scope + ":ApplicationServer=:WebContainer=";
			ObjectName[] targets = configService.resolve(session, scopeWithTrailer);
			// Only the first resolved web container is changed.
			target = targets[0];
			// A null-named Property pattern lists all Property children for the name check below.
			objects = configService.queryConfigObjects(session, target, ConfigServiceHelper.createObjectName(null, "Property"), null);

			// Configure the attributes 
			attrs = new AttributeList();
			attrs.add(new Attribute("name", name));
			attrs.add(new Attribute("value", value));
			attrs.add(new Attribute("description", description));
			// Boolean.valueOf is true only for a case-insensitive "true"; null or other text
			// becomes false.
			attrs.add(new Attribute("required", Boolean.valueOf(required)));
			
			// Check if custom property already exists and if so modify, if not create
			boolean madeChange = false;
			for (int i=0; i< objects.length; i++) {
				// All properties with an equal name receive the same attribute list; the flag
				// stays true after the first match.
				if(((String)configService.getAttribute(session, objects[i], "name")).equals(name)) {
					configService.setAttributes(session, objects[i], attrs);
					madeChange = true;
					System.out.println("ApplicationServer Web Container property " + name + " modify success.");
				}
			}
			
			if (! madeChange) {
				// With no match, the new Property goes into the web container's "properties"
				// collection.
				configService.createConfigData(session, target, "properties", "Property", attrs);
				System.out.println("ApplicationServer Web Container property " + name + " create success.");
			}

			configService.save(session, false);
			
		} catch (Exception e) {
			System.out.println("ApplicationServer Web Container property " + name + " create fail.");
			e.printStackTrace();
			// Failures become a BuildException so the build stops.
			throw new BuildException(e);
		} finally {
			try {
				// configService is null only if getConfigServiceProxy threw, in which case there
				// is no session to discard.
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
