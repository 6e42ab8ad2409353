/*
 * Adds a new member to an existing server cluster through the WebSphere ConfigService, using the
 * cell, node, cluster and member names from the bean properties. One config session first checks
 * two conditions: a ServerCluster with the requested name must be present, and checkForCluster
 * must report that the connected server is not already clustered. Only when both hold does
 * ServerClusterTasks create the member and the session get saved. Every path, including the early
 * return, ends in the finally block that discards the session, and any failure inside the try
 * becomes a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.tasks.ServerClusterTasks;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ClusterAddMemberImpl extends AbstractAdminBeanImpl {

	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {

		String cellName = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		String clusterName = props.getProperty("clusterName");
		String clusterMember =  props.getProperty("clusterMemberName");
		Session session = new Session();
		ConfigService configService = null;
		
		try {
			AttributeList attrs = new AttributeList();
			// The member name is the only attribute handed to createClusterMember.
			attrs.add(new Attribute("memberName", clusterMember));	
			String clusterScope = this.getScopeServerClusterWithCell(cellName, clusterName);
			String scope = this.getScope(cellName, nodeName, "");
			configService = connHelper.getConfigServiceProxy();
			
			boolean clusterExist = false;
			boolean clusterMemberAvailable = true;

			//verify the cluster exist		
			ObjectName[] objNames = configService.queryConfigObjects(session,null,
					ConfigServiceHelper.createObjectName(null, "ServerCluster"), null);
			// The loop does not break, so every ServerCluster name is compared; a second match
			// only prints again.
			for(int i = 0; i < objNames.length; i++){
				String clusterNameQueried = (String)configService.getAttribute(session, objNames[i], "name");
				if(clusterNameQueried.equals(clusterName)){
					clusterExist = true;
					System.out.println("Cluster exists:  " + clusterName);
				}
			}
	
			//may be not a clustered server
			String rtnScope = checkForCluster(connHelper);
			// A null result counts the same as NOT_IN_A_CLUSTER. Otherwise the text after the last
			// '=' is taken as the cluster name, so a scope ending in ServerCluster=c1 prints c1.
			if((rtnScope != null) && (!rtnScope.equals("NOT_IN_A_CLUSTER"))){   
				String tempClusterName = rtnScope.substring((rtnScope.lastIndexOf("=") + 1 ), rtnScope.length()); 
				System.out.println("Server and node are already part of cluster: "+ tempClusterName);
				clusterMemberAvailable = false;
			}
	
			// Example: cluster c1 exists but the server already belongs to c2, so
			// clusterMemberAvailable is false and the method returns without creating or saving
			// anything.
			if(!(clusterExist && clusterMemberAvailable)){
				System.out.println("Can not create this cluster memeber ! " + clusterMember);
				return;
			}
			
			ServerClusterTasks scTasks = new ServerClusterTasks(configService);
			// resolve returns an array, and an empty result throws ArrayIndexOutOfBoundsException
			// here, which the catch below turns into a BuildException.
			ObjectName[] serverName1 = configService.resolve(session, scope);
			ObjectName genUniquePorts = serverName1[0];
			ObjectName[] serverClusterName = configService.resolve(session, clusterScope);
			ObjectName clusterObjName = serverClusterName[0];
			scTasks.createClusterMember(session, clusterObjName, attrs,
					genUniquePorts, null);

			// The member reaches the configuration only once this save succeeds; false asks the
			// service not to overwrite conflicting changes.
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Cluster Member Name  " + clusterMember + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// discard runs after both a save and an early return; if it throws, its
				// BuildException replaces any exception already thrown from the catch block.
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
