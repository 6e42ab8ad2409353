/*
 * Updates LTPA security settings at the cell, node and server scope within one config-service
 * session. The LTPA object is merged through doWork and saved. Then the SingleSignon and
 * TrustAssociation children of LTPA get only the attributes named here, each converted by
 * getApplicableDataType for its object, and the session is saved again. Any failure becomes a
 * BuildException, and the finally block discards the session.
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

public class ModifyLTPASecurityImpl extends BaseSecurityModify {

	public void execute(ConnectionHelper connectionHelper, BeanProperties props)
	{
		Session session = new Session();
		// obtain a configData proxy
		ConfigService configService = null;
		try {
			
			String cellname = props.getProperty("cell");
			String nodename = props.getProperty("node");
			String servername = props.getProperty("server");

			configService = connectionHelper.getConfigServiceProxy();
			String scope = getScope(cellname, nodename, servername);
			
			// 1. Get LTPA object name and merge LTPA updates
			ObjectName secObjName = configService.resolve(session, scope
					+ ":Security=:LTPA=")[0];
			
			// Passes null where the LDAP task passes a list of property names.
			doWork(connectionHelper, props, secObjName, configService, null);

			// save LTPA updates
			configService.save(session, false);

			// update only the properties of the sub object SingleSignon
			System.out
					.println("Processing SSO properties");
			// The first save above already stored the LTPA changes, so a failure after this point
			// loses only the SingleSignon and TrustAssociation edits.
			ObjectName singleSignonName = configService.resolve(
					session,
					scope
							+ ":Security=:LTPA=:SingleSignon=")[0];
			// requiresSSL and domainName come from properties of the same name.
			AttributeList list = new AttributeList();
			list.add(new Attribute("requiresSSL", getApplicableDataType(configService, session, singleSignonName, "requiresSSL", props.getProperty("requiresSSL"))));
			list.add(new Attribute("domainName", getApplicableDataType(configService, session, singleSignonName, "domainName", props
					.getProperty("domainName"))));
			// SingleSignon and TrustAssociation both have an attribute named enabled, so the
			// values come from distinct properties: SSOEnabled here and trustAssociationEnabled
			// below.
			list.add(new Attribute("enabled", getApplicableDataType(configService, session, singleSignonName, "enabled", props
					.getProperty("SSOEnabled"))));
			configService.setAttributes(session, singleSignonName, list);

			// update only the properties of the sub object TrustAssociation
			System.out
					.println("Processing Trust Association properties");
			ObjectName trustAssociationName = configService.resolve(
					session,
					scope
							+ ":Security=:LTPA=:TrustAssociation=")[0];
			list = new AttributeList();
			list.add(new Attribute("enabled", getApplicableDataType(configService, session, trustAssociationName, "enabled", props
					.getProperty("trustAssociationEnabled"))));
			configService.setAttributes(session, trustAssociationName, list);

			// save updates to SSO and trust association
			configService.save(session, false);
		} catch (Exception e) {
			// A resolve with no match fails at the [0] index and lands here like any other error.
			System.out.println("Modify LTPA Security Task fail.");
			e.printStackTrace();
			throw new BuildException("Modify LTPA Security Task failed.", e);
		} finally {
			// If getting the proxy failed, configService is null and the discard is skipped.
			try {
				// ensure changes are discarded if there is an exception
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
