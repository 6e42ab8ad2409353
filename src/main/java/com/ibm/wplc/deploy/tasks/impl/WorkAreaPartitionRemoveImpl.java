/*
 * Deletes one WorkAreaPartition by name from the WorkAreaPartitionService under a server's
 * PME51ServerExtension. If the service does not resolve, the task prints a message and returns
 * without error, and the finally block still discards the session. Otherwise the first partition
 * with the matching name is deleted and the session saved. Failures are rethrown as
 * BuildException.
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
 * Removes an existing {@link WorkAreaPartition} from a server.
 * 
 */
public class WorkAreaPartitionRemoveImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connectionHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		String partitionName = props.getProperty("name");
		ObjectName workAreaPartitionService = null;
		Session session = new Session();
		ConfigService configService = null;

		try {
			String resolveScope = getScope(cell, nodeName, serverName);
			String resolveTarget = resolveScope + ":PME51ServerExtension="  //$NON-NLS-1$
				+ ":WorkAreaPartitionService=";
			configService = connectionHelper.getConfigServiceProxy();

			// Checking the length first avoids the index exception seen in the create task; the
			// second resolve call repeats the same lookup.
			ObjectName[] services = configService.resolve(session, resolveTarget);
			if (services.length > 0) {
				workAreaPartitionService = configService.resolve(session, resolveTarget)[0];
			} else {
				System.out.println("Nothing found at this scope... exiting");
				return;
			}
			ObjectName[] partitions = configService.queryConfigObjects(session, workAreaPartitionService, ConfigServiceHelper.createObjectName(
					null, "WorkAreaPartition"), null); //$NON-NLS-1$
			
			// The break means only the first match is deleted, and a later duplicate name is left.
			// With no match, the session is saved unchanged and no success line is printed.
			for (int i = 0; i < partitions.length; i++) {
				if (((String) configService.getAttribute(session, partitions[i], "name")).equals(partitionName)) { //$NON-NLS-1$
					configService.deleteConfigData(session, partitions[i]);
					System.out.println("Work Area Partition " + partitionName + " removed successfully"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				}
			}

			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Work Area Partition " + partitionName + " remove failed"); //$NON-NLS-1$ //$NON-NLS-2$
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
