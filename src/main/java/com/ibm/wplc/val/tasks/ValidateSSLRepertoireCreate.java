/*
 * Confirms that an SSL configuration with the given alias exists and that selected attributes of
 * its SecureSocketLayer match expected values held in the bean properties under the same attribute
 * names. Each configuration under the scope's Security object whose alias matches is checked.
 * Every differing attribute is added to a mismatch list as a triple of name, expected and actual
 * value. An existing alias with no mismatches gives TEMP_OK; otherwise the result is TEMP_FAIL
 * with a report of what differs, and any exception gives TEMP_UNKNOWN.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class ValidateSSLRepertoireCreate extends AbstractAdminBeanImpl{

	public void execute(ConnectionHelper connhelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		
		String alias = props.getProperty("alias");
		String compname = props.getProperty("componentName");
		String task = props.getProperty("task");
		
		if(task.equals(""))
			task = "";
		
		try{
			
			Session session = new Session();
			String scope = getScope(cell,node,server)+":Security=";
			ConfigService cserv = connhelper.getConfigServiceProxy();
			
			ObjectName securityConfig = cserv.resolve(session, scope)[0];
			
			
			//Check the existence of the SSL repertoire using its alias
			ObjectName[] sslconfigs = cserv.queryConfigObjects(session, securityConfig,
					ConfigServiceHelper.createObjectName(null, "SSLConfig"), null);
			
			AttributeList attrs = new AttributeList();
			attrs.add(new Attribute("alias", alias));
			
			boolean repertoireExists = false;
			
			
			// These names serve both as the attributes fetched from the config service and as the
			// property keys holding the expected values; positions 6 and 8 are the boolean ones,
			// so reordering this array changes which entries are compared as booleans.
			String[] sslattrs = {"keyFileName", "keyFilePassword", "keyFileFormat",
					"trustFileName", "trustFilePassword", "trustFileFormat",
					"clientAuthentication", "securityLevel", "enableCryptoHardwareSupport"};
			
			// Holds flat triples of attribute name, expected value and actual value, read back
			// three at a time in the report.
			ArrayList mismatch = new ArrayList();
			
			// There is no break, so if several configurations share the alias each is compared and
			// their mismatches accumulate in one list.
			for(int index=0; index<sslconfigs.length; index++){
				if(((String)cserv.getAttribute(session, sslconfigs[index], "alias")).equals(alias)){
					repertoireExists = true;
					
					ObjectName securesocket = ConfigServiceHelper.createObjectName(null, "SecureSocketLayer");
					ObjectName[] securesockids = cserv.queryConfigObjects(session, sslconfigs[index], securesocket, null);
					//Hopefully, this only returns one object, so just take first index
					if(securesockids.length <= 0){
						StatusWriter.writeStatus(this, props, task, compname, "TEMP_FAIL");
						System.out.println("Create SSL Repertoire "+alias+" has failed "
								+ "validation.");
						System.out.println("No secure socket id was found.");
					}
					else{
						// Only the first SecureSocketLayer found is compared.
						AttributeList sockidattrs = cserv.getAttributes(session, securesockids[0], sslattrs, true);
						for(Iterator sockidit = sockidattrs.iterator(); sockidit.hasNext();){
							Attribute currentattr = (Attribute)sockidit.next();
							for(int z=0; z<sslattrs.length; z++){
								if(currentattr.getName().equals(sslattrs[z])){
									//This is the correct attribute, so compare the value
									if(z == 6 || z == 8){
										if(!((Boolean)currentattr.getValue()).equals(Boolean.valueOf(props.getProperty(sslattrs[z])))){
											mismatch.add(currentattr.getName());
											mismatch.add(props.getProperty(sslattrs[z]));
											mismatch.add(currentattr.getValue());
										}
									}
									else{
										// Other attributes are compared as strings; on a mismatch,
										// both sides of any attribute whose name ends in Password
										// are masked with asterisks so no secret is printed.
										if(!(currentattr.getValue()).equals(props.getProperty(sslattrs[z]))){
											boolean secret = sslattrs[z].endsWith("Password");
											mismatch.add(currentattr.getName());
											mismatch.add(secret ? "********" : props.getProperty(sslattrs[z]));
											mismatch.add(secret ? "********" : currentattr.getValue());
										}
									}
								}
							}
						}
					}
				}
			}
			
			// An absent alias and an existing one with differences both give FAIL; the printed
			// message tells them apart.
			if(repertoireExists && mismatch.isEmpty()){
				//Repertoire exists with the expected attributes, so return OK
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_OK");
				System.out.println("The SSL Repertoire "+alias+" has been validated.");
			}
			else{
				//See if it is missing, or existing but incorrect attrs
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_FAIL");
				System.out.println("SSL Repertoire creation has failed validation.");
				if(repertoireExists){
					System.out.println("The SSL Repertoire "+alias+" exists in WAS but with "
							+ " incorrect attributes: ");
					for(Iterator i=mismatch.iterator(); i.hasNext(); ){
						System.out.println("---------------------------");
						System.out.println("   Attribute:      "+i.next());
						System.out.println("   Expected Value: "+i.next());
						System.out.println("   Actual Value:   "+i.next());
						System.out.println("---------------------------");
					}
				}
				else{
					System.out.println("The SSL Repertoire "+alias+" does not exist in WAS.");
				}
			}
			
			cserv.discard(session);
		}
		catch(Exception e){
			StatusWriter.writeStatus(this, props, task, compname, "TEMP_UNKNOWN");
			System.out.println("Create SSL Repertoire "+alias+" validation "
					+ "process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}
	}
	
}
