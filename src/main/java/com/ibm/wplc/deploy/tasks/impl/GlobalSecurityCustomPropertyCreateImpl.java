/*
 * Creates or updates a custom property on the security configuration at the scope built from cell,
 * node and server. It resolves the Security object and lists its Property children. It then
 * overwrites name, value and description on every child whose name matches, and creates a new
 * Property in the "properties" collection only when none matched. All edits share one session,
 * which is saved once and then discarded in finally.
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

public class GlobalSecurityCustomPropertyCreateImpl extends AbstractAdminBeanImpl {
	public void execute(ConnectionHelper helper, BeanProperties props)  {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String name = props.getProperty("name");
		String value = props.getProperty("value");
		String description = props.getProperty("description");
		ObjectName[] resolvedObjectName = null;
		Session session = new Session();
		ConfigService srv = null;
		try {
			String scope = getScope(cell, node, server);
			srv = helper.getConfigServiceProxy();
			ObjectName[] globalSecurity = srv.resolve(session, scope + ":Security=");
			// Takes the first resolved Security object; an empty result throws here and ends up as
			// a BuildException.
			ObjectName securityObjName = globalSecurity[0];

			ObjectName querySecurityAttrData = ConfigServiceHelper.createObjectName(null, "Property");
			ObjectName[] existingProperties = srv.queryConfigObjects(session, securityObjName, querySecurityAttrData,
					null);

			// The same attribute list serves both the update path and the create path.
			AttributeList newAttrList = new AttributeList();
			Attribute newAttr = new Attribute("name", name);
			newAttrList.add(newAttr);
			Attribute newAttr1 = new Attribute("value", value);
			newAttrList.add(newAttr1);
			Attribute newAttr2 = new Attribute("description", description);
			newAttrList.add(newAttr2);

			boolean exists = false;
			// There is no break, so duplicates with the same name are all overwritten.
			for (int i = 0; i < existingProperties.length; ++i) {
				String propName = (String) srv.getAttribute(session, existingProperties[i], "name");
				if (propName.equals(name)) {
					exists = true;
					srv.setAttributes(session, existingProperties[i], newAttrList);
					System.out.println("Custom Global Security property " + name + " modify success.");

				}
			}

			if (!exists) {
				srv.createConfigData(session, securityObjName, "properties", "Property", newAttrList);
				System.out.println("Custom Global Security property " + name + " create success.");
			}
			// Reached on both paths, so an update and a create are each persisted by this single
			// save.
			srv.save(session, false);

		} catch (Exception e) {
			// The message says "create fail" even when the failure came from the update path or
			// from the save.
			System.out.println("Custom Global Security property " + name + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				if (srv != null)
					srv.discard(session);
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
