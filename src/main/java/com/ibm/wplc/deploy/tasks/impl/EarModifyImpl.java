/*
 * Updates the configuration of an installed application. It covers starting weight, WAR class
 * loader policy and class loader mode, and optionally the session manager, cookie, tuning
 * parameter, web module deployment and deployment target mapping settings. It resolves the
 * Deployment by application name and follows deployedObject to the ApplicationDeployment. Within
 * one config session it creates any missing child objects before setting attributes on them, and
 * the inherited doWorkParmsOnly turns nested property groups into attribute lists. The session is
 * saved after most steps and discarded in finally, and failures become BuildExceptions.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties.PropertyIterator;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class EarModifyImpl extends AbstractAdminBeanImpl{

	public void execute(ConnectionHelper helper, BeanProperties props) {
		// Get parameters
		String appName = props.getProperty("appname");
		String startingWeight = props.getProperty("startingweight");
		String warClassLoaderPolicy = props.getProperty("warClassLoaderPolicy");
		String classloaderMode = props.getProperty("classloadermode");
		String serversForWebModules=props.getProperty("deployTargetMapConfig");

		Session session = new Session();
		ConfigService configService = null;

		try {
			
			configService = helper.getConfigServiceProxy();
			String query="Deployment=" + appName;
			// An unknown application name only prints a message and returns without an error. The
			// finally block still discards the session.
			if (configService.resolve(session, query).length<=0) {
				System.out
				.println("Application does not exit in WAS, program exiting...");
				return;	
			}
			
			// The same query is resolved again and the first match is used as the Deployment.
			ObjectName rootId = configService.resolve(session,"Deployment=" + appName)[0];
			System.out.println("rootID is: " + rootId);
			// deployedObject links the Deployment to its ApplicationDeployment, and that object
			// receives the attribute changes below.
			AttributeList rootAttrs = configService.getAttributes(session,rootId, new String[] { "deployedObject" }, false);
			ObjectName appDeplID = (ObjectName) ConfigServiceHelper.getAttributeValue(rootAttrs, "deployedObject");
			System.out.println("appDeplID: " + appDeplID);
			
			AttributeList appAttrs = new AttributeList();
			
			// Each of the three settings is applied only when it is non-empty. startingweight must
			// parse as an integer, so a value such as abc throws NumberFormatException and ends as
			// a BuildException.
			if(startingWeight!=null && !startingWeight.equals("")){
				Integer intStartWeight=new Integer(startingWeight);
				appAttrs.add(new Attribute("startingWeight", intStartWeight));
			}
			if(warClassLoaderPolicy!=null && !warClassLoaderPolicy.equals("")){
				appAttrs.add(new Attribute("warClassLoaderPolicy", warClassLoaderPolicy));	
			}
			if(classloaderMode!=null && !classloaderMode.equals("")){
				// The current classloader attribute list is read and only its mode entry is
				// changed, so the other classloader values are written back unchanged.
				AttributeList modeAttrs = (AttributeList) configService.getAttribute(session, appDeplID, "classloader");
				ConfigServiceHelper.setAttributeValue(modeAttrs, "mode", classloaderMode);
				appAttrs.add(new Attribute("classloader", modeAttrs));	
			}
			
			// When none of the three settings was given, an empty attribute list is passed.
			configService.setAttributes(session, appDeplID, appAttrs);
			
			configService.save(session, false);
			
			
			//______________________________update session manager__________________________________
			PropertyIterator sMUpProps = props.getPropertyIterator("sessionmanager");
			// This block runs only when sessionmanager is an iterative property group with at
			// least one element.
			if(props.isIterative("sessionmanager") && sMUpProps.hasMoreElements()){
				
				ObjectName smObj[] = configService.resolve(
						session,
						"Deployment=" + appName + ":ApplicationDeployment=:"
								+ "ApplicationConfig=:SessionManager=");
				
				ObjectName realSMObj =null;
				// When the application has no SessionManager, one is created as sessionManagement
				// under its ApplicationConfig. createAppConfigs creates that ApplicationConfig
				// first if it is missing.
				if(smObj.length<=0){
					ObjectName parent = createAppConfigs(appName, configService, session);
					realSMObj = configService.createConfigData(session, parent,
							"sessionManagement",
							"SessionManager", new AttributeList());
					configService.save(session, false);
				}else{
					realSMObj=smObj[0];
				}
				// The attribute list comes from the sessionmanager property group, applied to the
				// resolved or newly created object.
				AttributeList attrList=super.doWorkParmsOnly(
						configService, session, realSMObj, props, "sessionmanager");
				configService.setAttributes(session, realSMObj,attrList);
				configService.save(session, false);
			}

			//______________________________update cookie__________________________________
			PropertyIterator cookieUpProps = props.getPropertyIterator("cookie");
			if(props.isIterative("cookie") && cookieUpProps.hasMoreElements()){
				// The Cookie is looked up before any SessionManager is created here. A new Cookie
				// is therefore created whenever the SessionManager was missing.
				ObjectName cookieObjList[] = configService.resolve(
						session,
						"Deployment=" + appName + ":ApplicationDeployment=:"
								+ "ApplicationConfig=:SessionManager=:Cookie=");
				ObjectName realCookieObj= null;
				// With no SessionManager yet, an empty one is created as in the sessionmanager block.
				ObjectName smObj[] = configService.resolve(
						session,
						"Deployment=" + appName + ":ApplicationDeployment=:"
								+ "ApplicationConfig=:SessionManager=");
				ObjectName parent = smObj.length > 0 ? smObj[0] : configService.createConfigData(session,
						createAppConfigs(appName, configService, session), "sessionManagement", "SessionManager", new AttributeList());
				// A missing Cookie is created as defaultCookieSettings of the SessionManager.
				// Otherwise the first existing one is updated.
				if(cookieObjList.length<=0){
					realCookieObj = configService.createConfigData(session, parent,
							"defaultCookieSettings",
							"Cookie", new AttributeList());
					configService.save(session, false);
				}else{
					realCookieObj=cookieObjList[0];
				}
				
				AttributeList attrList=super.doWorkParmsOnly(
						configService, session, realCookieObj, props, "cookie");
				configService.setAttributes(session, realCookieObj,attrList);
				configService.save(session, false);
			}
			
			//______________________________update tuning params__________________________________
			PropertyIterator tuningParamsUpProps = props.getPropertyIterator("tuningparams");
			if(props.isIterative("tuningparams") && tuningParamsUpProps.hasMoreElements()){
				// The tuning parameters object is resolved, and created as tuningParams under the
				// SessionManager when absent, in the same way as the cookie.
				ObjectName cookieObjList[] = configService.resolve(
						session,
						"Deployment=" + appName + ":ApplicationDeployment=:"
								+ "ApplicationConfig=:SessionManager=:TuningParams=");

				ObjectName realCookieObj= null;
				ObjectName smObj[] = configService.resolve(
						session,
						"Deployment=" + appName + ":ApplicationDeployment=:"
								+ "ApplicationConfig=:SessionManager=");
				ObjectName parent = smObj.length > 0 ? smObj[0] : configService.createConfigData(session,
						createAppConfigs(appName, configService, session), "sessionManagement", "SessionManager", new AttributeList());
				if(cookieObjList.length<=0){
					realCookieObj = configService.createConfigData(session, parent,
							"tuningParams", "TuningParams",
							new AttributeList());
					configService.save(session, false);
				}else{
					realCookieObj=cookieObjList[0];
				}


				AttributeList attrList=super.doWorkParmsOnly(
						configService, session, realCookieObj, props, "tuningparams");
				configService.setAttributes(session, realCookieObj,attrList);
				configService.save(session, false);

				// After the tuning parameters are set, an empty InvalidationSchedule is created
				// under them if none exists. An existing one is left untouched.
				ObjectName invaSchedulerObjList[] = configService.resolve(
						session,
						"Deployment=" + appName + ":ApplicationDeployment=:"
								+ "ApplicationConfig=:SessionManager=:TuningParams=:InvalidationSchedule=");
				if(invaSchedulerObjList.length<=0){
					configService.createConfigData(session, realCookieObj,
							"invalidationSchedule",
							"InvalidationSchedule", new AttributeList());
					configService.save(session, false);
				}
			}
			//______________________________deployment target mappings__________________________________
			if(serversForWebModules.equalsIgnoreCase("true")){
				ObjectName targetMappingsObj=configService.resolve(
						session,"Deployment=" + appName + ":ApplicationDeployment=:DeploymentTargetMapping")[0];
				AttributeList targetMappingAttrs = new AttributeList();
				ObjectName targetMappingsConfigsObj =createAppConfigs(appName, configService, session);
				targetMappingAttrs.add(new Attribute("config", targetMappingsConfigsObj));	
				// This change has no save of its own; the final save below commits it.
				configService.setAttributes(session, targetMappingsObj, targetMappingAttrs);
			}
			
			
			
			//______________________________web deployment__________________________________
			PropertyIterator webDep = props.getPropertyIterator("webmoduledeployment");
			if(props.isIterative("webmoduledeployment") && webDep.hasMoreElements()){
				ObjectName smObj[] = configService.resolve(
						session,
						"Deployment=" + appName + ":ApplicationDeployment=:"
								+ "WebModuleDeployment=");
				
				ObjectName realSMObj =null;
				// A missing WebModuleDeployment is created in the modules list of the
				// ApplicationDeployment. Otherwise the first one found is updated, so with several
				// web modules only that one gets these settings.
				if(smObj.length<=0){
					ObjectName parent = appDeplID;
					realSMObj = configService.createConfigData(session, parent,
							"modules",
							"WebModuleDeployment", new AttributeList());
					configService.save(session, false);
				}else{
					realSMObj=smObj[0];
				}
				AttributeList attrList=super.doWorkParmsOnly(
						configService, session, realSMObj, props, "webmoduledeployment");
				configService.setAttributes(session, realSMObj,attrList);
				configService.save(session, false);
			}
			
			
			// This final save also commits the target mapping change made above.
			configService.save(session, false);
			
			
			
			
		}catch (Exception e){
			e.printStackTrace();
			throw new BuildException (e);
		}finally {
			try {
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

}
	
	/**
	 * Returns the first ApplicationConfig under the application's ApplicationDeployment. When
	 * there is none, it creates and saves an empty one under configs. The ApplicationDeployment
	 * must resolve, or index 0 throws.
	 */
	private ObjectName createAppConfigs(String app, ConfigService cs, Session session) throws ConfigServiceException, ConnectorException{
		ObjectName myobj=null;
		ObjectName parent =cs.resolve(session,"Deployment=" + app + ":ApplicationDeployment=")[0];
		ObjectName appconfigs[] = cs.resolve(
				session,
				"Deployment=" + app + ":ApplicationDeployment=:"
						+ "ApplicationConfig");
		
		if(appconfigs.length<=0){
			myobj = cs.createConfigData(session, parent,
					"configs",
					"ApplicationConfig", new AttributeList());
			cs.save(session, false);
		}else{
			myobj=appconfigs[0];
		}
		return myobj;

	}

}
