/*
 * Checks that a J2C authentication entry exists under cell security with the expected user id and
 * password. It finds the first JAASAuthData whose alias matches, reads its userId and password,
 * and reports one of four outcomes: both correct, both wrong, only the user id wrong, or only the
 * password wrong. Password values are never printed; mismatches show asterisks instead.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateJ2CAuthEntry extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connectionHelper,
						BeanProperties props) {
		
		String userName = props.getProperty("user");
		String uniqueAlias = props.getProperty("alias");
		String passWord = props.getProperty("password");

		String cellName = props.getProperty("cell");
		
		String componentName = props.getProperty("componentName");
		String wplcTaskId = props.getProperty("task");
		
		// An empty task id falls back to "create-j2c-auth" for the status record and messages.
		if(wplcTaskId.equals("")) {
			wplcTaskId = "create-j2c-auth";
		}
		
		try {
			Session configSession = new Session();
			ConfigService configServiceProxy = connectionHelper.getConfigServiceProxy();
			boolean found = false;
			boolean userCorrect = false;
			boolean passCorrect = false;
			String user = null;
			String password = null;

			// Only the cell property is used to find the entries, which are resolved under
			// Cell=<cell>:Security=.
			ObjectName[] authEntryList = configServiceProxy.resolve(configSession, "Cell="+ cellName+":Security=:JAASAuthData=");
			for(int i = 0; i < authEntryList.length; i++){
				String alias = (String) configServiceProxy.getAttribute(configSession, authEntryList[i], "alias");

				// The expected alias is the receiver, so an entry whose alias reads as null simply
				// does not match.
				if(uniqueAlias.equals(alias)){
					found = true;
					user  = (String) configServiceProxy.getAttribute(configSession, authEntryList[i], "userId");
					password = (String)configServiceProxy.getAttribute(configSession, authEntryList[i], "password");

					// Stops at the first matching alias, so user and password both come from that
					// one entry.
					break;
				}
			}
			if(found){
				if(user.equals(userName)){
					userCorrect=true;
				}

				if(password.equals(passWord)){
					passCorrect=true;
				}


				// userCorrect and passCorrect pick the outcome. Every branch except both-correct
				// writes TEMP_FAIL and prints only the values that differ.
				if(userCorrect && passCorrect){
					StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_OK");
					System.out.println("J2C authentication entry " + uniqueAlias + " has been validated.");
				}
				else if(!userCorrect && !passCorrect){
					StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
					System.out.println("J2C authentication entry has failed validation.");
					System.out.println("Entry "+uniqueAlias+"is present in WAS, but the following associated values " +
							"are incorrect:");
					System.out.println("---------------------------");
					System.out.println("Expected user id: "+userName);
					System.out.println("Actual user id: "+ user );
					// The expected and actual passwords are masked in the output; only the fact
					// that they differ is shown.
					System.out.println("Expected password: ********");
					System.out.println("Actual password: ********");
					System.out.println("---------------------------");


				}
				else if(!userCorrect){
					StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
					System.out.println("J2C authentication entry has failed validation.");
					System.out.println("Entry "+uniqueAlias+"is present in WAS, but the following associated values " +
							"are incorrect:");
					System.out.println("---------------------------");
					System.out.println("Expected user id: "+userName);
					System.out.println("Actual user id: "+ user );
					System.out.println("---------------------------");
				}
				else {
					StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
					System.out.println("J2C authentication entry has failed validation.");
					System.out.println("Entry "+uniqueAlias+"is present in WAS, but the following associated values " +
							"are incorrect:");
					System.out.println("---------------------------");
					System.out.println("Expected password: ********");
					System.out.println("Actual password: ********");
					System.out.println("---------------------------");
				}

			}
			else{
				// No entry has the expected alias, so neither the user nor the password is
				// checked.
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
				System.out.println("J2C authentication entry has failed validation.");
				System.out.println("Entry "+uniqueAlias+" is not present in the security table.");
			}

			// The session is discarded only on the normal path.
			configServiceProxy.discard(configSession);

		} catch (Exception e){
			StatusWriter.writeStatus(this, props,wplcTaskId, componentName, "TEMP_UNKNOWN");
			System.out.println("Create J2CAuth validation process has failed.");
			System.out.println("Setting "+wplcTaskId+" status to UNKNOWN.");
			e.printStackTrace();
		}

	}
}
