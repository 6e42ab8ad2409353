/*
 * Creates a user through the createUser admin command over the connection's admin client, after a
 * searchUsers check for the same uid. An existing uid throws unless ignoreDuplicateIDs is "true",
 * in which case it only prints and does nothing. The create runs in its own session, saved on
 * success and discarded in finally. Beyond uid and password, only name/value attribute pairs whose
 * name is in a fixed set are passed to the command.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class UserCreateImpl extends BaseSecurityModify {

    @Override
    public void execute(ConnectionHelper connectHelper,
                        BeanProperties beanDef) 
    {
        Session adminSession = null;
        ConfigService cfgService = null;
 
        adminSession = new Session();
        try {
            String uid = beanDef.getProperty("uid");            
            cfgService = connectHelper.getConfigServiceProxy();
            // userExists runs the search in a separate session, so adminSession holds only the
            // create.
            if(userExists(cfgService, uid, connectHelper) == true){
                // Boolean.valueOf is true only for "true" in any case, so an absent or null
                // property counts as false and a duplicate throws.
                if (!Boolean.valueOf(beanDef.getProperty("ignoreDuplicateIDs"))) {
                    // user with matching ID already exists, throw an exception
                    throw new BuildException("User " + uid + " already exists in the WIM Repository System");
                } else {
                    // user with matching ID already exists, but user requested
                    // to ignore it the conflict...print a message to the screen
                    // so the user knows what is going on and do no work
                    System.out.println("User " + uid + " already exists in the WIM Repository System. Continuing with next task.");
                }
            } else {
                boolean isSuccessful = runCreateCommand(adminSession, beanDef, connectHelper);
                
                // The save happens only when the command reports success; a failed create leaves
                // its changes to the discard.
                if (isSuccessful) {
                    cfgService.save(adminSession, true);
                    System.out.println("User " + uid + " was created successfully.");
                } else {
                    throw new  BuildException("User " + uid + " could not be created.");
                }
            }
        } catch (Exception e) {                
            // This also catches the BuildExceptions thrown above, so they reach the caller wrapped
            // as "Create user failed." with the original as cause.
            e.printStackTrace();
            throw new BuildException("Create user failed.", e);
        } finally {
            try {
                // Discard runs even after a successful save. If the proxy lookup failed,
                // cfgService is null and the discard is skipped.
                if (cfgService != null)
                    cfgService.discard(adminSession);
            } catch (ConfigServiceException e) {
                e.printStackTrace();
                throw new BuildException(e);
            } catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }
    }

    private boolean runCreateCommand(Session adminSession,
                                     BeanProperties beanDef,
                                     ConnectionHelper connectHelper) 
        throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException 
    {
        // The command manager is bound to the admin client, so the command runs against the
        // connected server.
        AdminCommand createCmd = CommandMgr.getClientCommandMgr(connectHelper.getAdminClient()).createCommand("createUser");
        createCmd.setConfigSession(adminSession);
        createCmd.setLocale(Locale.getDefault());

        createCmd.setParameter("uid", beanDef.getProperty("uid"));
        
        createCmd.setParameter("password", beanDef.getProperty("password"));               
                
        // Setup common command parameter types.
        // Other attributes are setup in the loop below.
        HashMap paramMap = new HashMap();
        // paramMap is both an allow-list and a type table. For example, an attribute named "cn" is
        // passed as a string, while one named "mail" is not a key and is dropped.
        paramMap.put("confirmPassword","string");        
        paramMap.put("cn","string");
        paramMap.put("sn","string");        
        paramMap.put("ibm-primaryEmail","string");
        paramMap.put("parent","string");        
                
        // Each "attribute" element is read for its "name" and "value" keys.
        BeanProperties.PropertyIterator bp = beanDef.getPropertyIterator("attribute");
        while(bp.hasMoreElements()){
            // name and val reset for each element; an element without a "name" key leaves name as
            // "", which is not in paramMap, so it is skipped.
            String name="";
            String val="";
            int count = 0;
            BeanProperties.KeyIterator ki = bp.getKeyIterator();
            while(ki.hasMoreElements()){
                String prop = ki.getKey();
                if(prop.equals("name")){
                    name = ki.getValue();
                    count++;
                }else if(prop.equals("value")){
                    val = ki.getValue();
                    count++;
                }
                
                // count counts matched keys, and the break comes before ki.next, so scanning ends
                // as soon as two matches are seen.
                if(count==2){
                    break;
                }                
                ki.next();
            }
            if(paramMap.get(name) != null){                
                // The type name from paramMap goes with the value, so only the listed attributes
                // reach the command.
                setParamNotNull(createCmd, name, val, (String) paramMap.get(name));                
            }            
            bp.next();
        }
               
        createCmd.execute();
        
        CommandResult cmdResult = createCmd.getCommandResult();
        System.out.println("Result: " + createCmd.getResult());
        
        boolean isSuccessful = cmdResult.isSuccessful();
        if(!isSuccessful){
            // On failure the command's own exception is printed, and false is returned for execute
            // to throw.
            cmdResult.getException().printStackTrace();
        }
        
        return isSuccessful;
     }

   
	/**
	 * Runs searchUsers for the uid in its own new session. It returns the command's result
	 * collection on success and null when the search reports failure.
	 */
	private Collection getUserNames(ConfigService cfgService,
										String uid, 
										ConnectionHelper connectHelper) 
		throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException 
	{
		Session adminSession = new Session();	
		AdminCommand listUsers = CommandMgr.getClientCommandMgr(connectHelper.getAdminClient()).createCommand("searchUsers");
		listUsers.setConfigSession(adminSession);
		listUsers.setLocale(Locale.getDefault());			  		  							
		listUsers.setParameter("uid", uid);			
		listUsers.execute();		
		
		// The result is read and cast before success is checked; a failure then replaces it with
		// null.
		Collection users = (Collection) listUsers.getResult();
		
		if (listUsers.getCommandResult().isSuccessful()) {
			boolean autoSave = true;
			cfgService.save(adminSession, autoSave);
		} else {
			users = null;
		}
		return users;
	}
	
	/*
	 * Determine if the user that matches name uid exists in the indicated repository.
	 * @param uid  The name of the user to search for.
	 * @return A boolean that is true if the user already exists.
	 */
	private boolean userExists(ConfigService cfgService,
									String uid, 
									ConnectionHelper connectHelper) 
		throws CommandNotFoundException, CommandException, ConfigServiceException, ConnectorException 
	{
		// A null result from a failed search counts as not existing, so the create goes ahead. For
		// example, a result of [[]] gives false and [["x"]] gives true.
		boolean userExists = false;
		Collection userData = getUserNames(cfgService, uid, connectHelper);
		if (userData != null){
			Iterator iter = userData.iterator();
			while(iter.hasNext()){
				// Each element is cast to ArrayList. Any other type throws ClassCastException,
				// which reaches the catch in execute.
				ArrayList arrayUserName = (ArrayList) iter.next();
				if (!arrayUserName.isEmpty()){
					userExists = true;
					break;
				}
			}			
		}
		return userExists;
	}
}
