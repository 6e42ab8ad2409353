/*
 * Updates an existing JAAS authentication data entry at cell scope through the WebSphere
 * configuration service. execute reads the cell, alias, user, password and description properties
 * and lists every JAASAuthData object under the cell's Security object. It then rewrites the four
 * attributes of the first entry whose alias matches. Changes go into a fresh workspace Session,
 * which is saved and then discarded in the finally block; any failure is printed and rethrown as
 * an Ant BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class J2CAuthModifyImpl extends AbstractAdminBeanImpl {
    /**
     * The property values are read without checks; a null alias makes the equals call in the loop
     * throw, and the catch turns that into a BuildException.
     */
    public void execute(ConnectionHelper helper, BeanProperties props) {
 		String cell        = props.getProperty("cell");
 		String userId      = props.getProperty("user");
 		String aliasName   = props.getProperty("alias");
 		String pass        = props.getProperty("password");
 		String description = props.getProperty("description");
 		
 		Session session = new Session();
 		ConfigService configService = null;
 		try {
			
			configService = helper.getConfigServiceProxy();
			ObjectName secureObjectName;
			// Resolve Cell Security j2c
			String cellSecurityConfigName = "Cell=" + cell + ":Security=:JAASAuthData=";
			
 			// Resolve Cell
 			ObjectName    cellConfigObjs[] = configService.resolve(session, cellSecurityConfigName);
 			// Records whether a matching alias was found, which decides the message printed after
 			// the loop.
 			boolean isExist = false;
			String tempAliasName = null;
 			for (int i=0; i<cellConfigObjs.length; i++){
 				// Check the alias exists 
				tempAliasName = (String)configService.getAttribute(session, cellConfigObjs[i], "alias");
 				// The property value is the receiver here, so an entry whose alias attribute is
 				// null simply does not match.
 				if (!aliasName.equals(tempAliasName)){
					continue;

 				}
 				isExist = true;
 		        secureObjectName = cellConfigObjs[i];
 		        String tempUserId = (String)configService.getAttribute(session, cellConfigObjs[i], "userId");
 		        String tempDescription = (String)configService.getAttribute(session, cellConfigObjs[i], "description");
 		        System.out.println("Modifying JAASAuthData: " + tempAliasName + " - " + tempUserId + " - " + tempDescription);
 		        
 		        // modify alias attributes
 				AttributeList attrs = new AttributeList();
 				// Set new JAASAuthData values
 				attrs.add( new Attribute("alias", aliasName) );
 				// All four attributes go into one setAttributes call, and alias is written back
 				// with the same name that matched, so the entry keeps its alias.
 				attrs.add( new Attribute("userId", userId) );
 				attrs.add( new Attribute("password", pass) );
 				attrs.add( new Attribute("description", description) );
 				// Apply the new J2C alias data 
 				configService.setAttributes(session, secureObjectName, attrs);
 				
 				// Check updated values and display.
 		        tempAliasName = (String)configService.getAttribute(session, cellConfigObjs[i], "alias");
                // The values are read back from the same session after the write, so the printed
                // line shows what the workspace now holds rather than the values read before the
                // change.
                String mesg = "Modified attributes JAASAuthData: " + tempAliasName;
		        tempUserId = (String)configService.getAttribute(session, cellConfigObjs[i], "userId");
 		        tempDescription = (String)configService.getAttribute(session, cellConfigObjs[i], "description");
 		        System.out.println(mesg + " - " + tempUserId + " - " + tempDescription);
 		        
 		        // Display results
 		        mesg = "JAASAuthData " + aliasName;
 		        System.out.println( mesg + " modify success.");
  				// Only the first entry with this alias is changed; any later entry with the same
  				// alias is left as it is.
  				break;
 			}
 			
 			// A missing alias is reported but not treated as an error, and the session is saved
 			// below in both cases; the false argument to save means a conflicting change is not
 			// overwritten.
 			if (isExist) {
 		        System.out.println( "JAASAuthData " + aliasName + " modify success.");
 		        
 			} else {
 		        System.out.println( "JaasAuthData " + aliasName + " does not exists.");
 			}
 			
 			// Save
 			configService.save(session, false);

 		} catch (Exception e) {
            // Every exception from the lookups, the write or the save ends here and fails the Ant
            // build, while the finally block still discards the session.
            System.out.println("JaasAuthData " + aliasName + " modify fail.");
            e.printStackTrace();
            throw new BuildException(e);
		} finally {
			try {
				// Runs after save as well as after failure, so the workspace session is always
				// released. If configService was never assigned, it is null and the discard is
				// skipped.
				if (configService != null) {
					configService.discard(session);
				}
			} catch (ConfigServiceException e) {
 				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
 				e.printStackTrace();
				throw new BuildException(e);
			}
		}

    }
}
