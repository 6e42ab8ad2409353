/*
 * Shared helpers for the WIM security tasks, each building a wsadmin AdminCommand from a command
 * manager, giving it a config session and the default locale, executing it and reading its
 * CommandResult. The list helpers feed the existence checks: federatedRepositoryExists and
 * baseEntryExists scan map keys, while realmExists and serverExists scan vectors of strings.
 * getRepositoryNames, getRealmNames, getGroupNames and getServer save and discard a session on
 * success. queryRealms, queryFederatedRepositories, baseEntryExists and addRealmBaseEntry leave
 * the session open for the caller to save or discard. Failed lists mostly return null, but
 * getBaseEntries and getDefaultRealm throw BuildException instead.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wps.config.ConfigEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

public class BaseSecurityModify extends AbstractAdminBeanImpl {

	/**
	 * Constructor.
	 */
	public BaseSecurityModify() {
		super();
	}

	public void execute(ConnectionHelper connHelper, BeanProperties properties){
		//stub so other commands don't need the unused def.
	}
	
	/**
	 * Pull a collection of the repository names from the WIM.
	 * 
	 * @param configService
	 * @param connHelper
	 * @param properties
	 * @return the repositories, or null if the command failed
	 */
	public Collection getRepositoryNames(ConfigService configService, ConnectionHelper connHelper, 
						BeanProperties properties) throws CommandNotFoundException, 
						CommandException, ConnectorException, ConfigServiceException {
		boolean success = false;
		// A fresh session is used, so listing repositories does not touch the caller's session; it
		// is saved and discarded here only when the command succeeds.
		Session session = new Session();
		
		AdminCommand getRepositoryNames = getCommandMgr(properties, connHelper).createCommand("listIdMgrRepositories");
		
		getRepositoryNames.setConfigSession(session);
		getRepositoryNames.setLocale(Locale.getDefault());
		getRepositoryNames.execute();
		// The result is read before the success check; on failure it is dropped and null is
		// returned.
		Collection result = getRepositoryNames.getResult();	
				
		CommandResult cmdResult = getRepositoryNames.getCommandResult();
        if (cmdResult.isSuccessful()) {
        	success = true;
        }
        else {
        	success = false;
        }
        
     	if (success) {
    		configService.save(session, true);
    		configService.discard(session);
    		return result;
    	}
		return null;
	}

	public boolean federatedRepositoryExists(ConfigService configService,
			ConnectionHelper connHelper, BeanProperties properties,
			String fedRepID) throws CommandNotFoundException,
			CommandException, ConfigServiceException, ConnectorException {
		
		boolean realmCreated = false;
		Iterator itr =  getRepositoryNames(configService, connHelper, properties).iterator();

		while(itr.hasNext()){
			// Each element is cast to a HashMap and only its keys are compared with fedRepID; for
			// example, a map whose keys include "LDAP1" makes fedRepID "LDAP1" return true, while
			// an equal value does not count.
			HashMap result = (HashMap)itr.next();
			
			for (Iterator<Map.Entry<String, String>> it = result.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> pair = it.next();
				// The loop keeps scanning after a match; the result is true if any key in any map
				// matches exactly.
				if(pair.getKey().toString().equals(fedRepID)) {
					realmCreated = true;
				}
			}
		}
		
		return realmCreated;
	}
	
	/**
	 * Pull a collection of the realm names from the WIM.
	 * 
	 * @param configService
	 * @param connHelper
	 * @param properties
	 * @return the realm names, or null if the command failed
	 */
	@SuppressWarnings("unchecked")
	public Collection getRealmNames(ConfigService configService, ConnectionHelper connHelper, 
						BeanProperties properties) throws CommandNotFoundException, 
						CommandException, ConnectorException, ConfigServiceException {
		boolean success = false;
		// Follows the same pattern as getRepositoryNames: a private session, saved and discarded
		// only on success, and null otherwise.
		Session session = new Session();
		
		AdminCommand getRealmNames = getCommandMgr(properties, connHelper).createCommand("listIdMgrRealms");
		
		getRealmNames.setConfigSession(session);
		getRealmNames.setLocale(Locale.getDefault());
		getRealmNames.execute();
		Collection result = getRealmNames.getResult();	
				
		CommandResult cmdResult = getRealmNames.getCommandResult();
        if (cmdResult.isSuccessful()) {
        	success = true;
        }
        else {
        	success = false;
        }
        
     	if (success) {
    		configService.save(session, true);
    		configService.discard(session);
    		return result;
    	}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public boolean realmExists(ConfigService configService, ConnectionHelper connHelper, 
			BeanProperties properties, String newRealmName) throws CommandNotFoundException, 
			CommandException, ConfigServiceException, ConnectorException {
		boolean realmCreated = false;
		
		// A null collection from a failed listIdMgrRealms is treated as having no realms, so the
		// method returns false rather than throwing.
		Collection c = getRealmNames(configService, connHelper, properties);
		
		if(c != null) {
			Iterator itr = c.iterator();
			while(itr.hasNext()) {
			// Each element is cast to a Vector of strings; a case-sensitive match in any vector
			// sets the flag.
			Vector  s = (Vector)itr.next();
			ListIterator litr = s.listIterator();
			
				while(litr.hasNext()){
					if(((String)litr.next()).equals(newRealmName))
						realmCreated = true;
				}
			}
		}
		
		return realmCreated;
	}

        
	private Collection getGroupNames(ConfigService configService,
			String groupName, ConnectionHelper connHelper)
			throws CommandNotFoundException, CommandException,
			ConnectorException, ConfigServiceException {

		Session session = new Session();

		// Search for groups
		CommandMgr clientCommandMgr = CommandMgr.getClientCommandMgr(connHelper
				.getAdminClient());
		// Unlike the other helpers, this takes the client command manager straight from the admin
		// client instead of calling getCommandMgr.
		AdminCommand searchGroup = clientCommandMgr
				.createCommand("searchGroups");

		searchGroup.setConfigSession(session);
		searchGroup.setLocale(Locale.getDefault());

		// The search matches on the cn attribute, using the group name as given.
		searchGroup.setParameter("cn", groupName);
		searchGroup.execute();

		Collection result = searchGroup.getResult();
		CommandResult cmdResult = searchGroup.getCommandResult();

		if (cmdResult.isSuccessful()) {
			configService.save(session, true);
			configService.discard(session);
			return result;
		}

		return null;
	}

	protected boolean userGroupExists(ConfigService configService,
			String groupName, ConnectionHelper connHelper)
			throws CommandNotFoundException, CommandException,
			ConfigServiceException, ConnectorException {

		boolean groupFound = false;

		Collection groupNames = getGroupNames(configService, groupName,
				connHelper);

		if (groupNames != null) {

			Iterator row1 = groupNames.iterator();

			while (row1.hasNext()) {
				// Each row is an ArrayList of hits; the first non-empty row returns true at once,
				// while a null result or only empty rows fall through to false.
				ArrayList row1Tmp = (ArrayList) row1.next();
				if (!row1Tmp.isEmpty()) {
					return true;
				}

			}
		}

		return groupFound;
	}

	protected boolean addRealmBaseEntry(Session session, ConnectionHelper connHelper, 
			BeanProperties properties) throws CommandNotFoundException, CommandException,
		         ConnectorException, ConfigServiceException {
		boolean success = false;
		// Add the base entry to the realm
		
		AdminCommand createBaseEntry = getCommandMgr(properties, connHelper).createCommand("addIdMgrRealmBaseEntry");
		     createBaseEntry.setConfigSession(session);
		     createBaseEntry.setLocale(Locale.getDefault());
		     
		     // The realm comes from the name property and the base entry from the addBaseEntry
		     // property; nothing is saved here, so the caller must save the session.
		     createBaseEntry.setParameter("name",
		        properties.getProperty("name"));
		     createBaseEntry.setParameter("baseEntry",
		         properties.getProperty("addBaseEntry"));
		     createBaseEntry.execute();
		     log("Create base entry result: "+createBaseEntry.getResult());
		     if (createBaseEntry.getCommandResult().isSuccessful()) {
		            success = true;
		        }
		        else {
		            success = false;
		        }

		 return success;
	}

	protected String getDefaultRealm(BeanProperties properties, ConnectionHelper connHelper) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {

		String realmName = "";		
		// This command gets no session or locale, and a failed result throws a BuildException
		// wrapping the command's exception.
		AdminCommand getRealmName = getCommandMgr(properties, connHelper)
                    .createCommand("getIdMgrDefaultRealm");

               getRealmName.execute();
               CommandResult cmdResult = getRealmName.getCommandResult();
               
               if (!cmdResult.isSuccessful()) {
               		throw new BuildException(cmdResult.getException());
               }
    		   Collection result = getRealmName.getResult();
      		   Iterator itr = result.iterator();
      		   
      		   // Only the first result element is used; an empty result leaves the method
      		   // returning the empty string.
      		   if(itr.hasNext()) {
      			  realmName = (String)itr.next();  
      		   } 

		return realmName;
	}
	
	protected Collection queryRealms(Session session, ConnectionHelper connHelper, 
			BeanProperties properties) throws CommandNotFoundException, CommandException,
				ConnectorException, ConfigServiceException {

	
		AdminCommand queryCommand = getCommandMgr(properties, connHelper)
                .createCommand("listIdMgrRealms");
			
	        // Runs in the caller's session and returns the raw result without saving; on failure
	        // it prints a message and the stack trace, then returns null.
	        queryCommand.setConfigSession(session);
	        queryCommand.setLocale(Locale.getDefault());

	        queryCommand.execute();

	        
	        CommandResult cmdResult = queryCommand.getCommandResult();

	        if (cmdResult.isSuccessful()) {
	            return queryCommand.getResult();
	        }
	        else {
	            System.out.println("Querying WIM realms failed.");

	            queryCommand.getCommandResult().getException()
	                    .printStackTrace();
	        }
		return null;
	}
	
	protected Collection queryFederatedRepositories(Session session, 
			ConnectionHelper connHelper, BeanProperties properties, 
			ConfigService configService) 
				throws CommandNotFoundException, CommandException,
				ConnectorException, ConfigServiceException{

		// Lists repositories in the caller's session without saving; a failure prints a message
		// and the stack trace, then yields null.
		AdminCommand queryCommand = getCommandMgr(properties, connHelper)
                .createCommand("listIdMgrRepositories");
			
        queryCommand.setConfigSession(session);
        queryCommand.setLocale(Locale.getDefault());

        queryCommand.execute();

        
        CommandResult cmdResult = queryCommand.getCommandResult();

        if (cmdResult.isSuccessful()) {
            return queryCommand.getResult();
        }
        else {
            System.out.println("Querying WIM Security Repositories failed.");

            queryCommand.getCommandResult().getException()
                    .printStackTrace();
        }


		return null;
	}

	protected boolean serverExists(Session session, ConnectionHelper connHelper, ConfigService configService, BeanProperties properties, String server) 
			throws CommandNotFoundException, CommandException, ConfigServiceException, ConnectorException {
		boolean found = false;
		// getServer returns null when its command fails, and in that case this method returns
		// false.
		Collection c = getServer(session, connHelper, configService, properties);
		
		if(c != null) {
			Iterator itr = c.iterator();
			while(itr.hasNext()) {
				// Each element is cast to a Vector of strings and compared exactly with server;
				// any match gives true.
				Vector  s = (Vector)itr.next();
				ListIterator litr = s.listIterator();
			
					while(litr.hasNext()){
						if(((String)litr.next()).equals(server))
							found = true;
					}
			}
		}
		
		return found;

	}

	protected Collection getServer(Session session, ConnectionHelper connHelper,
				ConfigService configService, BeanProperties properties)
					throws CommandNotFoundException, CommandException, ConnectorException,
						ConfigServiceException{

		AdminCommand queryCommand = getCommandMgr(properties, connHelper)
                .createCommand("listIdMgrLDAPServers");
			
		queryCommand.setConfigSession(session);
		queryCommand.setLocale(Locale.getDefault());
		// The repository is chosen by the id property, not by any argument of this method.
		queryCommand.setParameter("id", properties.getProperty("id"));
		queryCommand.execute();
		
		Collection result = queryCommand.getResult();	
		
		 CommandResult cmdResult = queryCommand.getCommandResult();
         if (cmdResult.isSuccessful()) {
         	// On success this saves and discards the session passed in by the caller, not a
         	// private one.
         	configService.save(session, true);
     		configService.discard(session);
     		return result;
         }

     	return null;
	}
	
	protected boolean baseEntryExists(Session session, ConnectionHelper connHelper, BeanProperties properties, String baseEntry) 
		throws CommandNotFoundException, CommandException, ConfigServiceException, 
			ConnectorException{
		
		boolean baseEntryExists = false;
		// getBaseEntries throws on a failed command, so this null check only covers a successful
		// command whose result is null.
		Collection c = getBaseEntries(session, connHelper, properties);
		
		if(c != null) {
			Iterator itr = c.iterator();
			
			while(itr.hasNext()){
				// As in federatedRepositoryExists, only map keys are compared with baseEntry,
				// exactly and case-sensitively.
				HashMap  result = (HashMap)itr.next();
				
				for (Iterator<Map.Entry<String, String>> it = result.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> pair = it.next();
					if(pair.getKey().toString().equals(baseEntry))
						baseEntryExists = true;
				}
			}
		}
		return baseEntryExists;
	}

	@SuppressWarnings("unchecked")
	private Collection getBaseEntries(Session session, ConnectionHelper connHelper, BeanProperties properties) 
			throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {

		AdminCommand baseEntryCmd = getCommandMgr(properties, connHelper).
			createCommand("listIdMgrRepositoryBaseEntries");
		         
		baseEntryCmd.setConfigSession(session);
		baseEntryCmd.setLocale(Locale.getDefault());
		// Lists the base entries of the repository named by the id property, in the caller's
		// session, without saving it.
		baseEntryCmd.setParameter("id", properties.getProperty("id"));	
		baseEntryCmd.execute();
		
		Collection result = baseEntryCmd.getResult();
		CommandResult cmdResult = baseEntryCmd.getCommandResult();
        if (cmdResult.isSuccessful()) {
            return result;
        }

        // Unlike the other list helpers, a failure throws here rather than returning null, so
        // baseEntryExists stops the calling task.
        throw new BuildException("An error occurred. ", cmdResult.getException());
	  }
	
	protected void log(String msg){
        // Writes to the ConfigEngine trace file, while the tasks print their user messages to
        // standard output.
        ConfigEngine.getTraceFileWriter().println(msg);
    }
}
