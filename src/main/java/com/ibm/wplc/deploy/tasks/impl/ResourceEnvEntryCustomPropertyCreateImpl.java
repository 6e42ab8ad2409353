/*
 * Creates or updates one custom property on a resource environment entry. It finds the provider by
 * providerName, then the entry by entryName under it, then the entry's first
 * J2EEResourcePropertySet. It sets name, value, description and required on every property with
 * the same name, or creates one under resourceProperties if none exists. A missing provider or
 * entry prints a message and returns without saving. The property set must already exist; if the
 * resolve returns an empty array, indexing it throws, and the catch wraps that in a
 * BuildException.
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

public class ResourceEnvEntryCustomPropertyCreateImpl extends AbstractAdminBeanImpl{	

	public void execute(ConnectionHelper con, BeanProperties beans) 
	{
		final String cellName = beans.getProperty("cell");
		final String nodeName = beans.getProperty("node");
		final String serverName = beans.getProperty("server");
		final String entryName = beans.getProperty("entryName");
		final String propertyName = beans.getProperty("name");
		final String propertyValue = beans.getProperty("value");
		final String description = beans.getProperty("description");
		final String prvName = beans.getProperty("providerName");
		// Turned into a Boolean with Boolean.valueOf below, so null or any text other than "true"
		// in any case becomes false.
		final String required = beans.getProperty("required");
		
		ObjectName serverObject = null;
		ConfigService proxy = null;
		Session session = new Session();

		try {
			proxy = con.getConfigServiceProxy();

			String scoperoot = this.getScope(cellName, nodeName, serverName);
			
			ObjectName[] serverObj = proxy.resolve(session, scoperoot);
			serverObject = serverObj[0];

			ObjectName[] servers = proxy.queryConfigObjects(session, serverObject,
					ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider"), null);

			ObjectName provider = null;
			for (int i = 0; i < servers.length; i++) {				
				// If several providers share the name, the last match is used.
				if (((String)proxy.getAttribute(session, servers[i], "name")).equals(prvName)) {
					provider = servers[i];					
				}
			}
			if (provider == null) {
					System.out.println("No Resource Environment Provider with name: " + prvName + " exists.");
					return;
			}
			
			ObjectName[] reObj= proxy.queryConfigObjects(session, provider,
					ConfigServiceHelper.createObjectName(null, "ResourceEnvEntry"), null);
			
			ObjectName entryObj=null;
			for (int i = 0; i < reObj.length; i++) {				
				// If several entries share the name, the last match is kept.
				if (((String)proxy.getAttribute(session, reObj[i], "name")).equals(entryName)) 
				{
					entryObj=reObj[i];
					System.out.println("(Resource ENV Provider) ResourceEnvEntry " + propertyName + " found");
				}
			}
			
			if(entryObj==null)
			{
				System.out.println("No Resource Environment Provider Entry with name: " 
										  + entryName + " exists.");
				return;
			}
			
			// Index 0 assumes the entry already has a property set, as the entry creation task
			// makes one.
			ObjectName propertyObj=proxy.resolve(session, entryObj, "J2EEResourcePropertySet=")[0];
			
			ObjectName[] properties = proxy.queryConfigObjects(session, propertyObj,
					ConfigServiceHelper.createObjectName(null, "J2EEResourceProperty"), null);		
			
			AttributeList attrs1 = new AttributeList();
			attrs1.add(new Attribute("name",propertyName));
			attrs1.add(new Attribute("value",propertyValue));
			attrs1.add(new Attribute("description",description));		
			attrs1.add(new Attribute("required",Boolean.valueOf(required)));
			
			int propertyExists = 0;
			// Every property with this name is overwritten with all four attributes.
			for (int i = 0; i < properties.length; i++) {				
				if (((String)proxy.getAttribute(session, properties[i], "name")).equals(propertyName)) {
					proxy.setAttributes(session, properties[i], attrs1);
					propertyExists = 1;
					System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + propertyName + " modify success.");					
				}
			}			
			if(propertyExists==0) 
			{
				// The new property is attached under resourceProperties of the entry's property
				// set.
				proxy.createConfigData(session, propertyObj, "resourceProperties", "J2EEResourceProperty", attrs1);
				System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + propertyName + " create success.");
			}
			
			// Reached only when both the provider and the entry were found. The early returns skip
			// the save, and finally discards the session either way.
			proxy.save(session, false);
		} 
		catch (Exception e) 
		{
			System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + propertyName + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} 
		finally 
		{
			try {
				if (proxy != null)
					proxy.discard(session);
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
