/*
 * Registers a trust association interceptor by class name under the LTPA trust association
 * settings at a cell/node/server scope. Existing TAInterceptor children are scanned by
 * interceptorClassName; a match is rewritten with the same class name, and only when nothing
 * matches is a new TAInterceptor added to the interceptors list, so a second run with the same
 * name leaves one entry. The config session is saved at the end and discarded in finally.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class TrustAssociationInterceptorCreateImpl extends AbstractAdminBeanImpl {
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties properties) {
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String interceptorClassName = properties.getProperty("interceptorClassName");

		Session session = new Session();
		ConfigService configService = null;
		try {
			// The path steps through Security, LTPA and TrustAssociation with an empty name after
			// each type, so no step is filtered by name.
			String scope = getScope(cell, node, server) + ":Security=:LTPA=:TrustAssociation=";
			configService = connHelper.getConfigServiceProxy();

			// Only the first resolved trust association is used; an empty result throws on index
			// zero and is reported as a create failure.
			ObjectName objName = configService.resolve(session, scope)[0];
			ObjectName[] objectNames = configService.queryConfigObjects(session, objName,
					ConfigServiceHelper.createObjectName(null, "TAInterceptor"), null);

			AttributeList attrList = new AttributeList();
			// Only the class name is set, so the update branch rewrites an equal value and changes
			// nothing else.
			attrList.add(new Attribute("interceptorClassName", interceptorClassName));

			boolean createNew = true;
			for (int i = 0; i < objectNames.length; ++i) {
				String name = (String) configService.getAttribute(session, objectNames[i], "interceptorClassName");
				// An interceptor with no class name attribute would throw here, since equals is
				// called on the stored value.
				if (name.equals(interceptorClassName)) {
					configService.setAttributes(session, objectNames[i], attrList);
					System.out.println("Trust Association interceptor " + interceptorClassName + " modify success.");
					createNew = false;
				}
			}

			if (createNew) {
				configService.createConfigData(session, objName, "interceptors", "TAInterceptor", attrList);
				System.out.println("Trust Association interceptor " + interceptorClassName + " create success.");
			}
			// save runs on both the update and the create path.
			configService.save(session, false);
		} catch (Exception ex) {
			System.out.println("Trust Association interceptor " + interceptorClassName + " create fail.");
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
