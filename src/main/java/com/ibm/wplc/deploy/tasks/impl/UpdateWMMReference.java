/*
 * Runs the updateWMMReference admin command in a new config session, passing the bean properties
 * as command parameters with reposType typed as int. When the command's result reports success,
 * the session is saved; otherwise it is discarded and an exception is thrown. Every failure is
 * printed and rethrown as a BuildException. There is no finally block, so an exception thrown
 * before the save or discard leaves the session as it was.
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

import java.util.HashMap;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

/**
 * Runs the updateWMMReference admin command and saves the session on success.
 */
public class UpdateWMMReference extends AbstractAdminBeanImpl {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, "+
	                                       "5724-E76, 5724-E77, and 5655-M44, "+ 
	                                       "(C) Copyright IBM Corp. 2001, 2005 - All Rights reserved. "+
	                                       "US Government Users Restricted Rights - Use, duplication or disclosure restricted "+
	                                       "by GSA ADP Schedule Contract with IBM Corp.";	
	
	boolean  sessionAutoSave = true; 
	 
	public void execute(ConnectionHelper connectHelper, BeanProperties beanDef) 
	{
		int                       cmdReturnCode = 0;
		ConfigService               cfgService  = null;
		Session						session 	= null;
		try {

			beanDef.getProperty("reposType"); 
		
			session = new Session();
			
			cfgService = connectHelper.getConfigServiceProxy();
			boolean isDone = runMigrateWMMConfigCommand(session, beanDef, cfgService);
			if(isDone){
				// Passing true allows the save to overwrite on a conflict, unlike the URL tasks,
				// which pass false.
				cfgService.save(session,true);
			}else{
				// The discard comes before the throw so that changes from a failed command are not
				// kept.
				cfgService.discard(session);
				throw new Exception("The updateWMMReference command did not complete successfully.");
			}
			
			
		} catch (Exception e) {
			// Errors are printed and rethrown, so a failure here stops the build, as in the other
			// tasks.
			System.out.println("Execution of updateWMMReference failed.");
			e.printStackTrace();
			throw new BuildException(e);
		}


	}

	/**
	 * The command comes from CommandMgr.getCommandMgr() and is bound to the caller's session, so
	 * its changes are committed only by the save in execute. The method returns the success flag
	 * from the command result.
	 */
	protected boolean runMigrateWMMConfigCommand(Session session, BeanProperties beanProps, ConfigService cfgService)
		throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException 
	{
		boolean isSuccessful = false;
		
		CommandMgr         cmdMgr  = CommandMgr.getCommandMgr();
		AdminCommand       command = cmdMgr.createCommand("updateWMMReference");
		
		command.setConfigSession(session);
		command.setLocale(Locale.getDefault());
		
		// typeMap maps reposType to the type name "int" and is passed with the bean properties to
		// processParams.
		HashMap typeMap = new HashMap();
		typeMap.put("reposType","int");
		
		processParams(command, beanProps, typeMap);
		// execute must run before getCommandResult is read.
		command.execute();
		
		CommandResult cmdResult = command.getCommandResult();
		isSuccessful = cmdResult.isSuccessful();
		
		return isSuccessful;
	}
	

	
}
