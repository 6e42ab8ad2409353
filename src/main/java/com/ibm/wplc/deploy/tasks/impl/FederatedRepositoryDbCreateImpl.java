/*
 * Creates a database-backed federated repository named by the "id" property. If the repository
 * already exists, execute either logs and continues or fails, depending on "ignoreDuplicateIDs".
 * Otherwise it runs runCreateCommand in a fresh Session and saves that session only on success.
 * Any failure is reported as a BuildException, and the session is discarded on every path.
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

public class FederatedRepositoryDbCreateImpl extends BaseSecurityModify {
	@Override
	@SuppressWarnings("unused")
	public void execute(ConnectionHelper helper, BeanProperties props) {
		Session session = new Session();
		ConfigService config = null;
		try {
			String repositoryID = props.getProperty("id");
			config = helper.getConfigServiceProxy();
			if (federatedRepositoryExists(config, helper, props, repositoryID)) {
				// Boolean.parseBoolean returns true only for "true" in any letter case, so a
				// missing or misspelled flag makes a duplicate ID fail the build.
				if(Boolean.parseBoolean(props.getProperty("ignoreDuplicateIDs")))
					System.out.println("Repository " + repositoryID + " already exists in the WIM Repository System. Continuing with next task.");
				else
					throw new BuildException("Repository " + repositoryID + " already exists in the WIM Repository System.");
			} else {
				boolean res = runCreateCommand(session, props, helper);
				if(!res)
					throw new BuildException("Create DB repository failed.");
				System.out.println("Repository " + repositoryID + " was created successfully.");
				// The success message prints before the save, so a save that throws still ends in
				// the catch below as a failed build.
				config.save(session, false);
			}
		} catch(Exception ex) {
			System.out.println("Create DB failed.");
			ex.printStackTrace();
			throw new BuildException("Create DB failed.", ex);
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

	@SuppressWarnings("unchecked")
	private boolean runCreateCommand(Session session, BeanProperties props, ConnectionHelper helper) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		
		// Unlike the other tasks, the command manager comes straight from the connection's
		// AdminClient rather than from getCommandMgr(props, helper).
		CommandMgr	commMgr = CommandMgr.getClientCommandMgr(helper.getAdminClient());
		AdminCommand adminCmd = commMgr.createCommand("createIdMgrDBRepository");
		adminCmd.setConfigSession(session);
		adminCmd.setLocale(Locale.getDefault());
		
		// These four parameters are always set from props. The optional ones are listed in
		// altParams below with a type label each and handed, with props, to processParams.
		adminCmd.setParameter("id", props.getProperty("id"));
		adminCmd.setParameter("dataSourceName", props.getProperty("dataSourceName"));
		adminCmd.setParameter("databaseType", props.getProperty("databaseType"));
		adminCmd.setParameter("dbURL", props.getProperty("dbURL"));
		HashMap altParams = new HashMap();
		altParams.put("dbAdminId", "string");
		altParams.put("dbAdminPassword", "string");
		altParams.put("adapterClassName", "string");
		altParams.put("JDBCDriverClass", "string");
		altParams.put("supportSorting", "boolean");
		altParams.put("supportTransaction", "boolean");
		altParams.put("isExtIdUnique", "boolean");
		altParams.put("supportExternalName", "boolean");
		altParams.put("entityRetrievalLimit", "int");
		altParams.put("saltLength", "int");
		altParams.put("encryptionKey", "string");
		processParams(adminCmd, props, altParams);
		adminCmd.execute();
		log("Create DB - result: " + adminCmd.getResult());
		// Returns the command's success flag, printing its exception rather than throwing when the
		// flag is false.
		boolean result = adminCmd.getCommandResult().isSuccessful();
		if (!result)
			adminCmd.getCommandResult().getException().printStackTrace();
		return result;
	}

}
