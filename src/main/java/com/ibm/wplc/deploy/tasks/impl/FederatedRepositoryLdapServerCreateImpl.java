/*
 * Adds an LDAP server, identified by its host, to an existing LDAP federated repository with the
 * addIdMgrLDAPServer admin command. execute requires the repository id to exist, then uses the
 * inherited serverExists to look up the host. A known host is an error unless ignoreDuplicateIDs
 * parses as true, in which case nothing changes. For a new host, addLDAPServer runs on a fresh
 * Session, which is saved only when the command succeeds. All failures are rewrapped as "Create
 * LDAP repository failed.", and the session is discarded in finally once the proxy exists.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.HashMap;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class FederatedRepositoryLdapServerCreateImpl extends BaseSecurityModify {
	

	@Override
	public void execute(ConnectionHelper adminClientHelper, BeanProperties commandConfigurationProperties) {
		Session wasSession = new Session();
		ConfigService configService = null;

		try {
			final String id = commandConfigurationProperties.getProperty("id");
			final String host = commandConfigurationProperties.getProperty("host");

			configService = adminClientHelper.getConfigServiceProxy();
			// The repository must exist first; the server lookup below runs only for a known
			// repository.
			if (!federatedRepositoryExists(configService, adminClientHelper, commandConfigurationProperties, id)) {
                throw new BuildException("Repository " + id + " not found in the WIM Repository System.");
			}
			// serverExists receives the session and the host, and its result decides between
			// skipping and adding.
			if (serverExists(wasSession, adminClientHelper, configService, commandConfigurationProperties, host)) {
				// As in the repository task, only "true" in any letter case turns a duplicate host
				// into a skip; a missing property makes it an error.
				if (!Boolean.valueOf(commandConfigurationProperties.getProperty("ignoreDuplicateIDs"))) {
                    throw new BuildException("Server " + host + " already exists for LDAP repository " + id);
				}
				
                System.out.println("Server " + host 
                		+ " already exists in the WIM Repository System. Continuing with next task.");
			} else {
				boolean isSuccessfulCommand = addLDAPServer(wasSession, adminClientHelper,
						commandConfigurationProperties);
				if (!isSuccessfulCommand) {
					throw new BuildException("Add LDAP server failed.");
				}
				// Saved only after the command succeeds; false is the overwrite-on-conflict flag.
				configService.save(wasSession, false);
                System.out.println("LDAP server was created successfully.");
			}

		} catch (Exception e) {
			System.out.println("Create WIM Security Repository fail.");
			e.printStackTrace();
            // Every failure, including the missing-repository and duplicate-host BuildExceptions,
            // leaves under this message with the original as the cause.
            throw new BuildException("Create LDAP repository failed.", e);
		} finally {
			try {
				// The discard is skipped if the proxy lookup failed before configService was
				// assigned.
				if (configService != null) {
					configService.discard(wasSession);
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

	/**
	 * Adds the server inside wasSession; id and host are set directly, and the rest of the
	 * settings go through processParams.
	 */
	private boolean addLDAPServer(Session wasSession, ConnectionHelper adminClientHelper,
			BeanProperties commandConfigurationProperties) throws CommandNotFoundException, CommandException,
			ConnectorException, ConfigServiceException {
		// Construct a CommandMgr
		CommandMgr commandMgr = getCommandMgr(commandConfigurationProperties, adminClientHelper);

		// Create the AdminCommand
		AdminCommand command = commandMgr.createCommand("addIdMgrLDAPServer");
		// Set config session
		command.setConfigSession(wasSession);
		// Set the local to the system default
		command.setLocale(Locale.getDefault());
		// Prepare parameters
		command.setParameter("id", commandConfigurationProperties.getProperty("id"));
		command.setParameter("host", commandConfigurationProperties.getProperty("host"));

		// Same property names and types as the LDAP server update task, except primary_host, which
		// only the update passes.
		HashMap<String, String> transMap = new HashMap<String, String>();
		transMap.put("port", "int");
		transMap.put("bindDN", "string");
		transMap.put("bindPassword", "string");
		transMap.put("authentication", "string");
		transMap.put("referal", "string");
		transMap.put("derefAliases", "string");
		transMap.put("sslEnabled", "boolean");
		transMap.put("connectionPool", "boolean");
		transMap.put("connectionTimeout", "int");
		transMap.put("sslConfiguration", "string");
		transMap.put("ldapServerType", "string");
		transMap.put("certificateMapMode", "string");
		transMap.put("certificateFilter", "string");
        
        processParams(command, commandConfigurationProperties, transMap);
        
		// The change stays in wasSession until execute saves it.
		command.execute();
		log("Create LDAP server - result: " + command.getResult());

		// false prints the command's exception and makes execute throw.
		final boolean result = command.getCommandResult().isSuccessful();
		if (!result) {
			command.getCommandResult().getException().printStackTrace();
		}

		return result;
	}

}
