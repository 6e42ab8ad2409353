/*
 * Updates the LDAP user registry settings of the security configuration at the scope given by the
 * cell, node and server properties, all within one config-service session. The registry object is
 * merged through doWork. Then the host and port of its EndPoint child and seven attributes of its
 * LDAPSearchFilter child are set explicitly, each value passed through getApplicableDataType for
 * that object and attribute. The session is saved after the registry merge and again after the
 * child updates, and the finally block discards it whether the run succeeded or failed.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ModifyLDAPSecurityImpl extends BaseSecurityModify {

	public void execute(ConnectionHelper connectionHelper, BeanProperties props)
	{
		Session session = new Session();
		// obtain a configData proxy
		ConfigService configService = null;
		try {
			// Lists host and port for doWork; the same two properties are then set on the EndPoint
			// child below.
			List<String> hostProps = new ArrayList<String>();
			hostProps.add("host");
			hostProps.add("port");
			
			String cellname = props.getProperty("cell");
			String nodename = props.getProperty("node");
			String servername = props.getProperty("server");

			configService = connectionHelper.getConfigServiceProxy();
			String scope = getScope(cellname, nodename, servername);
			
			// 1. Get LDAPUserRegistry object name and merge LDAPUserRegistry updates
			ObjectName secObjName = configService.resolve(session, scope
					+ ":Security=:LDAPUserRegistry=")[0];

			// The resolve above keeps only its first match; if nothing matches, indexing [0]
			// throws and the catch reports it as a BuildException.
			doWork(connectionHelper, props, secObjName, configService, hostProps);

			// save LDAPUserRegistry updates
			configService.save(session, false);

			System.out.println("Processing host properties: " + hostProps);
			// Everything from here on runs after the first save, so a failure past this point
			// leaves the registry changes stored and affects only the EndPoint and filter edits.
			ObjectName endpointName = configService.resolve(session, scope
					+ ":Security=:LDAPUserRegistry=:EndPoint=")[0];
			AttributeList list = new AttributeList();
			list.add(new Attribute("host", getApplicableDataType(configService, session, endpointName, "host", props.getProperty("host"))));
			list.add(new Attribute("port", getApplicableDataType(configService, session, endpointName, "port", props.getProperty("port"))));
			configService.setAttributes(session, endpointName, list);

			//update attributes only of LDAPSearchFilter
			System.out
					.println("Processing LDAPSearchFilter properties");
			ObjectName ldapSearchFilter = configService.resolve(
					session,
					scope
							+ ":Security=:LDAPUserRegistry=:LDAPSearchFilter=")[0];
			list = new AttributeList();
			// Each filter value is read from the property of the same name and converted against
			// that attribute on the LDAPSearchFilter object, and all seven go out in a single
			// setAttributes call.
			list.add(new Attribute("userFilter", getApplicableDataType(configService, session, ldapSearchFilter, "userFilter", props.getProperty("userFilter"))));
			list.add(new Attribute("groupFilter", getApplicableDataType(configService, session, ldapSearchFilter, "groupFilter", props.getProperty("groupFilter"))));
			list.add(new Attribute("userIdMap", getApplicableDataType(configService, session, ldapSearchFilter, "userIdMap", props.getProperty("userIdMap"))));
			list.add(new Attribute("groupIdMap", getApplicableDataType(configService, session, ldapSearchFilter, "groupIdMap", props.getProperty("groupIdMap"))));
			list.add(new Attribute("groupMemberIdMap", getApplicableDataType(configService, session, ldapSearchFilter, "groupMemberIdMap", props.getProperty("groupMemberIdMap"))));
			list.add(new Attribute("certificateMapMode", getApplicableDataType(configService, session, ldapSearchFilter, "certificateMapMode", props.getProperty("certificateMapMode"))));
			list.add(new Attribute("certificateFilter", getApplicableDataType(configService, session, ldapSearchFilter, "certificateFilter", props.getProperty("certificateFilter"))));
			configService.setAttributes(session, ldapSearchFilter, list);
			
			// save updates to search filter
			configService.save(session, false);
		} catch (Exception e) {
			// Every failure, including a resolve with no match, ends here and is rethrown as a
			// BuildException carrying the cause.
			System.out.println("Modify Global Security Task fail.");
			e.printStackTrace();
			throw new BuildException("Modify Global Security Task failed.", e);
		} finally {
			// Also runs after success. If the proxy was never obtained, configService is null and
			// the discard is skipped.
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
