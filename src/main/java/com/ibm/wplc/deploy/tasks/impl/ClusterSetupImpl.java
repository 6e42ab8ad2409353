/*
 * Turns an existing server into a new server cluster through the WebSphere ConfigService. It
 * proceeds only if no ServerCluster already carries the requested name and checkForCluster reports
 * that the server is not already clustered; otherwise it prints and returns without saving. The
 * server is resolved from the cell, node and server scope and handed to
 * ServerClusterTasks.convertToCluster, after which the session is saved. Failures become a
 * BuildException, and the finally block discards the session.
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

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ClusterSetupImpl extends AbstractAdminBeanImpl {
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {

		String cellName = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		String clusterName = props.getProperty("clusterName");
		Session session = new Session();
		ConfigService configService = null;
		
		try {
			String scope = this.getScope(cellName, nodeName, serverName);
			configService = connHelper.getConfigServiceProxy();
			
			boolean clusterExist = false;
			boolean clusterPossible = true;

			//check whether the cluster already exists
			ObjectName[] objNames = configService.queryConfigObjects(session,null,
					ConfigServiceHelper.createObjectName(null, "ServerCluster"), null);
			// Every ServerCluster is checked; unlike adding a member, an existing cluster with
			// this name blocks the task here.
			for(int i = 0; i < objNames.length; i++){
				String clusterNameQueried = (String)configService.getAttribute(session, objNames[i], "name");
				if(clusterNameQueried.equals(clusterName)){
					clusterExist = true;
					System.out.println("Cluster already exists:  " + clusterName);
				}
			}
	
			//may be not a clustered server
			String rtnScope = checkForCluster(connHelper);
			// A null result is treated like NOT_IN_A_CLUSTER; otherwise the text after the last
			// '=' names the cluster the server is already in.
			if((rtnScope != null) && (!rtnScope.equals("NOT_IN_A_CLUSTER"))) 
			{
				String tempClusterName =
					rtnScope.substring((rtnScope.lastIndexOf("=") + 1 ), rtnScope.length()); 
				System.out.println("Server and node are already part of cluster: "+ tempClusterName);
				clusterPossible = false;
			}
	
			// Example: no cluster named c1 exists but the server already sits in c2, so
			// clusterPossible is false and nothing is converted.
			if((clusterExist)||(!clusterPossible)){
				System.out.println("Can not create this cluster! " + clusterName);
				return;
			}

			//convert the server into a new cluster if all criteria are met.
			ServerClusterTasks scTasks = new ServerClusterTasks(configService);
			// An empty resolve result throws ArrayIndexOutOfBoundsException, which the catch below
			// turns into a BuildException.
			ObjectName[] serverName1 = configService.resolve(session, scope);
			ObjectName genUniquePorts = serverName1[0];
			scTasks.convertToCluster(session, genUniquePorts, clusterName);
			// Nothing reaches the configuration until this save; false asks the service not to
			// overwrite conflicting changes.
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Cluster Setup  " + clusterName + " create fail.");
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
