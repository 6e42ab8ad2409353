/*
 * Updates the dynamic cache settings of an application server and adds a cache replication entry
 * through the WebSphere ConfigService. execute resolves the DynamicCache object under the server
 * scope, writes nine attributes parsed from the task properties in one setAttributes call, and
 * saves. It then creates a DRSSettings object holding the cluster name under the cache and saves
 * again. The Session is discarded in the finally block, and any failure becomes an Ant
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

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ServerDynamicCacheModifyImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper helper, BeanProperties properties) {
		String cellName = properties.getProperty("cell");
		String nodeName = properties.getProperty("node");
		String serverName = properties.getProperty("server");
		String clusterName = properties
				.getProperty("serverCluster");
		String enable = properties.getProperty("enable");
		String defaultpriority = properties
				.getProperty("defaultpriority");
		String hashsize = properties.getProperty("hashsize");
		String cachesize = properties.getProperty("cachesize");
		String enablecachereplication = properties
				.getProperty("enablecachereplication");
		String replicationtype = properties
				.getProperty("replicationtype");
		String enablediskoffload = properties
				.getProperty("enablediskoffload");
		String flushtodiskonstop = properties
				.getProperty("flushtodiskonstop");
		String pushfrequency = properties
				.getProperty("pushfrequency");

		ObjectName scope = null;
		Session session = new Session();
		ConfigService configService = null;
		try {
			// Appending the ApplicationServer and DynamicCache segments makes resolve return the
			// server's DynamicCache object itself rather than the server.
			String scopeStr = getScope(cellName, nodeName, serverName)
					+ ":ApplicationServer=:DynamicCache=";
			configService = helper.getConfigServiceProxy();
			ObjectName resolve = configService
					.resolve(session, scopeStr)[0];
			ObjectName dynamicCacheID = ConfigServiceHelper
					.createObjectName(null, "DynamicCache");
			// Querying DynamicCache under that object and taking the first result assumes at least
			// one is found; an empty array throws and fails the build.
			ObjectName[] dynamicCacheIDs = configService.queryConfigObjects(
					session, resolve, dynamicCacheID, null);
			dynamicCacheID = dynamicCacheIDs[0];
			AttributeList newValues = new AttributeList();
			// Boolean.valueOf yields true only for "true" in any letter case; null, empty or any
			// other text becomes false.
			newValues.add(new Attribute("enable", Boolean.valueOf(enable)));
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric value, for
			// example "10MB", which the catch turns into a BuildException before any attribute is
			// set.
			newValues.add(new Attribute("defaultPriority", new Integer(
					Integer.parseInt(defaultpriority))));
			newValues.add(new Attribute("hashSize", new Integer(
					Integer.parseInt(hashsize))));
			newValues.add(new Attribute("cacheSize", new Integer(
					Integer.parseInt(cachesize))));
			newValues.add(new Attribute("enableCacheReplication", Boolean
					.valueOf(enablecachereplication)));
			newValues.add(new Attribute("replicationType", replicationtype));
			newValues.add(new Attribute("enableDiskOffload", Boolean
					.valueOf(enablediskoffload)));
			newValues.add(new Attribute("flushToDiskOnStop", Boolean
					.valueOf(flushtodiskonstop)));
			newValues.add(new Attribute("pushFrequency", new Integer(
					Integer.parseInt(pushfrequency))));
			configService.setAttributes(session, dynamicCacheID, newValues);

			// This first save commits the cache attributes, so they stay in the repository even if
			// creating the replication settings below fails.
			configService.save(session, false);

			AttributeList newValues2 = new AttributeList();
			newValues2.add(new Attribute("messageBrokerDomainName", clusterName));
			// Creates a DRSSettings child stored in the cache's cacheReplication attribute, with
			// messageBrokerDomainName set to the serverCluster property.
			configService.createConfigData(session, resolve, "cacheReplication", "DRSSettings", newValues2);
			
			configService.save(session, false);

		} catch (Exception e) {
			System.out.println("Server dynamic cache for " + serverName
					+ " modify fail.");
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
