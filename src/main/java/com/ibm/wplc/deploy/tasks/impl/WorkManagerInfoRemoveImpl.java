/*
 * Deletes the WorkManagerInfo with a given name from a named WorkManagerProvider at the
 * cell/node/server scope, using one ConfigService Session. The scope is resolved, the provider is
 * found by exact name, the first info with a matching name is deleted, and the session is saved
 * and reloaded; the finally block discards the session whatever the outcome. Failures print a
 * message and are rethrown as an Ant BuildException.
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

public class WorkManagerInfoRemoveImpl extends AbstractAdminBeanImpl {

	public WorkManagerInfoRemoveImpl() {
		
	}

	public void execute(ConnectionHelper connHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String workManagerProviderName = props.getProperty("workManagerProviderName");
		String name = props.getProperty("name");
		
		ConfigService configService = null;
		Session sess = null;
		
		sess = new Session();
		
		try {
			String scope = getScope(cell, node, server);
			configService = connHelper.getConfigServiceProxy();
			ObjectName[] configObjectNames = configService.resolve(sess, scope);
			
			// An empty resolve result means nothing exists at the scope, so the task only prints a
			// message and returns without saving.
			if(configObjectNames.length > 0) {
				ObjectName scopeName = configService.resolve(sess, scope)[0];
				ObjectName[] workManagerProviders = configService.queryConfigObjects(sess, scopeName, ConfigServiceHelper.createObjectName(null, "WorkManagerProvider"), null);
				ObjectName workManagerProvider = null;
				for (int i = 0; i < workManagerProviders.length; i++) {
					String curname = (String)configService.getAttribute(sess, workManagerProviders[i], "name");
					if (curname.equals(workManagerProviderName)) {
						workManagerProvider = workManagerProviders[i];
						break;
					}
				}
				
				// An unknown provider name is reported but not treated as an error, and no save
				// happens.
				if (workManagerProvider == null) {
					System.out.println("No WorkManagerProvider was found with name: " + workManagerProviderName);
				}
				else {
					AttributeList attrs = new AttributeList();
					attrs.add(new Attribute("name", name));
					
					ObjectName[] workManagerInfos = configService.queryConfigObjects(sess, workManagerProvider, ConfigServiceHelper.createObjectName(null, "WorkManagerInfo"), null);
					// Because of the break, only the first info whose name equals name is deleted.
					for (int i = 0; i < workManagerInfos.length; i++) {
						String curname = (String)configService.getAttribute(sess, workManagerInfos[i], "name");
						if (curname.equals(name)) {
							configService.deleteConfigData(sess, workManagerInfos[i]);
							System.out.println("WorkManagerInfo with name: " + name + " remove success for server: "
									+ server);
							break;
						}
					}
					
					// Save and reload run even when no info matched, in which case the session
					// holds no changes.
					configService.save(sess, false);
					boolean workDone = true;
					super.reload(connHelper, workDone);
				} // else
			} // if
			else {
				System.out.println("Nothing found at this scope... exiting");
			}
			
		} catch (Exception e) {
			System.out.println("WorkManagerInfo " + name+" create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}finally{
			try{
				// configService stays null if getConfigServiceProxy failed, so discard is skipped;
				// a failure during discard also becomes a BuildException.
				if (configService != null) {
					configService.discard(sess);
				}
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
