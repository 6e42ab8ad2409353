/*
 * Confirms that a named custom property on the secure socket layer of one SSL configuration exists
 * with the expected value. The SSL configuration is picked by its alias among those under the
 * scope's Security object. Its SecureSocketLayer child is then searched for a Property whose name
 * matches. The outcome becomes TEMP_OK or TEMP_FAIL, or TEMP_UNKNOWN when the alias is not found
 * or a call throws.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateSSLCustomPropertyCreate extends AbstractAdminBeanImpl{

	public void execute(ConnectionHelper connhelper, BeanProperties props) {
		
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String name = props.getProperty("name");
		String value = props.getProperty("value");
		String compname = props.getProperty("componentName");
		String alias = props.getProperty("alias");
		String task = props.getProperty("task");
		String sslEnabled = null;
		
		if(task.equals(""))
			task = "";
		
		try{
			Session session = new Session();
			ConfigService cserv = connhelper.getConfigServiceProxy();
			
			String scope = getScope(cell,node,server);
			
			ObjectName securityConfig = cserv.resolve(session, scope+":Security=")[0];
			
			//First, we need to find the SSL configuration that matches the parameter passed in
			ObjectName[] sslconfigs = cserv.queryConfigObjects(session, securityConfig,
							ConfigServiceHelper.createObjectName(null, "SSLConfig"), null);
			ObjectName currentSSLConfig = null;
			// Every alias is printed as the loop goes, and there is no break, so when two
			// configurations share the alias the later one in the array is used.
			for(int index=0; index<sslconfigs.length; index++){
				String currentalias = (String)cserv.getAttribute(session, sslconfigs[index], "alias");
				System.out.println("alias: "+currentalias);
				if(currentalias.equals(alias))
					currentSSLConfig = sslconfigs[index];
			}
			// A missing alias is reported as UNKNOWN rather than FAIL and returns before the
			// property lookup.
			if(currentSSLConfig == null){
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_UNKNOWN");
				System.out.println("Create SSL custom property "+name+" validation process has failed.");
				System.out.println("No SSLConfig data with alias: "+alias+" exists.");
				System.out.println("Setting task status to UNKNOWN.");
				return;
			}
			
			
			ObjectName securesockets = cserv.resolve(session, currentSSLConfig, "SecureSocketLayer=")[0];
			
			//Then, find the property inside the SSLConfig's collection of properties
			ObjectName[] properties = cserv.queryConfigObjects(session, securesockets, ConfigServiceHelper.createObjectName(null, "Property"), null);
			
			boolean propertyExists = false;
			boolean propertyValid = false;
			String actualValue = "";
			// Names and values are compared with String.equals, so case matters. If several
			// properties share the name, propertyValid stays true once any one matches, while
			// actualValue holds the last one seen; for values a then b with expected a the result
			// is OK.
			for(int index=0; index<properties.length; index++){
				if(((String)cserv.getAttribute(session, properties[index], "name")).equals(name)){
					propertyExists = true;
					actualValue = (String)cserv.getAttribute(session, properties[index], "value");
					if(actualValue.equals(value)) propertyValid = true;
				}
			}
			
			// Three outcomes: present with the expected value gives OK; present with another value
			// gives FAIL and prints both values; absent gives FAIL.
			if(propertyExists && propertyValid){
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_OK");
				System.out.println("The custom SSL property "+name+" has been validated.");
			}
			else{
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_FAIL");
				System.out.println("Custom SSL property has failed validation.");
				if(propertyExists){
					System.out.println("The property "+name+" exists in WAS but with "
							+ "an incorrect value: ");
					System.out.println("---------------------------");
					System.out.println("   Expected Value: "+value);
					System.out.println("   Actual Value: "+actualValue);
					System.out.println("---------------------------");
				}
				else{
					System.out.println("The property "+name+" does not exist in WAS.");
				}
			}
			
			// Only reads were made, so the session workspace is discarded.
			cserv.discard(session);
		}
		catch(Exception e){
			StatusWriter.writeStatus(this, props, task, compname, "TEMP_UNKNOWN");
			System.out.println("Create SSL custom property "+name+" validation "
					+ "process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}
		
	}
}
