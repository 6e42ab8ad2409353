/*
 * Removes every realm except the default realm, then every federated repository, and saves the
 * result. execute looks up the default realm name and deletes each other realm returned by
 * queryRealms. It then deletes each repository ID returned by queryFederatedRepositories, and
 * finally saves and discards the shared Session. Each deletion goes through runDeleteCommand,
 * which takes the admin command name and its single key parameter.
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

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

public class FederatedRepositoryCleanupImpl extends BaseSecurityModify {

	@Override
	@SuppressWarnings({ "unchecked", "unused" })
	public void execute(ConnectionHelper helper, BeanProperties props) {
		
		Session session = new Session();
		ConfigService config = null;
		try {
			config = helper.getConfigServiceProxy();
			
			String defaultRealmName = getDefaultRealm(props, helper);
			
			// Delete realms other than default realm
			Collection c = queryRealms(session, helper, props);
			if (c != null) {
				for (Vector<String> realmNames : (Collection<Vector<String>>) c)
					for (String realmName : realmNames) {
						if(!defaultRealmName.equals(realmName)){
							System.out.println("Deleteing realm " + realmName);
							boolean res = runDeleteCommand(session, helper, props, "name", realmName,"deleteIdMgrRealm",config);
							// A failed delete only suppresses the success message. The loop moves
							// on to the next name and the session is still saved at the end.
							if(res)
								System.out.println("Realm " + realmName + " deleted successfully.");
						}
					}
			}
			
			// Delete repositories
			c = queryFederatedRepositories(session, helper, props, config);
			if (c != null) {
				for (HashMap<String, String> map : (Collection<HashMap<String, String>>) c) {
					// Only the map keys are used, each taken as a repository ID; the values are
					// ignored.
					Set<String> repositoryIDs = map.keySet();
					for (String repositoryID : repositoryIDs) {
						System.out.println("Deleteing repository " + repositoryID);
						boolean res = runDeleteCommand(session, helper, props, "id", repositoryID,"deleteIdMgrRepository",config);
						if (res)
							System.out.println("Repository " + repositoryID + " deleted successfully.");
					}
				}
			}
			// Realm and repository deletions are saved together here, after both loops; the
			// finally block then discards the session a second time.
			config.save(session, true);
			config.discard(session);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BuildException("Delete WIM Security Repository failed.", ex);
		} finally {
			try {
				if (config != null)
					config.discard(session);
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
	 * Generic single-parameter delete: What is the admin command name and parameter/parameterValue
	 * its only argument, as in ("id", repositoryID, "deleteIdMgrRepository"). Returns the
	 * command's success flag, printing the command's exception instead of throwing when it is
	 * false.
	 */
	@SuppressWarnings("unchecked")
	protected boolean runDeleteCommand(Session session, ConnectionHelper helper, BeanProperties props, String parameter , String parameterValue, String What, ConfigService config) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		CommandMgr commMgr = getCommandMgr(props, helper);
		AdminCommand adminCmd = commMgr.createCommand(What);
		adminCmd.setConfigSession(session);
		adminCmd.setLocale(Locale.getDefault());
		adminCmd.setParameter(parameter, parameterValue);
		adminCmd.execute();
		log("Delete result: " + adminCmd.getResult());
		boolean result = adminCmd.getCommandResult().isSuccessful();
		if (!result)
			adminCmd.getCommandResult().getException().printStackTrace();
		return result;
	}

}
