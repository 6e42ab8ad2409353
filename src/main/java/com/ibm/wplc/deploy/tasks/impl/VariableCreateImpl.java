/*
 * Creates or updates a substitution variable at the scope built from the cell, node and server
 * properties. It resolves that scope's VariableMap in a new config session and scans the map's
 * VariableSubstitutionEntry children for a matching symbolicName. Each match gets the name, value
 * and description overwritten; if nothing matches, a new entry is added. The session is then
 * saved. Any failure is printed and rethrown as a BuildException, and the finally block discards
 * the session once a proxy was obtained.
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
 * Creates new {@link VariableSubstitutionEntry} instances in a server, node, or cell.
 * 
 */
public class VariableCreateImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		String variableName = props.getProperty("name");
		String variableValue = props.getProperty("value");
		String description = props.getProperty("description");
		ObjectName variableMap = null;

		// One Session holds every change made below, and nothing reaches the repository until save
		// is called on it.
		Session session = new Session();
		ConfigService configService = null;
		
		try {
			String resolveScope = getScope(cell, nodeName, serverName);
			String resolveTarget = resolveScope + ":" + "VariableMap=";
			configService = connectionHelper.getConfigServiceProxy();
			// Only the first object resolve returns is used. If nothing exists at this scope,
			// indexing [0] throws and the catch reports the create as failed.
			ObjectName variableMapName = configService.resolve(session, resolveTarget)[0];

			ObjectName[] variables = configService.queryConfigObjects(session, variableMapName, ConfigServiceHelper.createObjectName(null, //$NON-NLS-1$
							"VariableSubstitutionEntry"), null);			 //$NON-NLS-1$

			// The same attribute list serves both the update of an existing entry and the creation
			// of a new one, so both paths write the same name, value and description.
			AttributeList setAttributes = new AttributeList();
			setAttributes.add(new Attribute("symbolicName", variableName)); //$NON-NLS-1$
			setAttributes.add(new Attribute("value", variableValue)); //$NON-NLS-1$
			setAttributes.add(new Attribute("description", description)); //$NON-NLS-1$
			boolean created = false;
			// The loop does not stop at the first match, so if two entries share the name, both
			// are overwritten.
			for (int i = 0; i < variables.length; i++) {
				// The cast expects symbolicName to be a String; a null attribute throws here and
				// fails the whole task.
				if (((String) configService.getAttribute(session, variables[i], "symbolicName")).equals(variableName)) { //$NON-NLS-1$
					configService.setAttributes(session, variables[i], setAttributes);
					created = true;
					System.out.println("Environment variable " + variableName + " modify success."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// Reached with created still false only when no entry matched; for example, an empty
			// map gives length 0, the loop is skipped, and a new entry is added under the map's
			// entries attribute.
			if (created == false) {
				configService.createConfigData(session, variableMapName, "entries", "VariableSubstitutionEntry", setAttributes); //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println("Environment variable " + variableName + " create success."); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// The false flag tells save not to overwrite on a conflict with changes made
			// elsewhere.
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Environment variable " + variableName + " create fail."); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// Discard runs on success and failure alike to release the session's workspace; if
				// the proxy was never obtained, configService is still null and the discard is
				// skipped.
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
