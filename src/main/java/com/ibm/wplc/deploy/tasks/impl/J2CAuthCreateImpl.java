/*
 * Creates a JAAS authentication data entry (alias, user id, password, description) in the cell's
 * security configuration, unless one with the same alias already exists. It resolves all
 * JAASAuthData entries at the cell and stops at the first alias match. Otherwise it adds a new
 * entry to the Security object's "authDataEntries" collection. The session is saved either way and
 * discarded in finally.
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

public class J2CAuthCreateImpl extends J2CAuthModifyImpl {

	public void execute(ConnectionHelper helper, BeanProperties props)  {
		String user = props.getProperty("user");
		String alias = props.getProperty("alias");
		String password = props.getProperty("password");
		String description = props.getProperty("description");
		String cell = props.getProperty("cell");

		Session session = new Session();
		ConfigService srv = null;
		try {
			srv = helper.getConfigServiceProxy();
			boolean foundAuthData = false;
			ObjectName o = null;
			ObjectName[] JASS_AUTH_DATA_ENTRIES = srv.resolve(session, "Cell=" + cell + ":Security=:JAASAuthData=");
			for (int i = 0; i < JASS_AUTH_DATA_ENTRIES.length; i++) {
				String JAASAlias = (String) srv.getAttribute(session, JASS_AUTH_DATA_ENTRIES[i], "alias");
				// alias is the receiver of equals, so a missing alias property throws here and
				// surfaces as a BuildException.
				if (alias.equals(JAASAlias)) {
					foundAuthData = true;
					break;
				}
			}

			if (!foundAuthData) {
				ObjectName[] securityObjName = srv.resolve(session, "Cell=" + cell + ":Security=");
				// The first resolved Security object at the cell becomes the parent of the new
				// entry.
				o = securityObjName[0];

				AttributeList newAttrList = new AttributeList();
				Attribute newAttr = new Attribute("alias", alias);
				newAttrList.add(newAttr);
				Attribute newAttr1 = new Attribute("userId", user);
				newAttrList.add(newAttr1);
				Attribute newAttr2 = new Attribute("password", password);
				newAttrList.add(newAttr2);
				Attribute newAttr3 = new Attribute("description", description);
				newAttrList.add(newAttr3);

				srv.createConfigData(session, o, "authDataEntries", "JAASAuthData", newAttrList);
				System.out.println("JAASAuthData " + alias + " create success.");
			} else {
				// An existing entry is left as it is: its user, password and description are not
				// updated.
				System.out.println("JaasAuthData " + alias + " already exists.");
			}

			// Runs on both paths; when the alias already existed, the session holds no changes.
			srv.save(session, false);

		} catch (Exception e) {
			System.out.println("JaasAuthData " + alias + " create fail.");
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
