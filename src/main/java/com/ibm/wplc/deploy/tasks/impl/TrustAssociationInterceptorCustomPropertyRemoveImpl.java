/*
 * Removes a named custom property from an existing trust association interceptor. It resolves the
 * LTPA trust association at a cell/node/server scope and selects the TAInterceptor whose
 * interceptorClassName equals the interceptorName property. It deletes every Property in that
 * interceptor with the given name and saves only if at least one was deleted. A missing
 * interceptor or property is reported on the console rather than thrown; in both cases nothing is
 * saved and the session is discarded in finally.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class TrustAssociationInterceptorCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties properties) {
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String propertyName = properties.getProperty("name");
		String interceptorName = properties.getProperty("interceptorName");

		Session session = new Session();
		ConfigService configService = null;
		try {
			String scope = getScope(cell, node, server) + ":Security=:LTPA=:TrustAssociation=";
			configService = connHelper.getConfigServiceProxy();

			ObjectName objName = configService.resolve(session, scope)[0];

			ObjectName[] objectNames = configService.queryConfigObjects(session, objName,
					ConfigServiceHelper.createObjectName(null, "TAInterceptor"), null);

			// Null means no interceptor matched; if several match, the last one scanned is used.
			ObjectName interceptorName_objName = null;
			for (int i = 0; i < objectNames.length; ++i) {
				String name = (String) configService.getAttribute(session, objectNames[i], "interceptorClassName");
				if (name.equals(interceptorName)) {
					interceptorName_objName = objectNames[i];
				}
			}

			if (null == interceptorName_objName) {
				System.out.println("No Trust Association Interceptor with name: " + interceptorName + " exists.");
			} else {
				objectNames = configService.queryConfigObjects(session, interceptorName_objName,
						ConfigServiceHelper.createObjectName(null, "Property"), null);

				// Records whether any delete happened, so a run with no matching property skips
				// save and reports not found instead.
				boolean savePending = false;
				for (int i = 0; i < objectNames.length; ++i) {
					String name = (String) configService.getAttribute(session, objectNames[i], "name");
					if (name.equals(propertyName)) {
						// Deleting does not end the loop, so two properties both named p are both
						// removed and one save follows.
						configService.deleteConfigData(session, objectNames[i]);
						savePending = true;
						System.out.println(
								"Trust Association Interceptor custom property " + propertyName + " remove success.");
					}
				}
				if (savePending) {
					configService.save(session, false);
				} else {
					System.out.println("Trust Association Interceptor custom property " + propertyName + " not found.");
				}
			}
		} catch (Exception ex) {
			System.out.println("Trust Association Interceptor custom property " + propertyName + " remove fail.");
			ex.printStackTrace();
			throw new BuildException(ex);
		} finally {
			try {
				// discard follows save on success too, and it also releases the session when save
				// was skipped.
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
