/*
 * Updates the replication settings of a named cache instance through the WebSphere ConfigService.
 * A scope is resolved (the cluster scope when one is built, the server scope otherwise), the
 * CacheProvider under it is found, and that provider's CacheInstance objects are searched for a
 * matching name. When one is found, enableCacheReplication, replicationType and pushFrequency are
 * set and saved, then a DRSSettings child holding the broker domain name is created and saved
 * again. A missing scope or instance only prints and returns, other failures become a
 * BuildException, and the finally block discards the session.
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

public class ClusterCacheInstanceModifyImpl extends AbstractAdminBeanImpl {

	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {
		
		String cellName = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		
		String cacheInstanceName = props.getProperty("cacheinstancename");
		String enableCacheReplication = props.getProperty("enablecachereplication");
		String pushFrequency = props.getProperty("pushfrequency");
		String replicationType = props.getProperty("replicationtype");
		String cacheReplication = props.getProperty("cachereplication");
		String server_cluster = props.getProperty("serverCluster");
		Session session = new Session();
		ConfigService configService = null;
		
		try {
			// Both scopes are computed up front, but only one of them is used below.
			String scope = this.getScope(cellName, nodeName, serverName);
			String clusterScope = this.getScopeServerClusterWithCell(cellName, server_cluster);
			configService = connHelper.getConfigServiceProxy();
			
			boolean cacheInstanceExist = false;
			
			// prefer the cluster scope, fall back to the server scope
			// A null or empty cluster scope falls back to the server scope, and that result is
			// only checked for emptiness.
			String chosenScope = (clusterScope != null && clusterScope.length() > 0) ? clusterScope : scope;
			ObjectName[] lastName = configService.resolve(session, chosenScope);
			if (lastName.length <= 0) {
				System.out.println("Nothing found at this scope... exiting");
				return;
			}
			
			// The CacheProvider lookup uses the same scope that was chosen above.
			ObjectName check = configService.resolve(session, chosenScope + ":" +"CacheProvider=CacheProvider")[0];

			// Passing the CacheProvider as the first argument limits the query to CacheInstance
			// objects beneath that provider.
			ObjectName[] objNames = configService.queryConfigObjects(session,check,
					ConfigServiceHelper.createObjectName(null, "CacheInstance"), null);
			   
			ObjectName cacheObjName = null;
			String cacheNameQueried;
			
			for(int i = 0; i < objNames.length; i++){
				cacheNameQueried = (String)configService.getAttribute(session, objNames[i], "name");
				
				// The break keeps the first instance with the matching name; any later duplicate
				// is ignored.
				if(cacheNameQueried.equals(cacheInstanceName)){
					cacheInstanceExist = true;
					cacheObjName = objNames[i];
					break;
				}
				
			}
			if (cacheInstanceExist) {
				
				AttributeList attrList1 = new AttributeList();
				// Boolean.valueOf yields true only for "true" in any letter case; null or any
				// other text gives false.
				attrList1.add(new Attribute("enableCacheReplication", Boolean.valueOf(enableCacheReplication)));
				attrList1.add(new Attribute("replicationType", replicationType));
				// parseInt throws NumberFormatException for null or non-numeric text, which the
				// catch below turns into a BuildException before setAttributes runs.
				attrList1.add(new Attribute("pushFrequency", new Integer(Integer.parseInt(pushFrequency))));
				
				configService.setAttributes(session, cacheObjName, attrList1);
				// The first save commits the attribute changes on their own, so a later failure
				// creating DRSSettings leaves them saved.
				configService.save(session, false);
				
				AttributeList attrList2 = new AttributeList();
				attrList2.add(new Attribute("messageBrokerDomainName", cacheReplication));
				
				// createConfigData adds a new DRSSettings object as the cacheReplication attribute
				// of the instance, carrying only messageBrokerDomainName.
				configService.createConfigData(session, cacheObjName, "cacheReplication", "DRSSettings", attrList2);
				configService.save(session, false);
			} else {
				// An unknown instance name is not treated as an error: the method prints and
				// returns, and the finally block still discards the session.
				System.out.println("No cache instance was found with name: " + cacheInstanceName);
				return;
			}
		} catch (Exception e) {
			System.out.println("Cache instance " + cacheInstanceName + " modify fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// If discard throws, its BuildException replaces any exception already thrown from
				// the catch block.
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
