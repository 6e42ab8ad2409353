/*
 * Runs the WebSphere admin command migrateWMMUR against a config session from the connection
 * helper, turning build properties into command parameters. execute creates the session and hands
 * it to runMigrateWMMConfigCommand. That method builds the command, copies each non-empty property
 * named in getParamMap, runs it and saves the session on success. execute then discards the
 * session. Any exception, including one from save or discard, becomes a BuildException that stops
 * the Ant build.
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
import java.util.Iterator;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class MigrateWMMURImpl extends AbstractAdminBeanImpl {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76, 5724-E77, and 5655-M44, (C) Copyright Example Vendor 2001, 2005 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	/**
	 * When false, a successful command returns true without saving, and the discard in execute
	 * then drops its changes.
	 */
	boolean sessionAutoSave = true;
	
	public void execute(ConnectionHelper conn, BeanProperties props){

		try{
			
			 String wmmurFile=props.getProperty("wmmurFile");
			 
			Session session=new Session();
			ConfigService configService=conn.getConfigServiceProxy();
			
			//Execute the migrateWMMUR admin command; saving is done inside on success
			if(!runMigrateWMMConfigCommand(session,props,configService))
				System.out.println("Execution of migrateWMMUR failed.");
				// This line is outside the if, so it runs after success and failure alike; after a
				// successful run the session has already been saved.
				configService.discard(session);	

			
		}catch(Exception e){
			// Exceptions are logged and rethrown, so a failed migration fails the build.
			System.out.println("Execution of migrateWMMUR failed.");
			e.printStackTrace();
			throw new BuildException(e);
		}

	}

	/**
	 * Uses session, and bean properties to execute the 'migrateWMMUR' command
	 * @return true if the command succeeded
	 */

	protected boolean runMigrateWMMConfigCommand(Session session,BeanProperties props,ConfigService configService) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
			
		//Create command and its config session
		CommandMgr mgr = CommandMgr.getCommandMgr(); 
		AdminCommand migrateWMMCommand = mgr.createCommand("migrateWMMUR");
		migrateWMMCommand.setConfigSession(session);
		migrateWMMCommand.setLocale(Locale.getDefault()); 
	    HashMap params = getParamMap();
      
	    // Property lookups use the map keys as names; a property that is null or the empty string
	    // is skipped, so that parameter is left unset on the command.
	    for(Iterator i = params.keySet().iterator(); i.hasNext();) {
	    	String name = (String)i.next();
	    	String thisProp = props.getProperty(name);
	    	if(thisProp != null && !thisProp.equals("")) {
	    		// The map value, "string" for every key, is passed as the last argument.
	    		setParamNotNull(migrateWMMCommand,name,thisProp,(String)params.get(name));
	        }
	    }
	    migrateWMMCommand.execute();

	    CommandResult res = migrateWMMCommand.getCommandResult();
	    
	    if(res.isSuccessful()) {
	    	// Saving happens before returning true. execute reports a failed command when false
	    	// is returned.
	    	if (sessionAutoSave) 
				configService.save(session,true);
	    	return true;
	    }
	    // No save here; execute prints the failure and discards the session.
	    return false;
	}

	/**
	 * @return
	 * returns command parameters for 'migrateWMMUR' command
	 */
	HashMap getParamMap(){
		// Seven parameter names; HashMap gives no fixed iteration order, so the parameters are set
		// in no particular sequence.
		HashMap map = new HashMap();
		map.put("wmmurFile","string");
		map.put("uniqueUserIdProperty","string");
		map.put("userSecurityNameProperty","string");
		map.put("userDisplayNameProperty","string");
		map.put("uniqueGroupIdProperty","string");
		map.put("groupSecurityNameProperty","string");
		map.put("groupDisplayNameProperty","string");

		return map;
	}

}
