/*
 * Uninstalls an application by name through InstallApp.performUnInstall, then saves the config
 * session and calls the inherited reload with true. An empty name is rejected. Any exception, that
 * rejection included, is printed and rethrown as a BuildException without a cause, and the session
 * is discarded in finally once a proxy was obtained.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.deploy.tasks.utils.InstallApp;

import org.apache.tools.ant.BuildException;

public class EarRemoveImpl extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper helper, BeanProperties props) {
		// Get parameters
		String appName = props.getProperty("appname");
		Session session = new Session();
		ConfigService configService = null;

		try {
			configService = helper.getConfigServiceProxy();
			if (appName.equals("")) { // Check for badly formatted arguments
				throw new BuildException("ERROR: Invalid parameters, application must be specified");
			} else {
				
				// InstallApp is built here with only the name and the connection helper, with no
				// install options.
				InstallApp iapp = new InstallApp(appName, helper);
				iapp.performUnInstall();
				configService.save(session, false);
				super.reload(helper, true);
			}
		} catch (Exception e) {
			System.out.println("Error uninstalling application: " + appName);
			e.printStackTrace();
			throw new BuildException();
		}finally {
			try {
				if (configService != null)
					configService.discard(session);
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
