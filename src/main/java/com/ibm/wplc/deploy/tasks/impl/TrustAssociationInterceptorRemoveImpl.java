/*
 * Deletes trust association interceptors by class name under the LTPA trust association settings
 * at a cell/node/server scope. A single resolve lists the interceptors, and each one whose
 * interceptorClassName equals the given name is deleted before the session is saved and then
 * discarded in finally.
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

public class TrustAssociationInterceptorRemoveImpl extends AbstractAdminBeanImpl {
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties properties) {
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String interceptorClassName = properties.getProperty("interceptorClassName");

		Session session = new Session();
		ConfigService configService = null;
		try {
			String scope = getScope(cell, node, server);
			configService = connHelper.getConfigServiceProxy();

			// Ending the path with TAInterceptor= resolves straight to the interceptors
			// themselves, so no queryConfigObjects step is needed; an empty array makes the loop
			// do nothing.
			ObjectName[] objectNames = configService.resolve(session,
					scope + ":Security=:LTPA=:TrustAssociation=:TAInterceptor=");

			for (int i = 0; i < objectNames.length; ++i) {
				String name = (String) configService.getAttribute(session, objectNames[i], "interceptorClassName");
				// Every match is deleted, and the success line is printed before each delete call.
				if (name.equals(interceptorClassName)) {
					System.out.println("Trust Association interceptor " + interceptorClassName + " remove success.");
					configService.deleteConfigData(session, objectNames[i]);
				}
			}

			// save runs whether or not anything matched, so an unknown class name finishes without
			// an error.
			configService.save(session, false);
		} catch (Exception ex) {
			System.out.println("Trust Association interceptor " + interceptorClassName + " remove fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		} finally {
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
