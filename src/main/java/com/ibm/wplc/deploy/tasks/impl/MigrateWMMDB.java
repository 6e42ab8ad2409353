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

/**
 * Ant deploy task that runs the migrateWMMDB admin command in its own config session and saves
 * that session only when the command reports success.
 */
public class MigrateWMMDB extends AbstractAdminBeanImpl {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76, 5724-E77, and 5655-M44, (C) Copyright Example Vendor 2001, 2005 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	/**
	 * When false, a successful run is still discarded instead of saved. Nothing in this class sets
	 * it to false.
	 */
	boolean sessionAutoSave = true;
	
	public void execute(ConnectionHelper conn, BeanProperties props){

		Session session=null;
		ConfigService configService=null;
		try{
			
			 
			// A fresh Session keeps these changes apart from any other workspace until save or
			// discard is called.
			session=new Session();
			configService=conn.getConfigServiceProxy();
			
			//Execute the migrateWMMDB admin command
			boolean commandResult = runMigrateWMMConfigCommand(session,props,configService);
			if(!commandResult) System.out.println("Execution of migrateWMMDB failed.");
			if(commandResult && sessionAutoSave){
				// The true flag is passed through to ConfigService.save as its overwrite argument.
				configService.save(session,true);	
			}else{
				configService.discard(session);	
			}
			
		}catch(Exception e){
			// Failures are printed and then thrown as a BuildException so the build stops.
			// A failing discard in finally also throws a BuildException.
			System.out.println("Execution of migrateWMMUR failed.");
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally{
	          try {
	        	  // This runs after a save as well as after a discard, so the session is always
	        	  // released. If getConfigServiceProxy threw, configService is still null and the
	        	  // discard is skipped.
	        	  if (configService != null)
	        	    configService.discard(session);	  
	          } catch (ConfigServiceException cse) {
	            cse.printStackTrace();
	            throw new BuildException(cse);
	          } catch (ConnectorException ce) {
	            ce.printStackTrace();
	            throw new BuildException(ce);
	          }
		}
	}

		
	/**
	 * Uses session, and bean properties to execute 'migrateWMMDB' command
	 * @return true if the command succeeded
	 */

	protected boolean runMigrateWMMConfigCommand(Session session,BeanProperties props,ConfigService configService) throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
			
		//Create command and its config session
		CommandMgr mgr = CommandMgr.getCommandMgr(); 
		AdminCommand migrateWMMCommand = mgr.createCommand("migrateWMMDB");
		migrateWMMCommand.setConfigSession(session);
		migrateWMMCommand.setLocale(Locale.getDefault()); 
	    // Keys are command parameter names and values are their type names. Because a HashMap is
	    // used, the parameters are set in no fixed order.
	    HashMap params = getParamMap();
      
	    for(Iterator i = params.keySet().iterator(); i.hasNext();) {
	    	String name = (String)i.next();
	    	// Each value is read from the bean property of the same name. Unlike migrateWMMUR,
	    	// this passes missing and empty values straight to setParamNotNull.
	    	setParamNotNull(migrateWMMCommand,name,props.getProperty(name),(String)params.get(name));
	    }
	    migrateWMMCommand.execute();

	    CommandResult res = migrateWMMCommand.getCommandResult();
	    
	    if(res.isSuccessful()) {
	    	System.out.println("Migration of WMM Successful");
	    	return true;
	    }
	    System.out.println("Migration of WMM DB Failed");
	    return false;
		
	}

	/**
	 * @return
	 * returns command parameters 
	 */
	HashMap getParamMap(){
		// All three parameters are declared with type "string".
		HashMap map = new HashMap();
		map.put("wmmDBURL","string");
		map.put("wmmDBAdminId","string");
		map.put("wmmDBAdminPassword","string");

		return map;
		
		
	}

	
}
