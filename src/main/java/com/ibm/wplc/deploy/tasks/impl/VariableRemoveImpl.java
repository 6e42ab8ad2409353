/*
 * Deletes every substitution variable whose symbolicName equals the name property from the
 * VariableMap at the scope built from cell, node and server. All work happens in one config
 * session that is saved after the scan and discarded in the finally block. Failures are printed
 * and rethrown as BuildException, and a name with no match still saves and ends normally.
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

/**
 * Removes a {@link VariableSubstitutionEntry} from a server, node, or cell.
 * 
 */
public class VariableRemoveImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		String variableName = props.getProperty("name");
		ObjectName variableMap = null;
		Session session = new Session();
		ConfigService configService = null;

		try {
			String resolveScope = getScope(cell, nodeName, serverName);
			String resolveTarget = resolveScope + ":" + "VariableMap=";
			configService = connectionHelper.getConfigServiceProxy();
			// If resolve finds nothing, [0] throws, and that ends as a remove-fail BuildException
			// rather than a quiet no-op.
			ObjectName variableMapName = configService.resolve(session, resolveTarget)[0];
			ObjectName[] variables = configService.queryConfigObjects(session, variableMapName, ConfigServiceHelper.createObjectName(null, //$NON-NLS-1$
						"VariableSubstitutionEntry"), null);			 //$NON-NLS-1$

			// There is no break, so all entries with the name are deleted. The success line is
			// printed before the delete call, so it can appear even when that call then throws.
			for (int i = 0; i < variables.length; i++) {
				if (((String) configService.getAttribute(session, variables[i], "symbolicName")).equals(variableName)) { //$NON-NLS-1$
					System.out.println("Environment variable " + variableName + " remove success."); //$NON-NLS-1$ //$NON-NLS-2$
					configService.deleteConfigData(session, variables[i]);
				}
			}
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Environment variable " + variableName + " remove fail."); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
			throw new BuildException(e);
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
