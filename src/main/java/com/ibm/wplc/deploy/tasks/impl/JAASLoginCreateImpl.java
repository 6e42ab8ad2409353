package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * Ensures a JAAS login entry exists, ensures a login module under it (direct or wrapped in the
 * proxy), and ensures the given option properties exist. Every step adds what is missing and
 * leaves existing items unchanged.
 */
public class JAASLoginCreateImpl extends BaseSecurityModify {

	private final String LOGIN_MODULE_PROXY_CLASS = 
    "com.ibm.ws.security.common.auth.module.proxy.WSLoginModuleProxy";
    
    @Override
    public void execute(ConnectionHelper helper, BeanProperties props) {
		Session session = new Session();
		ConfigService configService = null;
		try {
			String alias = props.getProperty("alias");
			String moduleClassName = props.getProperty("moduleClassName");
			String cell = props.getProperty("cell");
			String useProxyFlag = props.getProperty("useProxy");
			configService = helper.getConfigServiceProxy();
			String securityConfigName = "Cell=" + cell + ":Security=:JAASConfiguration";
			// Takes the first match and assumes one exists; an empty result throws
			// ArrayIndexOutOfBoundsException, which is reported as a failed create.
			ObjectName securityName = configService.resolve(session, securityConfigName)[0];
			ObjectName entry = findEntry(configService, session, securityName, "alias", alias, "JAASConfigurationEntry");
			if (null == entry){
				AttributeList attrs = new AttributeList();
				attrs.add( new Attribute("alias", alias) );
				entry = configService.createConfigData(session, securityName, "entries", "JAASConfigurationEntry", attrs);
				System.out.println("JAASConfigurationEntry " + alias + " createed successfully.");
			} else {
				System.out.println("JAASConfigurationEntry " + alias + " already exists.");
			}
			
			// With no module class given, only the entry is ensured and any "attribute" properties
			// are ignored.
			if (null != moduleClassName && moduleClassName.length() > 0) {
				ObjectName loginModule = null;
				AttributeList attrs = new AttributeList();
				
				if ( (null != useProxyFlag) && (useProxyFlag.equalsIgnoreCase("true")) ) {
					// The module is wrapped with a proxy, which means we need to find
					// a JAASLoginModule with the proxy class name as its module cls name. From there we can search
					// its properties for the one with "delegate" as the name, and then see if the specified
					// moduleClassName is the value of this "delegate" property. If it doesn't exist then
					// we must create a new JAASLoginModule with the proxy class name as moduleClassName, and then
					// add the property with name="delegate" and value="moduleClassName"
					ObjectName proxyModule = findProxyEntry(configService, session, entry, moduleClassName );
 					if (null == proxyModule) {
						attrs.add( new Attribute("moduleClassName", LOGIN_MODULE_PROXY_CLASS) );
						loginModule = configService.createConfigData(session, entry, "loginModules", "JAASLoginModule", attrs);
						// Trick to auto-reuse the attributes
						attrs.remove(0);
						attrs.add( new Attribute("name", "delegate") );
						attrs.add( new Attribute("value", moduleClassName) );
						configService.createConfigData(session, loginModule, "options", "Property", attrs);
						System.out.println("JAASLoginModule (proxy) " + moduleClassName + " created successfully.");
					} else {
						System.out.println("JAASLoginModule (proxy) " + moduleClassName + " already exists.");
						loginModule = proxyModule; // so that we can add any attributes
					}
				} else {
					// if not wrapped with proxy then we need to just go look for the JAASLoginModule with the moduleClassName.
					loginModule = findEntry(configService, session, entry, "moduleClassName", moduleClassName, "JAASLoginModule");
					if (null == loginModule){
						attrs.add( new Attribute("moduleClassName", moduleClassName) );
						loginModule = configService.createConfigData(session, entry, "loginModules", "JAASLoginModule", attrs);
						System.out.println("JAASLoginModule " + moduleClassName + " created successfully.");
					} else {
						System.out.println("JAASLoginModule " + moduleClassName + " already exists.");
					}
				}
				
				// Each "attribute" group adds one Property option to the module. An option whose
				// name already exists keeps its old value and is never updated.
				BeanProperties.PropertyIterator it = props.getPropertyIterator("attribute");
				while (it.hasMoreElements()) {
					String name = "";
					String value = "";
					// count is reset for each group, so key scanning stops once both "name" and
					// "value" have been read.
					int count = 0;
					BeanProperties.KeyIterator keys = it.getKeyIterator();
					while (keys.hasMoreElements()) {
						String key = keys.getKey();
						if (key.equals("name")) {
							name = keys.getValue();
							count++;
						} else if (key.equals("value")) {
							value = keys.getValue();
							count++;
						}
						if (count == 2) {
							break;
						}
						keys.next();
					}
					// Clears whatever the module creation left in the list before it is reused for
					// the property.
					attrs.clear();
					// Groups without a name are skipped.
					if (name.length() > 0) {
						ObjectName attr = findEntry(configService, session, loginModule, "name", name, "Property");
						if (null == attr) {
							attrs.add( new Attribute("name", name) );
							attrs.add( new Attribute("value", value) );
							configService.createConfigData(session, loginModule, "options", "Property", attrs);
							System.out.println("JAASLoginModule property " + name + " created successfully.");
						} else {
							System.out.println("JAASLoginModule property " + name + " already exists.");
						}
					}
					it.next();
				}
			}
			configService.save(session, false);
		} catch (Exception e){
			System.out.println("Create JAAS entry failed.");
			e.printStackTrace();
			throw new BuildException("Create JAAS entry failed.", e);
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
    
	/**
	 * Returns the first child of entryType under parent whose attribute key equals value, or null
	 * when none does. Comparison is exact; a null value throws NullPointerException.
	 */
	private ObjectName findEntry(ConfigService configService,
							     Session session,
							     ObjectName parent, 
							     String key, 
							     String value, 
							     String entryType) throws ConnectorException, ConfigServiceException {
		boolean found = false;
		ObjectName foundObj = null;
		ObjectName entries[] = null;
		entries = configService.resolve(session, parent, entryType);
			for (int i=0; i<entries.length; i++){
				foundObj = entries[i];
				String tempKey = (String)configService.getAttribute(session, foundObj, key);
				if (value.equals(tempKey)) {
					found = true;
					break;
				}
			}
		
		if (!found) {
			// set foundObj to NULL if not found
			foundObj = null;
		}
		 
		return foundObj;

	}
	
	/*
	 * Looks for a JAASLoginModule entry with the proxy class (WSLoginModuleProxy)
	 * as its moduleClassName whose options contain a "delegate" property
	 * with the passed in moduleClassName as value. Returns null if there is none.
	 */
	
	private ObjectName findProxyEntry(ConfigService configService,
		      Session session,
		      ObjectName parent, 
		      String delegateClassName
		      ) throws ConnectorException, ConfigServiceException {

		ObjectName returnModule = null;
		ObjectName entries[] = null;
		entries = configService.resolve(session, parent, "JAASLoginModule");
		String value = null;
		ObjectName propertyObjectName = null;
		String propertyName = null;
		String propertyValue = null;
		
			for (int i=0; i<entries.length; i++){
				ObjectName module = entries[i];
				value = (String)configService.getAttribute(session, module, "moduleClassName");
				if (LOGIN_MODULE_PROXY_CLASS.equals(value)) {
					// then lookup the properties and find value for the delegate parm
					ObjectName[] properties = configService.resolve(session, module, "Property");
					for (int j=0; j<properties.length; j++) {
						propertyObjectName = properties[j];
						propertyName = (String)configService.getAttribute(session, propertyObjectName, "name");
						propertyValue = (String)configService.getAttribute(session, propertyObjectName, "value");
						// The property name match ignores case, but the delegate class match is
						// exact. If several proxies match, the last one wins because the break
						// only leaves the inner loop.
						if (("delegate".equalsIgnoreCase(propertyName)) && (delegateClassName.equals(propertyValue))) {
							returnModule = module;
							break;
						}
					}
				}
			}
	return returnModule;
	}
}
