package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.impl.BaseSecurityModify;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.tools.ant.BuildException;

/**
 * Searches for pre-existing user in user registry against the input parameter (cn)
 */
public class ValidateUserExistsImpl extends BaseSecurityModify {

	/**
	 * Ant task entry point
	 */
	@Override
	public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
		// Get the Config Session Object
		Session session = new Session();
		ConfigService configService = null;
		try {
			configService = connectionHelper.getConfigServiceProxy();

			// The whole name, not only an extracted uid, is what each returned entry is compared
			// against below.
			String name = beanProperties.getProperty("cn");
			// Set to false before the search so the property reads false whenever no match is
			// found or the search returns null.
			setProperty("userExists", "false");

			// Look up matching users
			Collection regUsers = getUserNames(session, name, connectionHelper);
			if (regUsers != null) {
				for (Iterator iter = regUsers.iterator(); iter.hasNext();) {
					ArrayList thisUser = (ArrayList) iter.next();
					for (Iterator iterAL = thisUser.iterator(); iterAL.hasNext();) {
						String user = (String) iterAL.next();
						// Comparison ignores case; the break only leaves the inner list, so later
						// lists are still scanned.
						if (name.equalsIgnoreCase(user)) {
							setProperty("userExists", "true");
							break;
						}
					}
				}
			}
			System.out.println("Property written to parameter 'userExists'");
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("Search users failed.", e);
		} finally {
			try {
				// Runs on every path, so the session is discarded even after a failed search.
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

	/**
	 * Search for the repository users
	 * 
	 * @param session
	 *            Connection session
	 * @param cn
	 *            User repository user name
	 * @param connectionHelper
	 *            WAS connection handler
	 * @return Search results
	 * @throws CommandNotFoundException
	 *             Command not found exception
	 * @throws CommandException
	 *             Command Exception
	 * @throws ConnectorException
	 *             WAS Connector exception
	 * @throws ConfigServiceException
	 *             WAS ConfigService Exception
	 */
	public Collection getUserNames(Session session, String cn, ConnectionHelper connectionHelper)
	        throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException {
		AdminCommand cmd = CommandMgr.getClientCommandMgr(connectionHelper.getAdminClient()).createCommand(
		        "searchUsers");
		cmd.setConfigSession(session);
		cmd.setLocale(Locale.getDefault());

		// Defaults to the raw input, which is used whenever no uid component is found or parsing
		// fails.
		String commonName = cn;
		if (cn != null && !cn.equals("")) {
			try {
				// If cn is given as a DN, search by its uid value
				javax.naming.ldap.LdapName userLdapName = new javax.naming.ldap.LdapName(cn);
				List rdns = userLdapName.getRdns();
				for (int i = 0; i < rdns.size(); i++) {
					Rdn rdn = (Rdn) rdns.get(i);
					// The type test ignores case, so an RDN typed as "UID" is picked up too.
					if (rdn.getType().equalsIgnoreCase("uid")) {
						// For "uid=jdoe,ou=people" the search runs with "jdoe" instead of the
						// whole DN.
						commonName = (String) rdn.getValue();
						break; // use the first uid rdn found
					}
				}
			} catch (InvalidNameException e) {
				// Just use cn directly if it's not formatted as a dn
			}
		}
		cmd.setParameter("uid", commonName);
		cmd.execute();
		Collection results = (Collection) cmd.getResult();

		// A failed command yields null even if a partial result was returned.
		if (cmd.getCommandResult().isSuccessful()) {
			return results;
		}
		return null; // Failed, so no results

	}

}
