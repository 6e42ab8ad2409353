/*
 * Creates one resource environment provider for each .properties file in a directory, at the
 * cell/node/server scope. execute lists the directory, and processPropertyFile turns each file
 * name into a provider name with rpPrefix in front. executeResourceProviderUpdates then creates
 * that provider, with an empty J2EEResourcePropertySet, when no provider of that name exists
 * there. Each provider is handled in its own config session, which is saved and then discarded;
 * the file contents are never read.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.io.File;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class REProviderCreateByDirectoryImpl extends AbstractAdminBeanImpl {
	
	public void execute(ConnectionHelper connectionHelper, BeanProperties p) {
		try {
			String directoryLocation = p.getProperty("rpPropertyDirectoryName");
			File PropDirectory = new File(directoryLocation);
			// A path that is missing or is not a directory only prints a message, and the task
			// returns without failing the build.
			if (PropDirectory.isDirectory() != true) {
				System.out.println("Parameter rpPropertyDirectoryName must be a directory");
			} else {

				System.out
						.println("Processing property files in directory: " + directoryLocation);
				// File.list gives no guaranteed order, so the order in which providers are created
				// can vary between runs.
				String[] propFiles = PropDirectory.list();
				for (int i = 0; i < propFiles.length; i++) {
					String propFileLocation = directoryLocation + "/" + propFiles[i];
					File propFile = new File(propFileLocation);
					// Only regular files whose names end in ".properties" count; subdirectories
					// and other files are skipped.
					if (propFile.isFile() && propFile.getName().endsWith(".properties")) {
						System.out.println("Processing property file: " + propFileLocation);
						processPropertyFile(connectionHelper, p, propFileLocation);
					}
				}
			}
		} catch (Exception ex) {
			// Exceptions are logged and rethrown, so one failing file stops the rest and fails
			// the build.
			System.out.println("Direcory IO Exception " + ex.toString());
			throw new BuildException(ex);
		}
	}
	
	public void processPropertyFile(ConnectionHelper connectionHelper, BeanProperties p, String propFileLocation) {
		
		String providerPrefix = p.getProperty("rpPrefix");
		// This relies on execute joining the path with "/", so the last slash comes just before
		// the bare file name.
		int firstChar = propFileLocation.lastIndexOf("/");
		int lastChar = propFileLocation.lastIndexOf(".properties");
		// For example, rpPrefix "WP" with "/opt/rp/Mail.properties" gives keyName "Mail" and
		// provider name "WP Mail"; the trim drops the leading space when the prefix is empty.
		String keyName = propFileLocation.substring(firstChar + 1, lastChar);
		
		executeResourceProviderUpdates(connectionHelper, p, (providerPrefix + " " + keyName).trim());
	}
	
	public void executeResourceProviderUpdates(ConnectionHelper connectionHelper, BeanProperties p,
			String propertySetName) {
		String cell = p.getProperty("cell");
		String node = p.getProperty("node");
		String server = p.getProperty("server");
		String required = "false";
		ObjectName resourceEnvProvider = null;
		Session session = new Session();
		ConfigService configService =null;
		
		String scope = "";
		
		try {
			configService = connectionHelper.getConfigServiceProxy();
			// This getScope overload also receives the connection helper, unlike the
			// three-argument form used by the other admin beans here.
			scope = getScope(cell, node, server, connectionHelper);
			ObjectName scopeName = configService.resolve(session, scope)[0];

			ObjectName[] resourceEnvProviders = configService.queryConfigObjects(session, scopeName,
					ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider"), null);
			
			// Every provider under the scope is compared by name, and the last match wins; a
			// provider that already exists is left unchanged.
			for (int j = 0; j < resourceEnvProviders.length; j++) {

				String name = (String) configService.getAttribute(session, resourceEnvProviders[j], "name");

				if (name.equals(propertySetName)) {
					resourceEnvProvider = resourceEnvProviders[j];
				}
			}
			
			if (resourceEnvProvider == null) {
				System.out.println("No Resource Environment Provider with name: " + propertySetName  + " exists. Will create. ");
				// CONFIGURE RESOURCE ENV PROVIDER
				AttributeList attributeList = new AttributeList();
				attributeList.add(new Attribute("name", propertySetName));
				// The provider is created under the scope object, and then a
				// J2EEResourcePropertySet is created as its propertySet, which
				// REProviderCustPropUpdateByDirectoryImpl later resolves in order to add
				// properties.
				resourceEnvProvider = configService.createConfigData(session, scopeName, "ResourceEnvironmentProvider", "ResourceEnvironmentProvider", attributeList);
				configService.createConfigData(session, resourceEnvProvider, "propertySet", "J2EEResourcePropertySet",
						new AttributeList());
				System.out.println("Resource Environment Provider - " + propertySetName + "- create success.");
			} else {
				System.out.println("Resource Environment Provider with name and scope already exist : " + propertySetName + "  "+ scope);
			}
			
			if (resourceEnvProvider == null) {
				
				System.out.println("Can not find or create Resource Environment Provider with name and scope : " + propertySetName + "  "+ scope);
				return;
			}
			
			// The save also runs when the provider already existed, in which case the session
			// holds no changes to commit.
			configService.save(session, false);
		} catch (Exception ex) {
			System.out.println("(Resource ENV Provider)  " + propertySetName + " create fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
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
