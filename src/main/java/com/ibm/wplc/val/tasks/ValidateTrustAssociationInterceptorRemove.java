/*
 * Confirms that no trust association interceptor with the given class name remains under the LTPA
 * trust association of the scope. All TAInterceptor objects are resolved in one call and their
 * class names compared exactly. A match gives TEMP_FAIL, none gives TEMP_OK, and an exception
 * gives TEMP_UNKNOWN.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateTrustAssociationInterceptorRemove extends AbstractAdminBeanImpl{
	
	public void execute(ConnectionHelper connhelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String interceptorClassName = props.getProperty("interceptorClassName");
		String compname = props.getProperty("componentName");
		String task = props.getProperty("task");
		if(task.equals(""))
			task= "";
		
		try{
			Session session = new Session();
			String scope = getScope(cell,node,server);
			ConfigService cserv = connhelper.getConfigServiceProxy();
			// Resolving straight to TAInterceptor returns every interceptor, and the array is only
			// looped over, so a trust association with no interceptors gives an empty array and an
			// OK result.
			ObjectName[] interceptors = cserv.resolve(session, scope+":Security=:LTPA=:TrustAssociation=:TAInterceptor=");
			
			boolean interceptorExists = false;
			for(int i=0; i<interceptors.length; i++){
				if(((String)cserv.getAttribute(session, interceptors[i], "interceptorClassName")).equals(interceptorClassName)){
					interceptorExists = true;
				}
			}
			
			// The outcome is inverted compared with the create validation: a remaining interceptor
			// means the removal did not take effect.
			if(interceptorExists){
				//Interceptor still exists, so return FAIL
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_FAIL");
				System.out.println("Remove Trust Association Interceptor has failed validation.");
				System.out.println("Interceptor "+interceptorClassName+" is still present in WAS.");
			}
			else{
				//Interceptor does not exist, so return OK
				StatusWriter.writeStatus(this, props, task, compname, "TEMP_OK");
				System.out.println("Remove Trust Association Interceptor "+interceptorClassName+" has been validated.");
			}
			// Validation makes no changes, so the workspace is discarded.
			cserv.discard(session);
		}
		catch(Exception e){
			StatusWriter.writeStatus(this, props, task, compname, "TEMP_UNKNOWN");
			System.out.println("Remove Trust Association interceptor "+interceptorClassName+" validation "
					+ "process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		}
	}
}
