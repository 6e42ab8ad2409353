/*
 * Deletes a named base entry from a federated WIM repository, using the id and name bean
 * properties. execute checks that the repository id is listed, then calls addBaseEntry, which here
 * runs deleteIdMgrRepositoryBaseEntry. It saves the session only when that command reports
 * success. Unlike creation, there is no check that the entry exists first, so an unknown name is
 * left to the command's own result. Any failure surfaces as a BuildException wrapping its cause,
 * and the session is discarded in finally.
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

import java.util.Locale;

import org.apache.tools.ant.BuildException;

/**
 * Deletes a base entry from a federated repository of the
 * WebSphere Portal WIM configuration through wsadmin commands.  
 * 
 * Requires that the ID of the repository be passed to it. 
 *  
 */
public class BaseEntryDeleteImpl extends BaseSecurityModify{
	
	public void execute(ConnectionHelper connHelper, BeanProperties properties){
		Session session = new Session();
		ConfigService configService = null;
		
		try{
			String repositoryID = properties.getProperty("id");
			String name = properties.getProperty("name");
			configService = connHelper.getConfigServiceProxy();
			
			// Only the repository id is validated here; the name goes straight to the delete
			// command.
			if(federatedRepositoryExists(configService, connHelper, properties, repositoryID)){
				
				boolean success = addBaseEntry(session, connHelper, properties);	
				if(success){
					// The save runs only after a successful command, and the discard in finally
					// then releases the session.
					configService.save(session, false);
					System.out.println("Base entry " + name + " was deleted successfully.");
				}
				else {
					throw new BuildException("Delete base entry failed.");
				}
			}else{
				throw new BuildException("Repository " + repositoryID + " does not exist in the WIM Repository System");
			}
		}catch (Exception e)
	     {
			e.printStackTrace();
			// The BuildExceptions thrown inside the try arrive here as well and are wrapped a
			// second time under this message.
			throw new BuildException("Delete base entry failed.", e);
	     }finally{
	            try {
	                // Always discards the session. The discard is skipped if the config service
	                // proxy could not be obtained.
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
		 
		 AdminCommand createBaseEntry = getCommandMgr(properties, connHelper).createCommand("deleteIdMgrRepositoryBaseEntry");
		 createBaseEntry.setConfigSession(session);
		 createBaseEntry.setLocale(Locale.getDefault());
		 
		 // Only the id and name parameters are set; no optional parameters are passed for
		 // deletion.
		 createBaseEntry.setParameter("id", properties.getProperty("id"));
		 createBaseEntry.setParameter("name",properties.getProperty("name"));
		     
		 createBaseEntry.execute();
		 CommandResult cmdResult = createBaseEntry.getCommandResult();
		 log("Delete base entry command result: " + createBaseEntry.getResult());
		 if (cmdResult.isSuccessful()) {
			 success = true;
		 }
		 else {
			 cmdResult.getException().printStackTrace();
	         // The command's own exception is only printed; the false result makes execute throw.
	         success = false;
	     }

		 return success;
	}
}
