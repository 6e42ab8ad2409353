/*
 * Creates a WorkManagerInfo under a named WorkManagerProvider at the cell/node/server scope
 * through the WebSphere ConfigService, or reuses one that already has the requested name. All
 * reads and writes share one Session, in this order: resolve the scope, find the provider by name,
 * find or create the info, pass it to the inherited doWork, then save and reload. Any failure is
 * printed and rethrown as an Ant BuildException, and the finally block discards the session.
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

public class WorkManagerInfoCreateImpl extends AbstractAdminBeanImpl {
	
	public WorkManagerInfoCreateImpl() {
		
	}
	
	/**
	 * Reads every setting from props as a string; the four thread counts must parse as integers,
	 * or Integer.parseInt throws and the task ends through the catch block.
	 */
	public void execute(ConnectionHelper connHelper, BeanProperties props) {
		boolean workDone = false;
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String workManagerProviderName = props.getProperty("workManagerProviderName");
		String name = props.getProperty("name");
		String jndiName = props.getProperty("jndiName");
		String minThreads = props.getProperty("minThreads");
		String maxThreads = props.getProperty("maxThreads");
		String threadPriority = props.getProperty("threadPriority");
		String numAlarmThreads = props.getProperty("numAlarmThreads");
		
		ConfigService configService = null;
		Session sess = null;
		
		sess = new Session();
		
		try {
			String scope = getScope(cell, node, server);
			configService = connHelper.getConfigServiceProxy();
			// Takes the first match of the resolved scope; if resolve returns an empty array, the
			// index throws and the task fails with a BuildException.
			ObjectName scopeName = configService.resolve(sess, scope)[0];
			ObjectName[] workManagerProviders = configService.queryConfigObjects(sess, scopeName, ConfigServiceHelper.createObjectName(null, "WorkManagerProvider"), null);
			ObjectName workManagerProvider = null;
			// Linear search by exact, case-sensitive name, in which the first provider whose name
			// matches wins.
			for (int i = 0; i < workManagerProviders.length; i++) {
				String curname = (String)configService.getAttribute(sess, workManagerProviders[i], "name");
				if (curname.equals(workManagerProviderName)) {
					workManagerProvider = workManagerProviders[i];
					break;
				}
			}
			
			// A missing provider only prints a message: nothing is created or saved, and no
			// exception is thrown.
			if (workManagerProvider == null) {
				System.out.println("No work manager provider was found with name: " + workManagerProviderName);
			}
			else {
				AttributeList attrs = new AttributeList();
				//^^ initialize the attribute list

				attrs.add(new Attribute("name", name));
				attrs.add(new Attribute("jndiName", jndiName));
		        // Each count is wrapped as an Integer object; for example, minThreads "5" becomes
		        // Integer 5, while "" or null fails parsing.
		        attrs.add(new Attribute("minThreads", new Integer(Integer.parseInt(minThreads))));
		        attrs.add(new Attribute("maxThreads", new Integer(Integer.parseInt(maxThreads))));
		        attrs.add(new Attribute("threadPriority", new Integer(Integer.parseInt(threadPriority))));
		        attrs.add(new Attribute("numAlarmThreads", new Integer(Integer.parseInt(numAlarmThreads))));

				ObjectName[] workManagerInfos = configService.queryConfigObjects(sess, workManagerProvider, ConfigServiceHelper.createObjectName(null, "WorkManagerInfo"), null);
				boolean found = false;
				ObjectName workManagerInfo = null;
				// An info with the same name is reused as it is; attrs are applied only on the
				// create path.
				for (int i = 0; i < workManagerInfos.length; i++) {
					String curname = (String)configService.getAttribute(sess, workManagerInfos[i], "name");
					if (curname.equals(name) == true) {
						workManagerInfo = workManagerInfos[i];
						found = true;
						System.out.println("Work Manager Info " + name +" modify success.");
						break;
					}
				}

				if (found == false) {
					// Creates the info as a child of the provider with the attrs list, then saves
					// and reloads at once, before doWork runs.
					workManagerInfo = configService.createConfigData(sess, workManagerProvider, "WorkManagerInfo","WorkManagerInfo",attrs);
					System.out.println("Work Manager Info " + name +" created successfully");
					configService.save(sess, false);
					workDone = true;
					super.reload(connHelper, workDone);
				}
				
				// Runs on both the reused and the new object, and is followed by a second save and
				// reload.
				doWork(connHelper, props, workManagerInfo, configService, null, "serviceNames", null);
				configService.save(sess, false);
				workDone = true;
				super.reload(connHelper, workDone);
			} // else
			
		} catch (Exception e) {
			System.out.println("Work Manager Info " + name +" create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}finally{
			try{
				// Always discards the session, even after save. If configService was never
				// obtained, it is null and the discard is skipped.
				if (configService != null)
					configService.discard(sess);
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
