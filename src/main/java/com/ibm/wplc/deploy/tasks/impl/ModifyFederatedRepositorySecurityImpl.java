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
 * Updates the WIMUserRegistry entry under Security at the scope built from the cell, node and
 * server properties, then saves; on any failure the task fails with a BuildException.
 */
public class ModifyFederatedRepositorySecurityImpl extends
		BaseSecurityModify {

	public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
		Session session = new Session();

		// obtain a configData proxy
		ConfigService configService = null;
		try {
			String cellname = props.getProperty("cell");
			String nodename = props.getProperty("node");
			String servername = props.getProperty("server");

			configService = connectionHelper.getConfigServiceProxy();
			String scope = getScope(cellname, nodename, servername);

			// 1. Get federatedRepositorySecurity object name and merge federatedRepositorySecurity updates
			ObjectName fedRepObjName = configService.resolve(session, scope + ":Security=:WIMUserRegistry=")[0];
			// No extra property list is passed, so all attribute handling is left to doWork.
			doWork(connectionHelper, props, fedRepObjName, configService, null);
			
			// save
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Modify WIM Security Task failed.");
			e.printStackTrace();
			throw new BuildException("Modify WIM Security Task failed.", e);
		}
		finally {
            // Runs on success too; after a save, discarding the session only releases the
            // workspace. If getConfigServiceProxy threw, configService is still null and the
            // discard is skipped.
            try {
            	// ensure changes are discarded if there is an exception
                if (configService != null)
                    configService.discard(session);
            }
            catch (ConfigServiceException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
            catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
		}
	}

}
