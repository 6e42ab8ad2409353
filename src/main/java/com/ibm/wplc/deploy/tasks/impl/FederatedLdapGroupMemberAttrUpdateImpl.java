/*
 * Creates or updates an LDAP group member attribute on a federated repository. If an attribute
 * with the "name" property already exists in repository "id", the update admin command runs;
 * otherwise the add command runs. execute checks the repository, then asks gmExists, which lists
 * attributes through getGroupMemberAttrs, then calls runUpdateCommand with the chosen command name
 * and saves on success. The listing, the command and the save share the one Session created in
 * execute, and a successful listing saves and discards that session before the add or update runs.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;

public class FederatedLdapGroupMemberAttrUpdateImpl extends BaseSecurityModify {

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
			// gmExists compares names with String.equals, so "Member" and "member" count as
			// different attributes and the second would be added rather than updated.
			if (gmExists(session, helper, config, props, gmName)) {
				boolean res = runUpdateCommand(session, helper, props, "updateIdMgrLDAPGroupMemberAttr");
				if (!res)
					throw new BuildException("Update LDAP group member attribute failed.");
				config.save(session, false);
				System.out.println("Group memeber " + gmName + " for repository " + repositoryID + " was updated successfully.");
			} else {
				boolean res = runUpdateCommand(session, helper, props, "addIdMgrLDAPGroupMemberAttr");
				if (!res)
					throw new BuildException("Create LDAP group member attribute failed.");
				config.save(session, false);
				System.out.println("Group memeber " + gmName + " for repository " + repositoryID + " was created successfully.");
			}
		} catch (Exception ex) {
			// BuildExceptions thrown above for a missing repository or a failed command are caught
			// here too. They are rewrapped under the update message, even when the failing step
			// was the create.
			ex.printStackTrace();
			throw new BuildException("Update LDAP group member attribute failed.", ex);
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
	 * Shared by the update and add paths; What is the admin command name to run. id and name are
	 * always set. altParams pairs each optional parameter name with a type label, and
	 * processParams receives it together with props. Returns the command's success flag and prints
	 * its exception when that flag is false.
	 */
	@SuppressWarnings("unchecked")
	private boolean runUpdateCommand(Session session, ConnectionHelper helper, BeanProperties props, String What) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		CommandMgr commMgr = getCommandMgr(props, helper);
		AdminCommand adminCmd = commMgr.createCommand(What);
		adminCmd.setConfigSession(session);
		adminCmd.setLocale(Locale.getDefault());
		adminCmd.setParameter("id", props.getProperty("id"));
		adminCmd.setParameter("name", props.getProperty("name"));
		HashMap altParams = new HashMap();
		altParams.put("objectClass", "string");
		altParams.put("scope", "string");
		altParams.put("dummyMember", "string");
		processParams(adminCmd, props, altParams);
		adminCmd.execute();
		log("Update LDAP group member attribute - result: " + adminCmd.getResult());
		boolean result = adminCmd.getCommandResult().isSuccessful();
		if (!result)
			adminCmd.getCommandResult().getException().printStackTrace();
		return result;
	}

	/**
	 * Scans every map in every list returned by getGroupMemberAttrs and returns true when any map
	 * has a "name" entry equal to name. For example, [[{name=uniqueMember}], [{name=member}]] with
	 * name "member" gives true. A null listing, as on a failed query, gives false, so execute
	 * falls through to the add command.
	 */
	@SuppressWarnings("unchecked")
	protected boolean gmExists(Session session, ConnectionHelper helper, ConfigService config, BeanProperties props, String name) throws CommandNotFoundException, CommandException, ConfigServiceException, ConnectorException {
		boolean result = false;
		Collection c = getGroupMemberAttrs(session, helper, config, props);
		if (c != null) {
			for (ArrayList<HashMap<String, String>> list : (Collection<ArrayList<HashMap<String, String>>>) c) {
				Iterator<HashMap<String, String>> iList = list.iterator();
				while (iList.hasNext()) {
					HashMap<String, String> map = iList.next();
					Set<Map.Entry<String, String>> es = map.entrySet();
					for (Map.Entry<String, String> e : es) {
						if (e.getKey().toString().equals("name") && e.getValue().toString().equals(name))
							result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Runs the list command for repository "id" in the caller's session. On success it saves the
	 * session with the flag true, discards it, then returns the listing. On failure it returns
	 * null and leaves the session untouched.
	 */
	@SuppressWarnings("unchecked")
	protected Collection getGroupMemberAttrs(Session session, ConnectionHelper helper, ConfigService config, BeanProperties props) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		CommandMgr cMgr = getCommandMgr(props, helper);
		AdminCommand adminCmd = cMgr.createCommand("getIdMgrLDAPGroupMemberAttrs");
		adminCmd.setConfigSession(session);
		adminCmd.setLocale(Locale.getDefault());
		adminCmd.setParameter("id", props.getProperty("id"));
		adminCmd.execute();
		Collection result = (Collection) adminCmd.getResult();
		if (adminCmd.getCommandResult().isSuccessful()) {
			config.save(session, true);
			config.discard(session);
			return result;
		} else
			return null;
	}

}
