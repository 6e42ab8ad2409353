/*
 * Refreshes the deployment manager's configuration repository epoch, then invokes sync on the
 * NodeSync MBean of the node named by the syncNode property. A ConfigService session first scans
 * the Server objects, printing each name and type, to find the one whose serverType is
 * DEPLOYMENT_MANAGER, and is discarded in finally. The JMX phase then needs an AdminClient;
 * without a deployment manager or an AdminClient the method returns quietly. A failed scan or a
 * missing NodeSync MBean raises a BuildException, while refresh and sync failures are only
 * printed.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Iterator;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ClusterSyncSingleNodeImpl extends AbstractAdminBeanImpl
{

	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) 
	{

		// Used only to build the NodeSync query; if the property is null, string concatenation
		// puts the text "null" into the ObjectName.
		String syncNode = props.getProperty("syncNode");
		Session session = new Session();
		ConfigService configService = null;
		AdminClient adminClient = null;
		// Remains null when no server has the DEPLOYMENT_MANAGER type, and the whole JMX phase is
		// then skipped.
		String dmgrName = null;
		ObjectName nodeSyncHandle = null;
		
		try {
			
			configService = connHelper.getConfigServiceProxy();
			
			ObjectName[] objNames = configService.queryConfigObjects(session,null,
					ConfigServiceHelper.createObjectName(null, "Server"), null);
			for(int i = 0; i < objNames.length; i++){
				String serverName = (String)configService.getAttribute(session, objNames[i], "name");
				System.out.println("server name is "+serverName);
				String serverType = (String)configService.getAttribute(session, objNames[i], "serverType");
				System.out.println("server type is "+serverType);

				if (serverType.equals("DEPLOYMENT_MANAGER")) {
					dmgrName = serverName;
				}			
			}
		} catch (Exception e) {		
			System.out.println("Get Servers failed.");

			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// Discarding here means the JMX phase relies only on dmgrName and the AdminClient.
				if (configService != null) {
					configService.discard(session);
				}
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
				e.printStackTrace();
				throw new BuildException(e);
			}
		}

			//for running sync, get the dmgr name. If there is more than one dmgr, the last one found is used.
		if(dmgrName != null) {
			
			// A null AdminClient is taken as a local connection and ends the task without syncing
			// or failing.
			adminClient = connHelper.getAdminClient();
			
			//make sure no local connection...
			if (adminClient == null) 
			{
				System.out.println("local connection found, exiting");
				return;

			}
	
			//next thing to do is get config repository....
			ObjectName queryName = null;
			ObjectName repositoryHandle = null;
			
			try {
				// This query matches the ConfigRepository MBean of the deployment manager process;
				// if several match, the first the set yields is used.
				String tempQueryName = "WebSphere:*,type=ConfigRepository,process="+dmgrName;
				queryName = new ObjectName(tempQueryName);
				Set tempMember = adminClient.queryNames(queryName, null);
				Iterator it = tempMember.iterator();
	
	            if (it.hasNext()) 
	            {
	            	repositoryHandle = (ObjectName) it.next();

	            }
	            

			} 
			catch (MalformedObjectNameException e) {
				System.out.println("refreshRepositoryEpoch. Check the program variable queryName"+e);
			}
			catch(ConnectorException e){
				System.out.println("refreshRepositoryEpoch. Cannot connect to the application server" +e);
			}
	
			Object[] params = null;
			String methodName = "refreshRepositoryEpoch";
			// A failed or empty lookup leaves repositoryHandle null and the refresh is skipped.
			System.out.println("ConfigRepository handle " + repositoryHandle);
			boolean refreshReposEpoch = repositoryHandle != null;
			
			if (refreshReposEpoch) {
				try {
					System.out.println("refreshRepositoryEpoch ...");
					// The refresh runs before the sync. Its failure, including a null result
					// reaching toString, is only printed, so the sync is still attempted.
					Object result = adminClient.invoke(repositoryHandle, methodName, params, null);
					System.out.println("refreshRepositoryEpoch result : " + result.toString());

				} catch (Exception e) {
					System.out.println("refreshRepositoryEpoch exception " + e.toString());

				}
	
			}
			boolean doSync = true;
	
			if (doSync) {
	
					//look up the NodeSync MBean of the requested node
					try {
						// The ",*" lets the query match the node's NodeSync MBean whatever its
						// other key properties are; a syncNode containing a character such as ','
						// can make the name malformed.
						String tempQueryName = "WebSphere:type=NodeSync,node="+syncNode+",*";
						Set tempMember = adminClient.queryNames(new ObjectName(tempQueryName), null);
						Iterator it = tempMember.iterator();
						if (it.hasNext()) 
			            {
			            	nodeSyncHandle = (ObjectName) it.next();
			            }
					} 
					catch (MalformedObjectNameException e) {
						// Lookup failures are printed here and then surface as the BuildException
						// below, because the handle stays null.
						System.out.println("SyncNode. Check the program variable queryName"+e);
					}
					catch(ConnectorException e){
						System.out.println("SyncNode. Cannot connect to the application server" +e);
					}
					

					// A null handle fails the build here, outside any try block.
					if (nodeSyncHandle == null) {
						throw new BuildException("NodeSync MBean not found for node " + syncNode);
					}
					System.out.println("Check the Sync program handle " + nodeSyncHandle.toString());

					String sMethodName1 = "sync";
					try 
					{
						System.out.println("synccing ...");
						// sync is called with no arguments, so both the parameter and signature
						// arrays are null.
						Object result = adminClient.invoke(nodeSyncHandle,sMethodName1,null,null);
						System.out.println("SyncNode Result: " + result.toString());

					} 
					catch (Exception e) 
					{
						
						// A failed sync does not fail the build; only this printed message records
						// it.
						System.out.println("Sync exception " + e.toString());

					}
	
			}
		}	
	}
}
