/*
 * Reads each .properties file in a directory and writes every key=value line as a
 * J2EEResourceProperty of the resource environment provider named rpPrefix plus the file name. It
 * creates the provider and its property set when they are missing. execute picks the files, and
 * processPropertyFile parses their lines, carrying "# Default" comments forward as descriptions.
 * executeResourceProviderUpdates applies one property per call in its own config session, saving
 * and discarding each time. A property with the same name is updated in place; otherwise a new one
 * is added.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class REProviderCustPropUpdateByDirectoryImpl extends AbstractAdminBeanImpl {
	
	public void execute(ConnectionHelper connectionHelper, BeanProperties p) {
		try {
			String directoryLocation = p.getProperty("rpPropertyDirectoryName");
			File PropDirectory = new File(directoryLocation);
			// As in REProviderCreateByDirectoryImpl, a path that is not a directory only prints a
			// message and nothing fails.
			if (PropDirectory.isDirectory() != true) {
				System.out.println("Parameter rpPropertyDirectoryName must be a directory");
			} else {

				System.out
						.println("Processing property files in directory: " + directoryLocation);
				String[] propFiles = PropDirectory.list();
				for (int i = 0; i < propFiles.length; i++) {
					String propFileLocation = directoryLocation + "/" + propFiles[i];
					File propFile = new File(propFileLocation);
					if (propFile.isFile() && propFile.getName().endsWith(".properties")) {
						System.out.println("Processing property file: " + propFileLocation);
						processPropertyFile(connectionHelper, p, propFileLocation);
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("Direcory IO Exception " + ex.toString());
			throw new BuildException(ex);
		}
	}
	
	/**
	 * customDescription lives across loop iterations, so a "# Default" comment attaches to the
	 * next key=value line and is then cleared; other comment lines leave it unchanged.
	 */
	public void processPropertyFile(ConnectionHelper connectionHelper, BeanProperties p, String propFileLocation) {
		String customDescription = "";
		
		String providerPrefix = p.getProperty("rpPrefix");
		
    	//Process File
		try {
			// An IOException while reading is only printed, so the file's remaining lines are
			// skipped without failing the build.
			BufferedReader br = new BufferedReader(new FileReader(propFileLocation));

			String str;
			// 定义一个String类型变量str
			int firstChar = propFileLocation.lastIndexOf("/");
			int lastChar = propFileLocation.lastIndexOf(".properties");
			// For example, "/opt/rp/Mail.properties" with rpPrefix "WP" gives "WP Mail", which is
			// trimmed when it is passed on.
			String keyName = propFileLocation.substring(firstChar + 1, lastChar);
			keyName = providerPrefix + " " + keyName;
			while ((str = br.readLine()) != null) { // 一行一行的读，每次读一行
				String name = "";
				String value = "";
				String description = "";

				// Only lines that start with '#' or contain '=' are acted on; blank lines and any
				// other lines are skipped.
				if (str.startsWith("#")) {
					// Found comment. Either custom description or line to
					// exclude.
					if (str.startsWith("# Default")) {
						// indexOf("D") finds the D of "Default", so "# Default timeout in ms"
						// yields the description "Default timeout in ms".
						customDescription = str.substring((str.indexOf("D")), str.length());
					}
				}
				else if (str.indexOf("=") > -1) {
					// not comment continue process
					name = str.substring(0, str.indexOf("="));
					// The line is split at its first '=', so "url=a=b" gives name "url" and value
					// "a=b"; both are trimmed before use.
					value = str.substring((str.indexOf("=") + 1), str.length());

					description = customDescription;
					customDescription = "";

					System.out.println("name is " + name.trim());
					System.out.println("value is " + value.trim());
					System.out.println("description is " + description);

					// Each property line opens its own session, lookup and save, so a file with n
					// assignments causes n separate saves.
					executeResourceProviderUpdates(connectionHelper, p, keyName.trim(), name.trim(), value.trim(), description.trim());

				}
			}
			br.close();
		} catch (IOException ex) {
			System.out.println("File IO Exception " + ex.toString());
		}
	}
	
	/**
	 * Creates the provider when it is missing, in the same way as REProviderCreateByDirectoryImpl,
	 * and then adds or updates a single property.
	 */
	public void executeResourceProviderUpdates(ConnectionHelper connectionHelper, BeanProperties p,
			String propertySetName, String name, String value, String description) {
	
		String cell = p.getProperty("cell");
		String node = p.getProperty("node");
		String server = p.getProperty("server");
		String required = "false";
		Session session = new Session();
		ConfigService configService =null;
		
		try {
			configService = connectionHelper.getConfigServiceProxy();
			ObjectName scopeName = configService
			.resolve(session, getScope(cell, node, server, connectionHelper))[0];

			ObjectName[] resourceEnvProviders = configService.queryConfigObjects(session, scopeName,
					ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider"), null);
			ObjectName resourceEnvProvider = null;
			// If several providers share the name, the last one matched is used.
			for (int j = 0; j < resourceEnvProviders.length; j++) {

				String providerName = (String) configService.getAttribute(session,resourceEnvProviders[j], "name");

				 if (providerName.equals(propertySetName)) {
				 //should be a single match
				 
				 resourceEnvProvider = resourceEnvProviders[j];
				 }
				
			}
			if (resourceEnvProvider == null) {
				System.out.println("No Resource Environment Provider with name: " + name  + " exists. Will create. ");
				// CONFIGURE RESOURCE ENV PROVIDER
				AttributeList attributeList = new AttributeList();
				attributeList.add(new Attribute("name", propertySetName));
				resourceEnvProvider = configService.createConfigData(session, scopeName, "ResourceEnvironmentProvider", "ResourceEnvironmentProvider", attributeList);
				configService.createConfigData(session, resourceEnvProvider, "propertySet", "J2EEResourcePropertySet",
						new AttributeList());
				System.out.println("Resource Environment Provider - " + name + "- create success.");
			} else {
				System.out.println("Updating Resource Environment Provider with name: " + name);
			}

			if (resourceEnvProvider == null) {
				//create resourceEnvprovider request fails, can not chage and save
				System.out.println("Can not find or create Resource Environment Provider with name: " + name + " Will return. ");
				return;
			}

			//CONFIGURE PROPERTY
			ObjectName propertySet = configService.resolve(session, resourceEnvProvider, "J2EEResourcePropertySet=")[0];
			
			ObjectName[] resourceEnvProviderPropertys = configService.queryConfigObjects(session, propertySet, ConfigServiceHelper.createObjectName(null, "J2EEResourceProperty"), null);

			AttributeList attributeList = new AttributeList();
			attributeList.add(new Attribute("name", name));
			attributeList.add(new Attribute("value", value));
			attributeList.add(new Attribute("description", description));
			// Boolean.valueOf("false") yields false, so every property written here is marked as
			// not required.
			attributeList.add(new Attribute("required", Boolean.valueOf(required)));

			boolean isExisted = false;
			// Every existing property with a matching name receives the full attribute list, so an
			// empty description clears a previous one; a new property is created under
			// resourceProperties only when nothing matches.
			for (int k = 0; k < resourceEnvProviderPropertys.length; k++) {
				String propertyName = (String) configService.getAttribute(session, resourceEnvProviderPropertys[k], "name");

				if (propertyName.equals(name)) {
					//alternatively, we can create, then update
					
					configService.setAttributes(session, resourceEnvProviderPropertys[k], attributeList);
					isExisted = true;	
					System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + name + " modify success.");
				}
			}
			if (!isExisted) {
				configService.createConfigData(session, propertySet, "resourceProperties", "J2EEResourceProperty", attributeList);
				
				System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + name + " create success.");
			}
			// The provider creation, if any, and the property change are committed together in
			// this one save.
			configService.save(session, false);
		} catch (Exception ex) {
			System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + name + " create fail.");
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
