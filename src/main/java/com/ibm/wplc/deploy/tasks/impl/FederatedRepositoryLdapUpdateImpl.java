/*
 * Updates an existing LDAP repository in the federated (WIM) repository configuration by running
 * the updateIdMgrLDAPRepository admin command. execute first checks the repository id with the
 * inherited existence test. runCreateCommand then builds and runs the command inside execute's
 * config Session, and execute saves that session only when the command reports success. Every
 * failure surfaces as a BuildException, and the finally block discards the session workspace
 * whether or not it was saved.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.HashMap;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class FederatedRepositoryLdapUpdateImpl extends BaseSecurityModify {

	public void execute(ConnectionHelper helper, BeanProperties props) {
		ConfigService srv = null;
		Session session = new Session();
		String repositoryId;
		try {
			repositoryId = props.getProperty("id");
			srv = helper.getConfigServiceProxy();
			// The not-found BuildException thrown here is itself caught by the catch below, so the
			// caller sees it wrapped as the cause of "Update LDAP repository failed.".
			if (!federatedRepositoryExists(srv, helper, props, repositoryId)) {
				throw new BuildException("Repository " + repositoryId + " not found in the WIM Repository System.");
			} else {
				boolean isSuccess = runCreateCommand(session, helper, props);

				if (isSuccess) {
					// Saving depends on the command's own success flag; on failure nothing is
					// saved and the discard in finally drops the command's pending changes.
					srv.save(session, false);
					System.out.println("Repository " + repositoryId + " was updated successfully.");
				} else
					throw new BuildException("Update LDAP repository failed.");

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("Update LDAP repository failed.", e);
		} finally {
			// An exception thrown here replaces any BuildException already leaving the try or
			// catch block.
			try {
				if (srv != null)
					srv.discard(session);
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
	 * Binds the command to the caller's session so its changes land in the workspace that execute
	 * later saves or discards. It returns the command result's success flag rather than throwing
	 * when the command fails.
	 */
	private boolean runCreateCommand(Session session, ConnectionHelper helper, BeanProperties props)
			throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		AdminCommand cmd = getCommandMgr(props, helper).createCommand("updateIdMgrLDAPRepository");
		cmd.setConfigSession(session);
		cmd.setLocale(Locale.getDefault());
		cmd.setParameter("id", props.getProperty("id"));
		// Names the parameters this command takes besides id, each with the type label passed,
		// along with props, to the inherited processParams.
		HashMap supportedProperties = new HashMap();
		supportedProperties.put("ldapServerType", "string");
		supportedProperties.put("adapterClassName", "string");
		supportedProperties.put("supportSorting", "boolean");
		supportedProperties.put("supportPaging", "boolean");
		supportedProperties.put("supportTransaction", "boolean");
		supportedProperties.put("isExtIdUnique", "boolean");
		supportedProperties.put("supportExternalName", "boolean");
		supportedProperties.put("sslConfiguration", "string");
		supportedProperties.put("translateRDN", "boolean");
		supportedProperties.put("searchTimeLimit", "int");
		supportedProperties.put("searchCountLimit", "int");
		supportedProperties.put("searchPageSize", "int");
		supportedProperties.put("returnToPrimaryServer", "boolean");
		supportedProperties.put("primaryServerQueryTimeInterval", "int");
		supportedProperties.put("loginProperties", "string");

		processParams(cmd, props, supportedProperties);
		cmd.execute();
		log("Update LDAP repository - result: " + cmd.getResult());
		boolean isSuccess = cmd.getCommandResult().isSuccessful();
		if (!isSuccess)
			cmd.getCommandResult().getException().printStackTrace();
		return isSuccess;
	}

}
