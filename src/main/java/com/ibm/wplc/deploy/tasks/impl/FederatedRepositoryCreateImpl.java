/*
 * Creates an LDAP federated repository and registers its LDAP server, unless a repository with the
 * "id" property already exists. execute runs runCreateCommand, and only if that succeeds runs
 * addLDAPServer; a failure of either raises a BuildException. Both commands read the same
 * "attribute" elements from props, each keeping only the names in its own altParams map. Each also
 * saves the shared Session on success before execute saves it once more.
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

public class FederatedRepositoryCreateImpl extends BaseSecurityModify{

	@Override
	@SuppressWarnings("unused")
	public void execute(ConnectionHelper helper, BeanProperties props) {
		// res holds the repository command's outcome and result the LDAP server command's. result
		// stays false when the repository already exists, which skips the save below without
		// failing.
		boolean res = false;
		boolean result = false;
		Session session = new Session();
		ConfigService config = null;
		try {
			String repositoryID = props.getProperty("id");
			config = helper.getConfigServiceProxy();
			if (federatedRepositoryExists(config, helper, props, repositoryID)) {
				System.out.println("Repository " + repositoryID + " already exists in the WIM Repository System");
			} else {
				System.out.println("Repository " + repositoryID + " was not found in the WIM Repository System");
				res = runCreateCommand(session, helper, props, config);
				if(res)
					result = addLDAPServer(session, helper, props, config);
				// Reached with result false either when addLDAPServer failed or when it was
				// skipped because res was false.
				if(!result)
					throw new BuildException("Create WIM Security Repository " + repositoryID + " fail.");
			}
			if(result)
				config.save(session, true);
		} catch (Exception ex) {
			System.out.println("Create WIM Security Repository fail.");
			ex.printStackTrace();
			// Exceptions raised above, including the BuildException for a failed create, are
			// wrapped again here.
			throw new BuildException(ex);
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
	 * Sets id and ldapServerType directly, the latter passed through getOfficialLDAPServerType,
	 * then copies matching "attribute" elements into the command. On success it saves the session
	 * with the flag true and returns true. On failure it returns false without printing or
	 * throwing.
	 */
	protected boolean runCreateCommand(Session session, ConnectionHelper helper, BeanProperties props, ConfigService config) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		CommandMgr commMgr = getCommandMgr(props, helper);
		AdminCommand adminCmd = commMgr.createCommand("createIdMgrLDAPRepository");
		adminCmd.setConfigSession(session);
		adminCmd.setLocale(Locale.getDefault());
		
		adminCmd.setParameter("id", props.getProperty("id"));
		adminCmd.setParameter("ldapServerType", getOfficialLDAPServerType(props.getProperty("ldapServerType")));
		
		// Keys are the optional parameter names accepted here, and values are the type label
		// handed to setParamNotNull. An attribute whose name is not a key is ignored.
		HashMap<String,String> altParams = new HashMap<String,String>();
		altParams.put("adapterClassName", "string");
		altParams.put("supportSorting", "boolean");
		altParams.put("supportPaging", "boolean");
		altParams.put("supportTransaction", "boolean");
		altParams.put("isExtIdUnique", "boolean");
		altParams.put("supportExternalName", "boolean");
		altParams.put("authentication", "string");
		altParams.put("referal", "string");
		altParams.put("sslEnabled", "boolean");
		altParams.put("sslConfiguration", "string");
		altParams.put("connectionPool", "boolean");
		altParams.put("translateRDN", "boolean");
		altParams.put("searchTimeLimit", "int");
		altParams.put("searchCountLimit", "int");
		altParams.put("searchPageSize", "int");
		altParams.put("returnToPrimaryServer", "boolean");
		altParams.put("primaryServerQueryTimeInterval", "int");
		altParams.put("default", "boolean");
		
		BeanProperties.PropertyIterator outerI = props.getPropertyIterator("attribute");
		BeanProperties.KeyIterator innerI = null;
		
		int num = 0;
		while (outerI.hasMoreElements()) {
			String param="";
			String value="";
			int i=0;
			// Scans one attribute's keys until both "name" and "value" have been read, stepping
			// over any other key. An attribute without "name" leaves param as "", which matches no
			// key and is skipped; one without "value" is passed with value "".
			innerI = outerI.getKeyIterator();
			while (innerI.hasMoreElements()) {
				String key = innerI.getKey();
				if(key.equals("name")){
					param = innerI.getValue();
					i++;
				}
				else if(key.equals("value")){
					value = innerI.getValue();
					i++;
				}
				if(i==2) break;
				innerI.next();
			}
			// Example: an attribute with name "sslEnabled" and value "true" becomes
			// setParamNotNull(adminCmd, "sslEnabled", "true", "boolean") here and again in
			// addLDAPServer. "supportPaging" applies only here and "port" only to the server
			// command.
			if(altParams.get(param) != null)
				setParamNotNull(adminCmd, param, value, altParams.get(param));
			num++;
			outerI.next();
		}
		
		adminCmd.execute();
		if (adminCmd.getCommandResult().isSuccessful()) {
			config.save(session, true);
			return true;
		} else
			return false;
	}
	
	/**
	 * Adds the server given by the "host" property to repository "id". It uses the same
	 * attribute-copy loop as runCreateCommand with its own table of server parameters. Saves the
	 * session and returns true on success, false otherwise.
	 */
	protected boolean addLDAPServer(Session session, ConnectionHelper helper, BeanProperties props, ConfigService config) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		CommandMgr commMgr = getCommandMgr(props, helper);
		AdminCommand adminCmd = commMgr.createCommand("addIdMgrLDAPServer");
		adminCmd.setConfigSession(session);
		adminCmd.setLocale(Locale.getDefault());
		adminCmd.setParameter("id", props.getProperty("id"));
		adminCmd.setParameter("host", props.getProperty("host"));
		HashMap<String,String> altParams = new HashMap<String,String>();
		altParams.put("port", "integer");
		altParams.put("bindDN", "string");
		altParams.put("bindPassword", "string");
		altParams.put("authentication", "string");
		altParams.put("referal", "string");
		altParams.put("derefAliases", "string");
		altParams.put("sslEnabled", "boolean");
		altParams.put("connectionPool", "boolean");
		altParams.put("connectionTimeout", "integer");
		altParams.put("sslConfiguration", "string");
		altParams.put("ldapServerType", "string");
		altParams.put("certificateMapMode", "string");
		altParams.put("certificateFilter", "string");
		
		BeanProperties.PropertyIterator outerI = props.getPropertyIterator("attribute");
		BeanProperties.KeyIterator innerI = null;
		
		int num = 0;
		while (outerI.hasMoreElements()) {
			String param="";
			String value="";
			int i=0;
			innerI = outerI.getKeyIterator();
			while (innerI.hasMoreElements()) {
				String key = innerI.getKey();
				if(key.equals("name")){
					param = innerI.getValue();
					i++;
				}
				else if(key.equals("value")){
					value = innerI.getValue();
					i++;
				}
				if(i==2) break;
				innerI.next();
			}
			if(altParams.get(param) != null)
				setParamNotNull(adminCmd, param, value, altParams.get(param));
			num++;
			outerI.next();
		}
		
		adminCmd.execute();
		if (adminCmd.getCommandResult().isSuccessful()) {
			config.save(session, true);
			return true;
		} else
			return false;
	}

}
