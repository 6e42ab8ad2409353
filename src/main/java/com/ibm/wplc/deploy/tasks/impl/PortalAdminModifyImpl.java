/*
 * Writes a portal administrator user and group into the resource properties of the "WP
 * AccessControlDataManagementService" resource environment provider, and writes the user into the
 * "systemcred.dn" key of the "WP VaultService" provider. execute obtains the config service proxy
 * and calls setPortalAdmin to stage every change in one session. It then saves, and the session is
 * discarded whether or not the save ran. Both providers must exist at the given scope, each with a
 * property set; otherwise a lookup fails and the build stops with a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class PortalAdminModifyImpl extends BaseSecurityModify {

	private static final String RESOURCE_ENVIRONMENT_PROVIDER_NAME= "WP AccessControlDataManagementService";
	private static final String RESOURCE_ENVIRONMENT_PROVIDER_VAULT_NAME= "WP VaultService";
	/**
	 * These are access-control property names whose value becomes the portal admin user; each
	 * listed name that is present is overwritten, and all other properties are left untouched.
	 */
	private static final String [] ADMIN_USERS = {
		"accessControlDataManagement.domain.rel.adminuser", 
		"accessControlDataManagement.domain.cust.adminuser",
		"accessControlDataManagement.domain.comm.adminuser", 
		"accessControlDataManagement.domain.jcr.adminuser"
		};
	/**
	 * These are the group counterparts of ADMIN_USERS, filled from the portalAdminGroup property.
	 */
	private static final String [] ADMIN_GROUPS = {
		"accessControlDataManagement.domain.rel.admingroup", 
		"accessControlDataManagement.domain.cust.admingroup",
		"accessControlDataManagement.domain.comm.admingroup", 
		"accessControlDataManagement.domain.jcr.admingroup"
		};
	/**
	 * This vault property name also receives the admin user as its value.
	 */
	private static final String VAULT_DN = "systemcred.dn";
	
	
		
	@Override
	public void execute(ConnectionHelper connectionHelper, BeanProperties p) {
		
		Session session = new Session();
		ConfigService configService = null;
		try{
			configService = connectionHelper.getConfigServiceProxy();
			setPortalAdmin(session, p, configService);
			configService.save(session, false);
			System.out.println("Portal admin was updated successfully.");
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("An error occurred when setting portal admin.", e);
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

	/**
	 * Stages changes in the session without saving, because execute owns the save and the discard.
	 * The user and the group are handled independently: a missing or empty value skips that half,
	 * so supplying only portalAdminGroup updates only the group properties.
	 */
	private void setPortalAdmin(Session session, BeanProperties properties, ConfigService configService)
			throws CommandNotFoundException, CommandException,
			ConnectorException, ConfigServiceException {
		
		//scope
		String scope = getScope(properties.getProperty("cell"), properties.getProperty("node"), properties.getProperty("server"));
		ObjectName resourceEnvironmentProviderAC = null;
		ObjectName resourceEnvironmentProviderVault = null;
		ObjectName j2eresourcepropertyset = null;
		ObjectName propertySet = null;
		//resolve resourceEnvironmentProviderAC and resourceEnvironmentProviderVault
		ObjectName [] resourceEnvironmentProviders =configService.resolve(session, scope+":ResourceEnvironmentProvider");
		// Scans every provider at the scope, keeping the first provider found with each of the two
		// names.
		for (int i = 0; i < resourceEnvironmentProviders.length; i++) {
			String resourceEnvironmentProviderName = (String) configService.getAttribute(session, resourceEnvironmentProviders[i], "name");
			int found = 0;
			if(resourceEnvironmentProviderAC==null && RESOURCE_ENVIRONMENT_PROVIDER_NAME.equals(resourceEnvironmentProviderName)){
				resourceEnvironmentProviderAC = resourceEnvironmentProviders[i];
				if(++found == 2)
					break;
			}
			if(resourceEnvironmentProviderVault==null && RESOURCE_ENVIRONMENT_PROVIDER_VAULT_NAME.equals(resourceEnvironmentProviderName)){
				resourceEnvironmentProviderVault = resourceEnvironmentProviders[i];
				if(++found == 2)
					break;
			}
		}
		// The first J2EEResourcePropertySet of each provider is used, so this step relies on both
		// providers having been found in the scan above.
		j2eresourcepropertyset = configService.resolve(session, resourceEnvironmentProviderAC, "J2EEResourcePropertySet")[0];
		propertySet = configService.resolve(session, resourceEnvironmentProviderVault, "J2EEResourcePropertySet")[0];
		
		ObjectName [] resourceProperties =configService.resolve(session, j2eresourcepropertyset, "J2EEResourceProperty");
		ObjectName [] vaultKeys = configService.resolve(session, propertySet, "J2EEResourceProperty");

		
		String portalAdminUser = properties.getProperty("portalAdminUser");
		
		// For example, portalAdminUser "wpsadmin" sets value "wpsadmin" on every property named in
		// ADMIN_USERS and on systemcred.dn.
		if (portalAdminUser != null && portalAdminUser.length() > 0) {
			//modify admin user properties and the vault DN
			for (int i = 0; i < resourceProperties.length; i++) {
				// Each property's name is read from the config service and compared with all four
				// user names; a match replaces only its value attribute.
				String task_resourceProperty = (String) configService.getAttribute(session, resourceProperties[i], "name");
				//modify user
				for (int j = 0; j < ADMIN_USERS.length; j++)
					if (ADMIN_USERS[j].equals(task_resourceProperty)) {
						AttributeList attributeList = new AttributeList();
						attributeList.add(new Attribute("value", portalAdminUser));
						configService.setAttributes(session, resourceProperties[i], attributeList);
					}
			}
			// The vault set is searched separately because systemcred.dn lives under the WP
			// VaultService provider, not under the access-control one.
			for (int i = 0; i < vaultKeys.length; i++) {
				String task_resourceProperty = (String) configService.getAttribute(session, vaultKeys[i], "name");
				//modify user
				if (VAULT_DN.equals(task_resourceProperty)) {
					AttributeList attributeList = new AttributeList();
					attributeList.add(new Attribute("value", portalAdminUser));
					configService.setAttributes(session, vaultKeys[i], attributeList);
				}
			}
		}
		
		String portalAdminGroup = properties.getProperty("portalAdminGroup");
		// This is the same pass as the user branch, but over ADMIN_GROUPS; the vault set gets no
		// group value.
		if (portalAdminGroup != null && portalAdminGroup.length() > 0) {
			for (int i = 0; i < resourceProperties.length; i++) {
				//get resourceProperty & modify group
				String task_resourceProperty = (String) configService.getAttribute(session, resourceProperties[i], "name");
				for (int j = 0; j < ADMIN_GROUPS.length; j++)
					if (ADMIN_GROUPS[j].equals(task_resourceProperty)) {
						//modify group
						AttributeList attributeList = new AttributeList();
						attributeList.add(new Attribute("value", portalAdminGroup));
						configService.setAttributes(session, resourceProperties[i], attributeList);
					}
			}
		}
	}
	
	
}
