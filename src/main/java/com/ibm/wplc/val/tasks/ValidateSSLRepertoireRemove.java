/*
 * Confirms that no SSL configuration with the given alias remains under the scope's Security
 * object. It resolves every SSLConfig there and compares each alias exactly. It writes TEMP_FAIL
 * if one still matches, TEMP_OK if none does, and TEMP_UNKNOWN on any exception.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateSSLRepertoireRemove extends AbstractAdminBeanImpl{
	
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
			String scope = getScope(cell,node,server);
			ConfigService cserv = connhelper.getConfigServiceProxy();
			// Resolving the full path returns all SSLConfig objects at once, and the array is not
			// indexed directly, so an empty result simply means the repertoire is gone and yields
			// OK.
			ObjectName[] sslconfigs = cserv.resolve(session, scope+":Security=:SSLConfig=");
			
			boolean repertoireExists = false;
			for(int index=0; index<sslconfigs.length; index++){
				if(((String)cserv.getAttribute(session, sslconfigs[index], "alias")).equals(alias)){
					repertoireExists = true;
				}
			}
			
			// Success is the absence of the alias, the inverse of the create validation.
			if(repertoireExists){
				//Repertoire still exists, so return FAIL
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_FAIL");
				System.out.println("Remove SSL Repertoire has failed validation.");
				System.out.println("SSL Repertoire "+alias+" is still present in WAS.");
			}
			else{
				//Repertoire does not exist, so return OK
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_OK");
				System.out.println("Remove SSL Repertoire "+alias+" has been validated.");
			}
			// Nothing was changed, so the workspace is discarded.
			cserv.discard(session);
		}
		catch(Exception e){
			StatusWriter.writeStatus(this, props, task, compname, "TEMP_UNKNOWN");
			System.out.println("Remove SSL Repertoire "+alias+" validation "
					+ "process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}
	}
}
