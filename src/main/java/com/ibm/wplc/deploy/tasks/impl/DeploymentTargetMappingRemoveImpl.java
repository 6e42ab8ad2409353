/*
 * Removes the mappings that tie one web module of an application to a named server on a named
 * node. After checking that the application has a server target with that name, it finds the web
 * module by uri and reads each of its DeploymentTargetMapping objects. It follows each target
 * reference to compare the server and node names and deletes every mapping that matches, then
 * saves. Early exits skip the save, and the session is discarded on every exit path.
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

/**
 * removes deployment target mappings of a web module of the application
 *
 */
public class DeploymentTargetMappingRemoveImpl extends AbstractAdminBeanImpl{

	/**
	 * method which gets invoked to remove the mapping of a web module to a server target
	 * 
	 * @param conn - ConnectionHelper instance
	 * @param bp - bean properties
	 */
	public void execute(ConnectionHelper conn, BeanProperties bp) {
		String appName = bp.getProperty("appName");
		String nodeName = bp.getProperty("node");
		String serverName = bp.getProperty("server");
		String uri = bp.getProperty("uri");		
		ObjectName webModuleDeployment = null;

		Session session = new Session();
		ConfigService configService = null;
		try {
			String serverTarget = "Deployment=" + appName + ":ServerTarget="+serverName;
			
			configService = conn.getConfigServiceProxy();
			
			// Returns without saving when the application has no server target with this name.
			// This check uses the server name only, not the node.
			if (configService.resolve(session, serverTarget).length == 0) { //Check whether an object was returned
			    System.out.println("Server Target with name: " + serverName + " does not exit... exiting" );
			    return;
			}			
			
			ObjectName newMapping = configService.resolve(session, serverTarget)[0];
			AttributeList attrs = new AttributeList();
			Attribute attr = new Attribute("target", newMapping);
			attrs.add(attr);
			
			ObjectName[] webModuleDeployments = configService.resolve(session,"Deployment=" + appName + ":ApplicationDeployment=:WebModuleDeployment=" );
		
			// The first web module deployment whose uri equals the requested uri is chosen.
			for(int i = 0; i < webModuleDeployments.length; i++ ){
				String uritemp = (String)configService.getAttribute(session,webModuleDeployments[i], "uri");
            
                if(uritemp.equals(uri)){
                	webModuleDeployment = webModuleDeployments[i];
                	break;
                }
			}
		
			// An unknown uri ends the method without a save.
			if(webModuleDeployment == null){
				System.out.println("WebModule Deployment not found with uri: " + uri );
				return;
			}
			else{
				
			    ObjectName templateName = ConfigServiceHelper.createObjectName(null, "DeploymentTargetMapping");  
			    ObjectName[] DeploymentTargetMapping= configService.queryConfigObjects(session, webModuleDeployment, templateName, null);
			    
			    // Each mapping's target is a reference to a server target, whose name and nodeName
			    // are read and compared. There is no break, so every matching mapping is deleted;
			    // for example, two mappings to server1 on node1 are both removed.
			    for( int i =0; i < DeploymentTargetMapping.length; i++){
	               ObjectName target = (ObjectName)configService.getAttribute(session,DeploymentTargetMapping[i], "target");
				   String servername = (String)configService.getAttribute(session,target,"name");
				   String nodename = (String)configService.getAttribute(session,target,"nodeName");
				   
	               if(servername.equals(serverName) && nodename.equals(nodeName)){
		             configService.deleteConfigData(session, DeploymentTargetMapping[i]);
		             System.out.println("ServerTarget Mapping with name " + serverName + " removed successfully");
	             }				
			   }
			}
			
			// The save runs even when no mapping matched.
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Server Target Mapping for application" + appName + " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			// Exceptions from discard are rethrown as BuildException, which by Java rules replaces
			// any exception already leaving the catch block.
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
