/*
 * Runs a named administrative command through the WebSphere command framework, taking its
 * parameters from the task properties. execute opens a config session and delegates to runCommand.
 * It fails the build when the command result is unsuccessful and otherwise saves the session.
 * runCommand picks a local or client command manager, sets a target object from the scope when one
 * is given, loads a per-command type map file, converts parameters with processParams and executes
 * the command. Errors are printed and rethrown as BuildExceptions, and the session is discarded in
 * finally.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;

public class ExecuteAdminCommandImpl extends AbstractAdminBeanImpl
{
	/**
	 * Takes as input:
	 * cmd = Command to run
	 * 
	 * plus any number of name-value pairs that will be passed to the command
	 */
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props)
	{
		String cmdName = props.getProperty("cmd");
		
		Session session = new Session();
		ConfigService configService = null;
		
		try
		{
			configService = helper.getConfigServiceProxy();
			// A false result leads to a BuildException, which the catch below wraps again with the
			// command name.
			boolean resultOK = this.runCommand(session, props,configService,helper);
			
			if (!resultOK)
			{
				System.out.println("Command " + cmdName + " failed!");
				throw new BuildException("Command " + cmdName + " failed.");
			}
			
			System.out.println("Command " + cmdName + " Executed Successfully");
			// This task saves with true, while the other tasks in this package pass false.
			configService.save(session, true);
		}
		catch (Exception e)
		{
			System.out.println(cmdName + " failed.");
			e.printStackTrace();
			throw new BuildException(cmdName + " failed.", e);
		}finally {
			try {
				if (configService != null)
					configService.discard(session);
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	
	}

	protected boolean runCommand(Session session,
			BeanProperties props, ConfigService configService, ConnectionHelper helper) throws CommandNotFoundException,
			CommandException, ConnectorException, ConfigServiceException,
			FileNotFoundException, IOException {
		String cmdName = props.getProperty("cmd");
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		boolean noTarget=false;
		String fullPathScope = getScope(cell, node, server);
		// noTarget is set when the scope is blank, and the command's target object is then left
		// unset.
		if(fullPathScope.trim().equalsIgnoreCase("")) noTarget=true;
		if(fullPathScope==null) noTarget=true;
		System.out.println(noTarget);
		CommandMgr commandMgr;
		// Only a connectiontype of local uses the in-process command manager. Any other value uses
		// a client manager over the helper's AdminClient.
		if(props.getProperty("connectiontype").equals("local") ){
			commandMgr=CommandMgr.getCommandMgr();
		}else{
			commandMgr=CommandMgr.getClientCommandMgr(helper.getAdminClient());
		}
		
		
				AdminCommand command;
				// An unknown command name makes createCommand throw CommandNotFoundException,
				// which propagates to execute.
				command = commandMgr.createCommand(cmdName);

				
				command.setConfigSession(session);
				command.setLocale(Locale.getDefault());
				if(!noTarget){
				// The first object resolved for the scope becomes the command target.
				command.setTargetObject(configService.resolve(session,(fullPathScope)
						)[0]);			
				}

				String engineInstallLocation=props.getProperty("engineinstalllocation");
				// The type map is read from engineinstalllocation/config/was/<cmd>.typemap, for
				// example /opt/engine/config/was/createCluster.typemap for cmd createCluster. A
				// missing file throws FileNotFoundException before the inner try is entered.
				FileInputStream fis = new FileInputStream(new File(engineInstallLocation+"/config/was/"+cmdName+".typemap"));

				try {
					Properties typeMap = new Properties();
					typeMap.load(fis);
					
					// Put the props in the typeMap file into a HashMap - this is required for the 
					// processParams method below
					Map <String, String >paramTypeInfo = new HashMap <String, String>();
					// Keys and values of the Properties are cast to String, giving processParams a
					// map from parameter name to type.
					for( Map.Entry<Object, Object> entry : typeMap.entrySet() ) {
						Object key = entry.getKey();
						Object value = entry.getValue();
					   paramTypeInfo.put((String)key, (String) value);
					}
					
					// Set each parameter based on the parameter type
					this.processParams(command, props,paramTypeInfo);
					
					// execute runs the command, and its result is read after the stream is closed.
					command.execute();

				} catch (Exception e) {
					// Uses the command result's exception when present; a failure before execute,
					// such as a bad typemap entry, falls back to the caught exception.
					Throwable cause = (command.getCommandResult() != null && command.getCommandResult().getException() != null)
							? command.getCommandResult().getException() : e;
					cause.printStackTrace();
					throw new BuildException(cause);
				} finally {
					// The stream is closed whether or not the command ran or failed.
					fis.close();
				}

		// This line is reached only when nothing was thrown above. The result's success flag then
		// decides whether execute reports a failure.
		return (command.getCommandResult().isSuccessful());
	
		
	}
}
