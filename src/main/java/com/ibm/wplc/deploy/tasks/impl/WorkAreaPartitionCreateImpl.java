/*
 * Ensures a named WorkAreaPartition exists under the server's PME51ServerExtension
 * WorkAreaPartitionService, then hands it to the inherited doWork. It looks the partition up by
 * name and creates and saves it if absent. It then passes the partition to doWork with the same
 * config service and saves again. Errors are printed and rethrown as BuildException, and the
 * session is discarded in the finally block.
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
 * Creates a new {@link WorkAreaPartition} in a server.
 * 
 */
public class WorkAreaPartitionCreateImpl extends AbstractAdminBeanImpl {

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
			// The path has two containment steps, the server extension and then the partition
			// service inside it. A scope without them makes the [0] below throw.
			String resolveTarget = resolveScope + ":PME51ServerExtension=" + ":WorkAreaPartitionService="; //$NON-NLS-1$
			configService = connectionHelper.getConfigServiceProxy();
			workAreaPartitionService = configService.resolve(session, resolveTarget)[0];
			ObjectName[] partitions = configService.queryConfigObjects(session, workAreaPartitionService, ConfigServiceHelper.createObjectName(
					null, "WorkAreaPartition"), null); //$NON-NLS-1$
			boolean created = false;
			ObjectName partition = null;
			// If several partitions share the name, the last one in query order is kept, because
			// the loop continues after a match.
			for (int i = 0; i < partitions.length; i++) {
				if (((String) configService.getAttribute(session, partitions[i], "name")).equals(partitionName)) { //$NON-NLS-1$
					partition = partitions[i];
					created = true;
				}
			}

			// Only the name is set on a new partition.
			AttributeList setAttributes = new AttributeList();
			setAttributes.add(new Attribute("name", partitionName)); //$NON-NLS-1$

			if (!created) {
				partition = configService.createConfigData(session, workAreaPartitionService, "partitions", //$NON-NLS-1$
							"WorkAreaPartition", setAttributes); //$NON-NLS-1$
				// The new partition is saved before doWork runs, so it stays in the repository
				// even if doWork or the later save fails.
				configService.save(session, false);
			}

			// doWork receives either the existing or the newly created partition, so one call
			// covers both paths; the last argument is null.
			super.doWork(connectionHelper, props, partition, configService, null);

			System.out.println("Work Area Partition " + partitionName + " created successfully"); //$NON-NLS-1$ //$NON-NLS-2$
			// This second save commits whatever doWork changed in the session.
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Work Area Partition " + partitionName + " create failed"); //$NON-NLS-1$ //$NON-NLS-2$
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
