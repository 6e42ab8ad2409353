/*
 * Adds a named base entry to a federated WIM repository as an Ant build step, using the id and
 * name bean properties. execute first confirms that the repository id is listed. It then checks
 * the repository's base entries for the name, and only when the name is absent does it run the add
 * command through addBaseEntry and save the config session. Every failure reaches the caller as a
 * BuildException wrapping its cause, including the BuildExceptions raised inside the try. The
 * finally block discards the session on every path.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.HashMap;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

/**
 * 
 * Adds a base entry to a federated repository.
 * 
 */
public class BaseEntryCreateImpl extends BaseSecurityModify {
	
	public void execute(ConnectionHelper connHelper, BeanProperties properties){
		// One session carries the base-entry lookup, the add command and the save, so the save at
		// the end commits the changes the add command made in it.
		Session session = new Session();
		ConfigService configService = null;
		
		try{
			String repositoryID = properties.getProperty("id");
			String name = properties.getProperty("name");
			
			configService = connHelper.getConfigServiceProxy();
			
			// federatedRepositoryExists looks the id up among the map keys listed by
			// listIdMgrRepositories; an unknown id ends the task in the else branch below.
			if(federatedRepositoryExists(configService, connHelper, properties, repositoryID)){
				
				if(baseEntryExists(session, connHelper, properties, name)){
					// Boolean.valueOf is true only for the text "true" in any letter case; a
					// missing property gives false, so a duplicate name fails the build by
					// default.
					if( Boolean.valueOf(properties.getProperty("ignoreDuplicateIDs")) )
						System.out.println("Base entry" + name + " already exists in the WIM Repository System. Continuing with next task.");
					else
						throw new BuildException("Base entry" + name + " already exists in the WIM Repository System.");
				}
				else {
				
					boolean success = addBaseEntry(session, connHelper, properties);	
					if(success){
						configService.save(session, false);
						System.out.println("Base entry " + name + " was created successfully.");
					}
					else {
						throw new BuildException("Create base entry failed.");
					}
				}
			}else{
				throw new BuildException("Repository " + repositoryID + " does not exist in the WIM Repository System");
			}
		}catch (Exception e)
	     {
			e.printStackTrace();
			// BuildExceptions thrown above also land here, so the caller sees them wrapped under
			// the message "Create base entry failed.".
			throw new BuildException("Create base entry failed.", e);
	     }finally{
	            try {
	                // Runs on every path, including after a successful save. If
	                // getConfigServiceProxy threw, configService is still null and the discard is
	                // skipped.
	                if (configService != null)
	                    configService.discard(session);
	            }catch (ConfigServiceException e) {
	                e.printStackTrace();
	                throw new BuildException(e);
	            }catch (ConnectorException e) {
	                e.printStackTrace();
	                throw new BuildException(e);
	            }
	        }
		
	}
	
	 private boolean addBaseEntry(Session session, ConnectionHelper connHelper, 
             BeanProperties properties) throws CommandNotFoundException, CommandException, ConnectorException,
             ConfigServiceException {

		 boolean success = false;
		 
		 AdminCommand createBaseEntry = getCommandMgr(properties, connHelper).createCommand("addIdMgrRepositoryBaseEntry");
		 createBaseEntry.setConfigSession(session);
		 createBaseEntry.setLocale(Locale.getDefault());
		 
		 createBaseEntry.setParameter("id", properties.getProperty("id"));
		 createBaseEntry.setParameter("name",properties.getProperty("name"));
		 
		 // nameInRepository is given the value "string" in this map, which processParams receives
		 // together with the command and the properties.
		 HashMap<String, String> optionalParams = new HashMap<String, String>();
		 optionalParams.put("nameInRepository", "string");
		 
		 processParams(createBaseEntry, properties, optionalParams);
		     
		 createBaseEntry.execute();
		 CommandResult cmdResult = createBaseEntry.getCommandResult();
		 // The raw result is logged before success is checked, so failed runs also leave a trace
		 // entry.
		 log("Add base entry command result: " + createBaseEntry.getResult());
		 if (cmdResult.isSuccessful()) {
			 success = true;
		 }
		 else {
			 // Only the stack trace is printed here; returning false makes execute throw its own
			 // BuildException.
			 cmdResult.getException().printStackTrace();
	         success = false;
	     }

		 return success;
	}
}
