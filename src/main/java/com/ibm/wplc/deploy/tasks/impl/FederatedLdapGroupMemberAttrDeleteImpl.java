/*
 * Deletes one group member attribute, named by the "name" property, from the federated repository
 * named by the "id" property. execute first checks that the repository exists. It then has
 * runUpdateCommand run the delete admin command in a fresh config Session, and saves that session
 * only after the command reports success. Every error, including the BuildExceptions raised inside
 * the try, ends up wrapped in one BuildException with the generic failure message.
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

import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class FederatedLdapGroupMemberAttrDeleteImpl extends BaseSecurityModify {

	@Override
	@SuppressWarnings("unused")
	public void execute(ConnectionHelper helper, BeanProperties props) {

		Session session = new Session();
		ConfigService config = null;
		try {
			String repositoryID = props.getProperty("id");
			String gmName = props.getProperty("name");
			config = helper.getConfigServiceProxy();
			if (!federatedRepositoryExists(config, helper, props, repositoryID))
				throw new BuildException("Repository " + repositoryID + " not found in the WIM Repository System");
			// A false result and a thrown exception both end in the catch below, so callers see
			// the same "failed" message with the real cause attached.
			boolean res = runUpdateCommand(session, helper, props);
			if (!res)
				throw new BuildException("Delete LDAP group member attribute failed.");
			config.save(session, false);
			System.out.println("Group member attribute " + gmName + " for repository " + repositoryID + " was deleted successfully.");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BuildException("Delete LDAP group member attribute failed.", ex);
		} finally {
			try {
				// Runs on every path, including after a save. If the config service proxy could
				// not be obtained, config is still null and the discard is skipped.
				if (config != null)
					config.discard(session);
			} catch (ConfigServiceException e) {
				// A BuildException thrown from this finally block replaces any exception already
				// propagating from the catch above.
				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	}

	/**
	 * Builds the delete command against the caller's session, so its change stays in that session
	 * until execute saves it. The repository id and attribute name come straight from props.
	 * Returns the command's success flag, and on failure prints the command's exception instead of
	 * throwing.
	 */
	@SuppressWarnings("unchecked")
	private boolean runUpdateCommand(Session session, ConnectionHelper helper, BeanProperties props) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		CommandMgr commMgr = getCommandMgr(props, helper);
		AdminCommand adminCmd = commMgr.createCommand("deleteIdMgrLDAPGroupMemberAttr");
		adminCmd.setConfigSession(session);
		adminCmd.setLocale(Locale.getDefault());
		adminCmd.setParameter("id", props.getProperty("id"));
		adminCmd.setParameter("name", props.getProperty("name"));
		adminCmd.execute();
		log("Delete LDAP group member attribute - result: " + adminCmd.getResult());
		boolean result = adminCmd.getCommandResult().isSuccessful();
		if (!result)
			adminCmd.getCommandResult().getException().printStackTrace();
		return result;
	}

}
