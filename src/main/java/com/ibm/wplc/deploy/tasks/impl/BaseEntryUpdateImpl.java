/*
 * Updates a base entry of a federated WIM repository, selected by the id and name bean properties,
 * with an optional nameInRepository taken from the properties. execute checks that the repository
 * id is listed, runs updateIdMgrRepositoryBaseEntry through addBaseEntry, and saves the session
 * only when the command succeeds. No check is made that the entry already exists. Failures become
 * a BuildException wrapping the cause, and finally discards the session whenever the config
 * service proxy was obtained.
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
 * Updates a base entry of a federated repository.
 * 
 */
public class BaseEntryUpdateImpl extends BaseSecurityModify {
	
	public void execute(ConnectionHelper connHelper, BeanProperties properties){
		Session session = new Session();
		ConfigService configService = null;
		
		try{
			String repositoryID = properties.getProperty("id");
			String name = properties.getProperty("name");
			
			configService = connHelper.getConfigServiceProxy();
			
			// An unknown repository id throws in the else branch, and the catch below rewraps that
			// exception under the update failure message.
			if(federatedRepositoryExists(configService, connHelper, properties, repositoryID)){
				
					boolean success = addBaseEntry(session, connHelper, properties);	
					if(success){
						// Commits the changes the update command made in this session; the discard
						// in finally follows.
						configService.save(session, false);
						System.out.println("Base entry " + name + " was updated successfully.");
					}
					else {
						throw new BuildException("Update base entry failed.");
					}
			}else{
				throw new BuildException("Repository " + repositoryID + " does not exist in the WIM Repository System");
			}
		}catch (Exception e)
	     {
			e.printStackTrace();
			throw new BuildException("Update base entry failed.", e);
	     }finally{
	            try {
	                // configService stays null when getConfigServiceProxy fails, so the discard is
	                // skipped in that case.
	                if (configService != null) {
	                    configService.discard(session);
	                }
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
		 
		 AdminCommand createBaseEntry = getCommandMgr(properties, connHelper).createCommand("updateIdMgrRepositoryBaseEntry");
		 createBaseEntry.setConfigSession(session);
		 createBaseEntry.setLocale(Locale.getDefault());
		 
		 createBaseEntry.setParameter("id", properties.getProperty("id"));
		 createBaseEntry.setParameter("name",properties.getProperty("name"));
		 
		 // The map gives nameInRepository the value "string" and goes to processParams with the
		 // command and properties, the same optional property the create task passes.
		 HashMap<String, String> optionalParams = new HashMap<String, String>();
		 optionalParams.put("nameInRepository", "string");
		 
		 processParams(createBaseEntry, properties, optionalParams);
		     
		 createBaseEntry.execute();
		 CommandResult cmdResult = createBaseEntry.getCommandResult();
		 // This is logged before the success test, so failed updates are traced as well.
		 log("Update base entry command result: " + createBaseEntry.getResult());
		 if (cmdResult.isSuccessful()) {
			 success = true;
		 }
		 else {
			 cmdResult.getException().printStackTrace();
	         success = false;
	     }

		 return success;
	}
	
}
