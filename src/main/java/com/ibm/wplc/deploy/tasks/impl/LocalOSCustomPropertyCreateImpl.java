/*
 * Creates or updates a custom property on the local OS user registry under the scope from the
 * cell, node and server properties. The scope is extended with the Security and
 * LocalOSUserRegistry segments, and the Property children of the first resolved object are
 * searched by name. Each match has its name, value and description overwritten. When nothing
 * matches, a new Property is added to the registry's "properties" list; the session is then saved,
 * and it is discarded in the finally block.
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

public class LocalOSCustomPropertyCreateImpl extends AbstractAdminBeanImpl {
	
	public void execute (ConnectionHelper proxy, BeanProperties prop) {
		
		String cell = prop.getProperty("cell");
		String node = prop.getProperty("node");
		String server = prop.getProperty("server");		
		String propertyName = prop.getProperty("name");
		String propertyValue = prop.getProperty("value");
		String propertyDesc = prop.getProperty("description");
	
		Object obj = null;
		Session session = new Session();
		ConfigService configsvc = null;

		try {
			
			// Appending the Security and LocalOSUserRegistry segments makes resolve return the
			// registry object rather than the server scope itself.
			String scope = this.getScope(cell, node, server) + ":Security=:" + "LocalOSUserRegistry" + "=";
			
			configsvc = proxy.getConfigServiceProxy();		
			ObjectName[] dataSourceID = configsvc.resolve(session, scope);
			ObjectName jdbcProviderName = dataSourceID[0];
			
			ObjectName[] objArr = configsvc.queryConfigObjects(session, jdbcProviderName, ConfigServiceHelper.createObjectName(null, "Property"), null);				
			
			// The same three-attribute list serves both the update path and the create path, so a
			// created property gets exactly these name, value and description values.
			AttributeList attrList = new AttributeList();
			Attribute attr = null;
			
			attr = new Attribute("name",propertyName);
			attrList.add(attr);			
			attr = new Attribute("value",propertyValue);
			attrList.add(attr);	
			attr = new Attribute("description",propertyDesc);
			attrList.add(attr);	
			
			boolean modified = false;

			for(int j=0;j<objArr.length;j++)
			{
				// Every Property with a matching name is updated, and modified stays true once any
				// match is seen, which suppresses the create step.
				if(((String)configsvc.getAttribute(session, objArr[j], "name")).equals(propertyName)) {
					configsvc.setAttributes(session, objArr[j], attrList);
					modified = true;
					System.out.println("Custom Local OS property " + propertyName + " modify success.");
				} 
			}	
			
			//Create new	

			if(modified == false) {
				configsvc.createConfigData(session, jdbcProviderName, "properties", "Property", attrList);
				System.out.println("Custom Local OS property " + propertyName + " create success.");
			}

			configsvc.save(session, false);

		} catch (Exception e) {
			System.out.println("Custom Local OS property " + propertyName + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// Always releases the session; the discard is skipped when configsvc is null
				// because the proxy lookup threw.
				if (configsvc != null)
					configsvc.discard(session);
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
