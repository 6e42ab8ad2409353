/*
 * Creates or updates a named custom property on the LDAP user registry of a scope. The registry is
 * resolved under the scope's Security object and its Property children are scanned by name. Every
 * match is overwritten with the new name, value and description; when nothing matches, a new
 * Property is created in the registry's "properties" list instead. A single save commits either
 * path, and the finally block discards the session.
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

/**
 * Creates or modifies a custom property of the LDAP user registry
 * using the configservice
 *
 */
public class LDAPCustomPropertyCreateImpl extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String lcpName = props.getProperty("name");
		String lcpValue = props.getProperty("value");
		String lcpDesc = props.getProperty("description");

		String domainName = null;

		Session session = new Session();
		ConfigService cs = null;

		try {
			String element = getScope(cell, node, server);
			// For example, the scope returned by getScope gets ":Security=:LDAPUserRegistry="
			// appended, which reaches the registry under that scope's security object.
			element = element + ":Security=:LDAPUserRegistry=";

			cs = connHelper.getConfigServiceProxy();

			// The first resolved registry is used. An empty result throws, and the catch reports
			// it as a create failure.
			ObjectName userReg = cs.resolve(session,element)[0];

			ObjectName[] lcp =
					cs.queryConfigObjects(session,userReg, ConfigServiceHelper
						.createObjectName(null, "Property"), null);
			boolean found = false;
			//modify
			AttributeList lcpParmList = new AttributeList();
			// The same three attributes serve both the modify path and the create path, so an
			// existing property ends up in the same state as a new one.
			lcpParmList.add(new Attribute("name", lcpName));
			lcpParmList.add(new Attribute("value", lcpValue));
			lcpParmList.add(new Attribute("description", lcpDesc));


			// The loop has no break, so every property with a matching name is updated. For
			// example, children named "a", "b", "a" with name "a" get both "a" entries set, found
			// becomes true, and no create follows.
			for (int i = 0; i<lcp.length; i++) {
				if(((String)cs.getAttribute(session, lcp[i], "name")).equals(lcpName)) {
					//modify the existing property
					cs.setAttributes(session,lcp[i], lcpParmList);
					found = true;
					System.out.println("Custom LDAP property " + lcpName + " modify success.");
				}
			}

			// A new property is created only when no existing child matched, which keeps a second
			// run from adding a duplicate.
			if (!found) {
				//perform create
				cs.createConfigData(session,userReg , "properties",
					"Property",lcpParmList);
				System.out.println("Custom LDAP property " + lcpName + " create success.");
			}

			// save all modified configuration objects
			cs.save(session, false);

		} catch (Exception e) {
			System.out.println("Custom LDAP property " + lcpName + " create fail.");
			e.printStackTrace();
			// The original exception is kept as the cause of the BuildException.
			throw new BuildException(e);
		} finally {
			try {
				// If cs was never assigned, it is null and the discard is skipped.
				if (cs != null)
					cs.discard(session);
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
