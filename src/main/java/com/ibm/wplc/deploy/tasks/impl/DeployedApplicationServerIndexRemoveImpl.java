/*
 * Removes one deployed-application entry from a server's entry in a node's server index and saves
 * the change. The server entry is located by a containment path built from the cell, node and
 * server properties. Its deployedApplications list is read, the deployString value is dropped, and
 * the whole list is written back before the save. The session is discarded on every exit path.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * removes deployed applications configuration for the application
 *
 */
public class DeployedApplicationServerIndexRemoveImpl extends AbstractAdminBeanImpl {

	/**
	 * method which gets invoked to remove application deployment setting
	 *
	 * @param conn - ConnectionHelper instance
	 * @param bp - bean properties
	 */
	public void execute(ConnectionHelper conn, BeanProperties bp) {
		String cellName = bp.getProperty("cell");
		String nodeName = bp.getProperty("node");
		String serverName = bp.getProperty("server");
		String deployString = bp.getProperty("deployString");

		Session session = new Session();
		ConfigService configService = null;
		try {

			configService = conn.getConfigServiceProxy();
			/** construct the containment path of the server entry in the node's server index. */

			String ssString = "Cell=" + cellName + ":Node=" + nodeName + ":ServerIndex=:ServerEntry="  + serverName ;

			// Only the first resolved server entry is changed.
			ObjectName[] serverEntries = configService.resolve(session, ssString);

			if (serverEntries.length > 0) {
				ObjectName serverEntry = serverEntries[0];

				ArrayList currentDeployedApplications = (ArrayList)configService.getAttribute(session,serverEntry,"deployedApplications");

				// ArrayList.remove(Object) drops only the first element equal to deployString. If
				// no element is equal, the list is unchanged but is still written back and saved.
				currentDeployedApplications.remove(deployString);

				AttributeList attrs = new AttributeList();
				Attribute attr = new Attribute("deployedApplications", currentDeployedApplications);

				attrs.add(attr);
				/**  Set the attributes back to config object.*/
				configService.setAttributes(session, serverEntry, attrs);

				/**
				 * Save the configuration changes
				 * */
				configService.save(session, false);
			} else {
				// When the path resolves to no server entry, nothing is changed or saved.
				System.out.println("No serverEntryId found with the specified server name");
			}

		} catch (Exception e) {
			System.out.println("Could not get this port object from WAS");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			// Errors from discard are rethrown as BuildException, which by Java rules replaces any
			// exception already thrown from the catch block.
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
