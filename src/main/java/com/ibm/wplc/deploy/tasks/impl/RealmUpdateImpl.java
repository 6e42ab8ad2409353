/*
 * Updates an identity manager realm with the updateIdMgrRealm admin command inside one config
 * session, and saves that session only if the command succeeds. When no realm name is given,
 * execute uses the default realm and writes it back into the properties, because runUpdateCommand
 * reads the name from there. It then checks that the realm exists and runs the command. The
 * inherited helpers getDefaultRealm, realmExists, getCommandMgr and processParams handle the
 * lookups and the parameters. Any failure ends as a BuildException, and the session is discarded
 * on every path.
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
import java.util.Map;

import org.apache.tools.ant.BuildException;

public class RealmUpdateImpl extends BaseSecurityModify {
	
	public void execute(ConnectionHelper con, BeanProperties properties) {
		ConfigService proxy 	 = null;
		Session session 		 = new Session();
		try{
			String realmName = properties.getProperty("name");
			proxy = con.getConfigServiceProxy();
			
			// An empty name counts as missing. The resolved default must be stored in properties,
			// since the command parameter is read from properties and not from this local.
			if(realmName == null || realmName.length() == 0) {
					realmName = getDefaultRealm(properties, con);
					System.out.println("No realm name given -> default realm will be modified: " + realmName);
					properties.setProperty("name", realmName);
			}
			
			if(!realmExists(proxy, con, properties, realmName)) {
				throw new BuildException("Realm " + realmName + " not found in the WIM Repository System");
			}
			
			if(!runUpdateCommand(session, con, properties)) {
				throw new BuildException("Update realm failed.");
			}
			
			// Reached only when the realm exists and the command reported success. Nothing is
			// persisted before this call.
			proxy.save(session, false);
			System.out.println("Realm " + realmName + " was updated successfully.");
		}  catch (Exception exc) {
			exc.printStackTrace();
			throw new BuildException("Create realm failed.", exc);
		} finally {
			try {
				// Discard runs on every path, including after a successful save. If proxy is still
				// null because getConfigServiceProxy threw, the discard is skipped.
				if (proxy != null) {
					proxy.discard(session);
				}
			} catch (ConfigServiceException exc) {
				exc.printStackTrace();
				throw new BuildException(exc);
			} catch (ConnectorException exc) {
				exc.printStackTrace();
				throw new BuildException(exc);
			}
		}
	}
	
	private boolean runUpdateCommand(Session session, ConnectionHelper con, BeanProperties properties) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		// The command is bound to the caller's session, so its changes are kept or dropped
		// together with that session's save or discard.
		AdminCommand command = getCommandMgr(properties, con).createCommand("updateIdMgrRealm");
		command.setConfigSession(session);
		command.setLocale(Locale.getDefault());
		command.setParameter("name", properties.getProperty("name"));
		// Type hints for the securityUse and delimiter parameters, handed to processParams
		// together with the command and the task properties.
		Map attributeTypes = new HashMap();
		attributeTypes.put("securityUse", "string");
		attributeTypes.put("delimiter", "string");
		processParams(command, properties, attributeTypes);
		command.execute();
		log("Update realm result: " + command.getResult());		
		// Failure is reported only through the return value. The command's exception is printed,
		// and execute turns false into a BuildException.
		boolean successful = command.getCommandResult().isSuccessful();
		if (!successful) {
			command.getCommandResult().getException().printStackTrace();
		}
		return successful;
	}
	
}
