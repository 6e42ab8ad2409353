/*
 * Reports the runtime state of the cluster that the connected server belongs to and fails the
 * build if that cluster is running. Membership comes from checkForCluster, and the state is read
 * over JMX from the Cluster MBean's state attribute through the AdminClient. The project property
 * clusterStateInJMX records the outcome: not.a.cluster, cluster.state.no.soap.connection, the
 * state string itself, or cluster.state.exeception.getting.state. Only websphere.cluster.running
 * throws a BuildException, and only after the property is set.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Iterator;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ClusterCheckStateImpl extends AbstractAdminBeanImpl 
{

	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) 
	{
		// These names come from project properties rather than the bean properties and are only
		// printed.
		String cellName = getProjectProperty("CellName");	
		String nodeName = getProjectProperty("NodeName");
		String serverName = getProjectProperty("ServerName");
		System.out.println("CellName is "+cellName);
		System.out.println("NodeName is "+nodeName);
		System.out.println("ServerName is "+serverName);
		Session session = new Session();
		AdminClient adminClient = null;
		String clusterName = null;
		ObjectName clusterCfgHandle = null;
		String state = null;
		
		//may be not a clustered server
		String rtnScope = checkForCluster(connHelper);
		if((rtnScope != null) && (!rtnScope.equals("NOT_IN_A_CLUSTER")))
		{
			// The cluster name is the text after the last '=' of the returned scope, so a scope
			// ending in ServerCluster=c1 gives c1.
			clusterName = rtnScope.substring((rtnScope.lastIndexOf("=") + 1 ), rtnScope.length());
			System.out.println("Server and node are part of cluster. Using cluster scope is "+rtnScope);
			System.out.println(" cluster name is "+clusterName);
		}
		else
		{
			System.out.println("Not part of a cluster");
		}	
		if (clusterName == null){
			state = "not.a.cluster";
		}
		if(clusterName != null) 
		{
			adminClient = connHelper.getAdminClient();
			//set state if local connection
			if (adminClient == null) {
				System.out
						.println("local connection found, exiting");
				setProperty("clusterStateInJMX",
						"cluster.state.no.soap.connection");
				return;

			}
			
			try{
				// The trailing ",*" matches Cluster MBeans with this name whatever their other key
				// properties are.
				Set tempMember = adminClient.queryNames(new ObjectName("WebSphere:type=Cluster,name="+clusterName+",*"), null);
				for (Iterator it = tempMember.iterator(); it.hasNext();)
				{
					clusterCfgHandle = (ObjectName)it.next();

					break; // only the first match is used
				}	
	   		}
			catch(MalformedObjectNameException e){
				// Lookup failures are only printed; the handle then stays null and the check below
				// reports not.a.cluster.
				System.out.println("Check the program variable queryName"+e);
			}
			catch(ConnectorException e){
				System.out.println("Cannot connect to the application server" +e);
				
			}
			
			if(clusterCfgHandle == null){
				System.out.println("Problem with getting cluster handle ");
				setProperty("clusterStateInJMX", "not.a.cluster");
				return;
			}

			try {
				String testState = (String)adminClient.getAttribute(clusterCfgHandle, "state");
				System.out.println("testState is "+testState);
				state = testState;
			} 
			catch (Exception e) {
				System.out.println("Exception getting cluster state "+ e);
				state = "cluster.state.exeception.getting.state";
			} 

		}
		
		setProperty("clusterStateInJMX", state);
		// Any state other than the running one, including not.a.cluster, lets the build continue.
		if(state.equals("websphere.cluster.running")) {
			throw new BuildException("Cluster "+clusterName+" is not stopped. Please stop the cluster. ");
		}
		
	}

}
