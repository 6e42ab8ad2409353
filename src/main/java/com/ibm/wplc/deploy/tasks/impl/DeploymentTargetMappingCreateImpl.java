/*
 * Maps one web module of an application to a server target by creating a DeploymentTargetMapping
 * under its WebModuleDeployment. It first checks that the application has a server target with the
 * given name and picks the one on the given node. It then finds the web module by its uri and
 * creates the mapping only when no existing mapping points at a target with the same server and
 * node names. Early exits skip the save, and the session is discarded on every exit path.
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
 * creates a deployment target mapping for a web module of the application
 *
 */
public class DeploymentTargetMappingCreateImpl extends AbstractAdminBeanImpl{

	/**
	 * method which gets invoked to map a web module to a server target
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
			
			// When no server target exists, the method returns without saving. Otherwise the path
			// is resolved a second time below to get the objects.
			if (configService.resolve(session, serverTarget).length == 0) { //Check whether an object was returned
			    System.out.println("Server Target with name: " + serverName + " does not exit... exiting" );
			    return;
			}			
			
			ObjectName[] serverTargets = configService.resolve(session, serverTarget);
			ObjectName newMapping = serverTargets[0];
			// Example: with targets on nodes n1 and n2 and node n2 requested, the n2 target is
			// chosen. With node null, or no target on that node, the first resolved target is
			// kept.
			for (int i = 0; i < serverTargets.length; i++) {
				if (nodeName != null && nodeName.equals(configService.getAttribute(session, serverTargets[i], "nodeName"))) {
					newMapping = serverTargets[i];
					break;
				}
			}
			AttributeList attrs = new AttributeList();
			// The new mapping points at the resolved server target on the given node, or the first
			// one when none is on that node.
			Attribute attr = new Attribute("target", newMapping);
			attrs.add(attr);
			
			// All web module deployments of the application are scanned, and the first whose uri
			// equals the requested uri is used.
			ObjectName[] webModuleDeployments = configService.resolve(session,"Deployment=" + appName + ":ApplicationDeployment=:WebModuleDeployment=" );
		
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
			    boolean found = false;
			    // The loop has no break, so the already-exists message prints once per matching
			    // mapping. A single match is enough to skip creation.
			    for( int i =0; i < DeploymentTargetMapping.length; i++){
	               ObjectName target = (ObjectName)configService.getAttribute(session,DeploymentTargetMapping[i], "target");
				   String servername = (String)configService.getAttribute(session,target,"name");
				   String nodename = (String)configService.getAttribute(session,target,"nodeName");
				   
	               if(servername.equals(serverName) && nodename.equals(nodeName)){
	                  found = true;
		              System.out.println("ServerTarget Mapping with name " + serverName + " already exists... exiting" );
	             }				
			   }
			   
			   if(!found){
			       // The new mapping is added to the module's targetMappings with only its target
			       // attribute set.
			       configService.createConfigData(session, webModuleDeployment, "targetMappings", "DeploymentTargetMapping", attrs);
		           System.out.println("Server target mapping with server name " + serverName + " created successfully");			   
			   }   
			}
			
			// The save runs even when a matching mapping already existed and nothing was created.
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("Server Target Mapping for application" + appName + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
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
