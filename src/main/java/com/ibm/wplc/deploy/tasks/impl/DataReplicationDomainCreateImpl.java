/*
 * Creates a cell-scoped data replication domain through the WebSphere ConfigService, but only when
 * no domain of that name exists; an existing one is left untouched. The build runs in dependent
 * steps: the domain, then its defaultDataReplicationSettings, then partition, serialization and
 * pooling children under those settings. Each child needs its parent's ObjectName, which is
 * resolved by containment path after the previous save, so the steps must run in this order. Every
 * failure, including a failed session discard, reaches Ant as a BuildException.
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

public class DataReplicationDomainCreateImpl extends AbstractAdminBeanImpl {

	public DataReplicationDomainCreateImpl() {
		super();
	}

	/**
	 * Reads cell, datareplicationdomainname, encryptiontype, numberofreplicas and requesttimeout;
	 * the last two must be decimal integer strings.
	 */
	public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
		
		String cell = beanProperties.getProperty("cell");
		String node = beanProperties.getProperty("node");
		String server = beanProperties.getProperty("server");
		String dataReplicationDomainName = beanProperties.getProperty("datareplicationdomainname");
		String encryptionType = beanProperties.getProperty("encryptiontype");
		String numberOfReplicas = beanProperties.getProperty("numberofreplicas");
		String requestTimeout = beanProperties.getProperty("requesttimeout");
		
		Session session = null;
		// One config session holds every change; the finally block discards it whether or not the
		// saves succeeded.
		session = new Session();
		ConfigService configService = null;
		ObjectName[] resolvedObjects = null;

		try {
			// the domain is always created at cell scope
			String scope = getScope(cell, "", "");

			configService = connectionHelper.getConfigServiceProxy();
			// Index 0 assumes the cell scope resolves; an empty result throws
			// ArrayIndexOutOfBoundsException, which the catch below turns into a BuildException.
			ObjectName scopeObject = configService.resolve(session, scope)[0];

			resolvedObjects = configService.resolve(session,
					scope + ":DataReplicationDomain=" + dataReplicationDomainName);
			// An empty result means no domain of this name exists in the cell, so creation
			// proceeds.
			if (resolvedObjects.length == 0) {
				
				// Create DataReplicationDomain
				AttributeList attributeList = new AttributeList();
				attributeList.add(new Attribute("name",dataReplicationDomainName));
				configService.createConfigData(session,scopeObject,"DataReplicationDomain","DataReplicationDomain",attributeList);
				configService.save(session, false);
				
				// Create defaultDataReplicationSettings under the DataReplicationDomain
				ObjectName domainObject = configService.resolve(session, getScope(cell, "", "") + ":DataReplicationDomain=" + dataReplicationDomainName)[0];
				attributeList = new AttributeList();
				attributeList.add(new Attribute("encryptionType", encryptionType));
				// Integer.parseInt throws NumberFormatException for a null or non-numeric value,
				// for example numberofreplicas "two", which aborts the task after the domain
				// itself was already saved.
				attributeList.add(new Attribute("numberOfReplicas", new Integer(Integer.parseInt(numberOfReplicas))));
				attributeList.add(new Attribute("requestTimeout", new Integer(Integer.parseInt(requestTimeout))));
				configService.createConfigData(	session,
												domainObject,
												"defaultDataReplicationSettings",
												"DataReplication",
												attributeList);
				configService.save(session, false);
				
				// Create other subelements for defaultDataReplicationSettings
				ObjectName dataReplicationObject = configService.resolve(session, getScope(cell, "", "") + ":DataReplicationDomain=" + dataReplicationDomainName + ":DataReplication=")[0];
				attributeList = new AttributeList();
				// partitionOnEntry and poolConnections are both set to false, and serialization
				// gets no attributes; all three children are committed by the single save below.
				attributeList.add(new Attribute("partitionOnEntry", Boolean.valueOf("false")));
				configService.createConfigData(	session,
												dataReplicationObject,
												"partition",
												"DRSPartition",
												attributeList);
				configService.createConfigData(	session,
												dataReplicationObject,
												"serialization",
												"DRSSerialization",
												new AttributeList());
				attributeList = new AttributeList();
				attributeList.add(new Attribute("poolConnections", Boolean.valueOf("false")));
				configService.createConfigData(	session,
												dataReplicationObject,
												"pooling",
												"DRSConnectionPool",
												attributeList);

				// save session
				configService.save(session, false);

			} else {
				System.out.println("DataReplicationDomain " + dataReplicationDomainName + " already exists.");
			}

		} catch (Exception e) {
			System.out.println("DataReplicationDomain - " + dataReplicationDomainName + "- create fail.");
			e.printStackTrace();
			// Wraps any failure so Ant stops the build; the finally block still discards the
			// session.
			throw new BuildException(e);
		} finally {
			try {
				// Discarding always runs; if getConfigServiceProxy threw, configService is still
				// null and the discard is skipped.
				if (configService != null)
					configService.discard(session);
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				// An exception thrown here replaces any BuildException already propagating from
				// the catch block.
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	}
}
