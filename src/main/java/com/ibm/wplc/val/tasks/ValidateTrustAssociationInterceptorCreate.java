/*
 * Confirms that a trust association interceptor with the given class name is configured under the
 * LTPA trust association of the scope. It resolves the single TrustAssociation object, lists its
 * TAInterceptor children and looks for an exact class-name match. It writes TEMP_OK if one exists,
 * TEMP_FAIL if not, and TEMP_UNKNOWN when any step throws.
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

public class ValidateTrustAssociationInterceptorCreate extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connhelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String interceptorClassName = props.getProperty("interceptorClassName");
		String compname = props.getProperty("componentName");
		String task = props.getProperty("task");
		
		if(task.equals(""))
			task = "";
		
		try{
			Session session = new Session();
			// The scope path is extended down through Security and LTPA to the TrustAssociation
			// object so that one resolve call reaches it.
			String scope = getScope(cell,node,server)+":Security=:LTPA=:TrustAssociation=";
			ConfigService cserv = connhelper.getConfigServiceProxy();
			
			// If the path resolves to nothing, indexing [0] throws and the catch writes
			// TEMP_UNKNOWN.
			ObjectName trustassociation = cserv.resolve(session, scope)[0];
			
			ObjectName[] taInterceptors = cserv.queryConfigObjects(session, trustassociation,
					ConfigServiceHelper.createObjectName(null, "TAInterceptor"), null);
			
			boolean interceptorExists = false;
			// Only the class name is checked, case-sensitively; other interceptor settings are not
			// compared, and any one match is enough.
			for(int i=0; i<taInterceptors.length; i++){
				if(((String)cserv.getAttribute(session, taInterceptors[i], "interceptorClassName")).equals(interceptorClassName)){
					interceptorExists = true;
				}
			}
			
			if(interceptorExists){
				//Interceptor was created, so return OK
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_OK");
				System.out.println("The Trust Association Interceptor "+interceptorClassName+" has been validated.");
			}
			else{
				//Interceptor was not created, so return FAIL
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_FAIL");
				System.out.println("The Trust Association Interceptor has failed validation.");
				System.out.println("The Trust Association Interceptor "+interceptorClassName+" does not exist in WAS.");
			}
			cserv.discard(session);
		}
		catch(Exception e){
			StatusWriter.writeStatus(this, props, task, compname, "TEMP_UNKNOWN");
			System.out.println("Create Trust Association Interceptor "+interceptorClassName+" validation "
					+ "process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
		}
	}
}
