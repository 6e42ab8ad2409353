/*
 * Confirms that a named custom property has been removed from the secure socket layer of the SSL
 * configuration with a given alias. It finds the configuration by alias under the scope's Security
 * object, lists the Property objects of its SecureSocketLayer child and checks only whether any
 * has the exact name. Absence gives TEMP_OK, presence TEMP_FAIL, and an unknown alias or any
 * exception TEMP_UNKNOWN.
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

public class ValidateSSLCustomPropertyRemove extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connhelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String name = props.getProperty("name");
		String alias = props.getProperty("alias");
		String compname = props.getProperty("componentName");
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
			// No break, so with duplicate aliases the last matching configuration in the array is
			// the one checked.
			for(int index=0; index<sslconfigs.length; index++){
				String currentalias = (String)cserv.getAttribute(session, sslconfigs[index], "alias");
				if(currentalias.equals(alias))
					currentSSLConfig = sslconfigs[index];
			}
			// Without the configuration the removal can be neither confirmed nor refuted, so the
			// status is UNKNOWN and the method returns early.
			if(currentSSLConfig == null){
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_UNKNOWN");
				System.out.println("Remove SSL custom property "+name+" validation "
						+ "process has failed.");
				System.out.println("No SSLConfig data with alias: "+alias+" exists.");
				System.out.println("Setting task status to UNKNOWN.");
				return;
			}
			
			
			
			// The first SecureSocketLayer under the configuration is used; an empty result makes
			// [0] throw and lands in the catch.
			ObjectName securesockets = cserv.resolve(session, currentSSLConfig, "SecureSocketLayer=")[0];
			
			//Then, find the property inside the SSLConfig's collection of properties
			ObjectName[] properties = cserv.queryConfigObjects(session, securesockets, ConfigServiceHelper.createObjectName(null, "Property"), null);
			
			boolean propertyExists = false;
			// Only the name matters here, compared case-sensitively; the value of a leftover
			// property is not read.
			for(int index=0; index<properties.length; index++){
				if(((String)cserv.getAttribute(session, properties[index], "name")).equals(name)){
					propertyExists = true;
				}
			}
			//The removal fails if the property still exists
			
			if(!propertyExists){
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_OK");
				System.out.println("Remove custom SSL property "+name+" has been validated.");
			}
			else{
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_FAIL");
				System.out.println("Remove custom SSL property has failed validation.");
				System.out.println("Property "+name+" is still present in WAS.");
			}
			
			cserv.discard(session);
		}
		catch(Exception e){
			StatusWriter.writeStatus(this, props, task, compname, "TEMP_UNKNOWN");
			System.out.println("Remove SSL custom property "+name+" validation "
					+ "process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}
		
	}
}
