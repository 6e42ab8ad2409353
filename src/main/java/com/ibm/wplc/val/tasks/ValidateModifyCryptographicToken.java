package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.management.ObjectName;

/**
 * Checks that the cryptographic token of the SSL config with the given alias has the expected
 * tokenType, libraryFile and password (as ModifyCryptographicTokenImpl sets them), and writes
 * TEMP_OK, TEMP_FAIL or TEMP_UNKNOWN as the task status.
 */
public class ValidateModifyCryptographicToken extends BaseSecurityValidate {

	@Override
	public void execute(ConnectionHelper connhelper, BeanProperties properties){
		
		String compname = properties.getProperty("componentName");
		String task = properties.getProperty("task");
		
		ArrayList missing = new ArrayList();
		ArrayList mismatch = new ArrayList();
		
		try{
			Session session = new Session();
			ConfigService configService = connhelper.getConfigServiceProxy();
			
			String scope = getScope(properties.getProperty("cell"), properties.getProperty("node"), properties.getProperty("server"));
			// As in ModifyCryptographicTokenImpl, the last SSLConfig with the alias and the first
			// token of its secure socket layer are checked; a missing one ends in TEMP_UNKNOWN.
			ObjectName token = null;
			for(ObjectName config : configService.resolve(session, scope+":Security=:SSLConfig=")){
				if(properties.getProperty("alias").equals(configService.getAttribute(session, config, "alias")))
					token = configService.resolve(session, config, "SecureSocketLayer=:CryptoHardwareToken=")[0];
			}
			
			doWork(connhelper, properties, token, configService, null, false,
					new ArrayList<String>(Arrays.asList("tokenType", "libraryFile", "password")), missing, mismatch);
			
			if(missing.isEmpty() && mismatch.isEmpty()){
				StatusWriter.writeStatus(this, properties, task, compname, "TEMP_OK");
				System.out.println("Cryptographic token settings have been validated.");
			}
			else{
				StatusWriter.writeStatus(this, properties, task, compname, "TEMP_FAIL");
				System.out.println("Cryptographic token settings have failed validation due to the following errors:");
				for(Iterator i=missing.iterator(); i.hasNext(); ){
					System.out.println("   Not a valid setting: "+i.next());
				}
				for(Iterator i=mismatch.iterator(); i.hasNext(); ){
		    		System.out.println("   Setting:  "+i.next());
		    		System.out.println("   Expected: "+i.next());
		    		System.out.println("   Actual:   "+i.next());
		    	}
			}
			configService.discard(session);
		}
		catch(Exception e){
			StatusWriter.writeStatus(this, properties, task, compname, "TEMP_UNKNOWN");
			System.out.println("Cryptographic token validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}
	}

}
