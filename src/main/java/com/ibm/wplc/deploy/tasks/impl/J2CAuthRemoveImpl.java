/*
 * Deletes the JAAS authentication data entry with a given alias from a cell's Security
 * configuration. execute lists the cell's JAASAuthData objects, deletes the first one whose alias
 * attribute equals the alias property, and saves the workspace session. The finally block then
 * discards the session, and errors are rethrown as an Ant BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * Although it extends J2CAuthModifyImpl, it replaces execute completely and calls nothing from the
 * parent's version.
 */
public class J2CAuthRemoveImpl extends J2CAuthModifyImpl {
    @Override
    public void execute(ConnectionHelper helper, BeanProperties props) {
 		String aliasName   = props.getProperty("alias");
 		String cell       = props.getProperty("cell");
 		
 		Session session = new Session();
 		ConfigService configService = null;
 		try {
			
			configService = helper.getConfigServiceProxy();
			ObjectName secureObjectName;
			String cellSecurityConfigName = "Cell=" + cell + ":Security=:JAASAuthData=";
			
 			ObjectName    cellConfigObjs[] = configService.resolve(session, cellSecurityConfigName);
 			boolean isExist = false;
 			String tempAliasName = null;

 			for (int i=0; i<cellConfigObjs.length; i++){
				tempAliasName = (String)configService.getAttribute(session, cellConfigObjs[i], "alias");
 				if (!aliasName.equals(tempAliasName)){
					continue;
 				}
 				isExist = true;
 		        secureObjectName = cellConfigObjs[i];

 		        configService.deleteConfigData(session, secureObjectName);
                System.out.println("JAASAuthData " + tempAliasName + " remove success.");
  				// Stops after the first match, so a second entry with the same alias stays in
  				// place.
  				break;
 			}
 			
 			// An alias that is not found counts as already removed, not as a failure, and the
 			// session is still saved.
 			if (!isExist) {
 		        System.out.println( "JAASAuthData " + aliasName + " already removed.");
 			}
 			
 			configService.save(session, false);

 		} catch (Exception e) {
            System.out.println("JaasAuthData " + aliasName + " remove fail.");
            e.printStackTrace();
            throw new BuildException(e);
		} finally {
			try {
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
