/*
 * Validates the local OS user registry settings of a cell, node or server against expected values
 * and records the result as a task status. The registry is resolved through the config service and
 * handed to the inherited doWork together with two empty problem lists. Those lists then decide
 * the status: TEMP_OK when both stay empty, TEMP_FAIL with a printed report otherwise, and
 * TEMP_UNKNOWN when any step throws.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.ObjectName;

public class ValidateModifyLocalOSSecurity extends BaseSecurityValidate {
	
	@Override
	public void execute(ConnectionHelper connhelper, BeanProperties properties){
		
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String compname = properties.getProperty("componentName");
		String task = properties.getProperty("task");
		
		if(task.equals(""))
			task = "";
		
		//Arrays for storing the specific descriptions of the problems found
		ArrayList missing = new ArrayList();
		// The report reads this list back three entries per problem, in the order setting name,
		// expected value, actual value, so whatever adds to it must keep that order and add whole
		// triples.
		ArrayList mismatch = new ArrayList();
		
		try{
			Session session = new Session();
			ConfigService configService = connhelper.getConfigServiceProxy();			
			
			String scope = getScope(cell,node,server);
			// The registry sits under the Security object of the scope path; if resolve returns no
			// match, indexing [0] throws and the catch reports TEMP_UNKNOWN.
			ObjectName localoscr = configService.resolve(session, scope+":Security=:LocalOSUserRegistry=")[0];
			
			doWork(connhelper, properties, localoscr, configService, null, true, null, missing, mismatch);
			
			if(missing.isEmpty() && mismatch.isEmpty()){
				//The customization was valid, so write status
				StatusWriter.writeStatus(this, properties, task, compname, "TEMP_OK");
				System.out.println("Local OS security settings have been validated.");
			}
			else{
				//The customization was not valid, so write status
				StatusWriter.writeStatus(this, properties, task, compname, "TEMP_FAIL");
				System.out.println("Local OS security settings have failed validation due to the following errors:");
				
				if(!missing.isEmpty()){
					//Some attributes were not defined in the local OS user registry, so output those
					System.out.println("The following settings were expected but not valid local OS security settings in WAS:");
					System.out.println("---------------------------");
					for(Iterator i=missing.iterator(); i.hasNext(); ){
						System.out.println("   "+i.next());
						System.out.println("---------------------------");
					}
				}
				if(!mismatch.isEmpty()){
					//Some attributes were defined in the local OS user registry, but incorrectly, so output those
					System.out.println("The following settings were set incorrectly in WAS:");
					System.out.println("---------------------------");
					// Each pass consumes three entries, so a list holding timeout, 30, 60 prints
					// Setting timeout, Expected 30, Actual 60 before the separator.
					for(Iterator i=mismatch.iterator(); i.hasNext(); ){
			    		System.out.println("   Setting:  "+i.next());
			    		System.out.println("   Expected: "+i.next());
			    		System.out.println("   Actual:   "+i.next());
			    		System.out.println("---------------------------");
			    	}
				}
			}
			// Validation only reads configuration, so the session's workspace is discarded rather
			// than saved.
			configService.discard(session);
		}
		catch(Exception e){
			StatusWriter.writeStatus(this, properties, task, compname, "TEMP_UNKNOWN");
			System.out.println("Local OS security validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}
	}

}
