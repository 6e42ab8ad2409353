/*
 * Refreshes the deployment manager's configuration repository epoch, then invokes
 * restartActiveNodes on the DeploymentManager MBean. The work runs in two phases. First, a
 * ConfigService session scans all Server objects for the one whose serverType is
 * DEPLOYMENT_MANAGER, and that session is discarded in finally. Second, the AdminClient makes JMX
 * calls on MBeans found by query. With no deployment manager or no AdminClient the method returns
 * without doing anything; scan failures become a BuildException, while JMX lookup and invoke
 * failures are only printed and the build goes on.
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

public class ClusterSyncAllNodesImpl extends AbstractAdminBeanImpl 
{

	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) 
	{
		Session session = new Session();
		ConfigService configService = null;
		AdminClient adminClient = null;
		// Stays null when no server has the DEPLOYMENT_MANAGER type, which skips the whole JMX
		// phase.
		String dmgrName = null;
		
		try { 
			configService = connHelper.getConfigServiceProxy();

			ObjectName[] objNames = configService.queryConfigObjects(session,null,
					ConfigServiceHelper.createObjectName(null, "Server"), null);
			for(int i = 0; i < objNames.length; i++){
				String serverName = (String)configService.getAttribute(session, objNames[i], "name");
				String serverType = (String)configService.getAttribute(session, objNames[i], "serverType");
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
				// The session is discarded before any JMX work, so the second phase depends only
				// on dmgrName and the AdminClient.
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
		
		if(dmgrName != null) 
		{
			// A null AdminClient is treated as a local connection and ends the task without
			// refreshing, syncing or failing.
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
				// The process key limits the query to the ConfigRepository MBean of the deployment
				// manager process; if several match, only the first the set yields is used.
				String tempQueryName = "WebSphere:*,type=ConfigRepository,process=" + dmgrName;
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
			// If the query found nothing or failed, repositoryHandle is still null and the
			// refresh is skipped.
			System.out.println("ConfigRepository handle " + repositoryHandle);
			boolean refreshReposEpoch = repositoryHandle != null;
			
			if (refreshReposEpoch) {
				try {
					System.out.println("refreshRepositoryEpoch ...");
					// refreshRepositoryEpoch takes no arguments, so params and the signature are
					// null; an exception, including a null result reaching toString, is only
					// printed.
					Object result = adminClient.invoke(repositoryHandle, methodName, params, null);
					System.out.println("refreshRepositoryEpoch result : " + result.toString());

				} catch (Exception e) {
					System.out.println("refreshRepositoryEpoch exception " + e.toString());
				}
	
			}
			boolean doSync = true;
	
			if (doSync) {
	
				ObjectName dmgrObjectName = null;
				try {
					// The first DeploymentManager MBean the query returns is used; the set's
					// iteration order decides which one when several match.
					String tempQueryName = "WebSphere:type=DeploymentManager,*";
					queryName = new ObjectName(tempQueryName);
					Set tempMember = adminClient.queryNames(queryName, null);
					Iterator it = tempMember.iterator();
	
		            if (it.hasNext()) 
		            {
		            	dmgrObjectName = (ObjectName) it.next();
		            }
				} 
				catch (MalformedObjectNameException e) {
					System.out.println("SyncNode. Check the program variable queryName"+e);
				}
				catch(ConnectorException e){
					System.out.println("SyncNode. Cannot connect to the application server" +e);
				}
	
				// The lookup failures above are only printed, so a null handle skips the sync.
				System.out.println("DMGR handle "+dmgrObjectName);
				if (dmgrObjectName == null) {
					return;
				}
				
					// The two Boolean values must line up with the two-entry signature array for
					// the JMX invoke to select the operation.
					Object[] oParams1 = new Object[2];
					oParams1[0] = Boolean.TRUE;
					oParams1[1] = Boolean.FALSE;
					String[] sSignature1 = new String[2];
					sSignature1[0] = "java.lang.Boolean";
					sSignature1[1] = "java.lang.Boolean";
					String sMethodName1 = "restartActiveNodes";
	
				try 
				{
					System.out.println("synccing all nodes ...");
					// The result is cast to Set; a different return type or a null result ends in
					// the catch block below.
					Set result = (Set)adminClient.invoke(dmgrObjectName,sMethodName1,oParams1,sSignature1);
					System.out.println("Sync All Node Result: " + result.toString());
				} 
				catch (Exception e) 
				{
					
					// A failed restartActiveNodes call does not fail the build; only this printed
					// message records it.
					System.out.println("Sync all node exception " + e.toString());
	
				}
	
			}
		}	
	}
}
