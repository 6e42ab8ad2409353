/*
 * Creates or updates a resource environment entry under a named resource environment provider and
 * binds it to an existing referenceable. execute resolves the scope from cell, node and server and
 * finds the provider by name. It requires a referenceable under that provider whose factory class
 * and class both match the task properties. It then either overwrites every entry with the same
 * name or creates a new one with an empty property set, and saves. A missing provider only prints
 * a message and returns without saving. A missing referenceable or any config failure becomes a
 * BuildException, and the session is discarded on every path.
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

public class ResourceEnvEntryCreateImpl extends AbstractAdminBeanImpl{	

	public void execute(ConnectionHelper con, BeanProperties beans) 
	{
		final String cellName = beans.getProperty("cell");
		final String nodeName = beans.getProperty("node");
		final String serverName = beans.getProperty("server");
		final String prvName = beans.getProperty("providerName");
		final String entryName = beans.getProperty("name");
		final String jndiName = beans.getProperty("jndiName");
		final String description = beans.getProperty("description");
		// The property key catagory supplies the value written to the category attribute below.
		final String category = beans.getProperty("catagory");
		final String factoryClass = beans.getProperty("referenceable.FactoryClass");
		final String classname = beans.getProperty("referenceable.Class");
		
		ObjectName serverObject = null;
		ConfigService proxy = null;
		Session session = new Session();

		try {
			proxy = con.getConfigServiceProxy();

			String scoperoot = this.getScope(cellName, nodeName, serverName);
			
			ObjectName[] serverObj = proxy.resolve(session, scoperoot);
			// Only the first object resolved for the scope is searched for providers.
			serverObject = serverObj[0];

			ObjectName[] servers = proxy.queryConfigObjects(session, serverObject,
					ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider"), null);

			ObjectName provider = null;
			// If several providers share the name, the last one in the result is used.
			for (int i = 0; i < servers.length; i++) {				
				if (((String)proxy.getAttribute(session, servers[i], "name")).equals(prvName)) {
					provider = servers[i];
				}
			}
			if (provider == null) {
					System.out.println("No Resource Environment Provider with name: " + prvName + " exists.");
					return;
			}
			
			int refExists = 0;
			// Referenceables are resolved under the chosen provider. A match needs both
			// factoryClassname and classname to be equal, and the last match is kept.
			ObjectName[] refObjs=proxy.resolve(session, provider, "Referenceable=");
			ObjectName refObj=null;
			if(refObjs.length>0)
			{
				for (int f=0;f<refObjs.length;f++)
				{
					String factoryS =(String) proxy.getAttribute(session, refObjs[f], "factoryClassname");
					String classnameS =(String) proxy.getAttribute(session, refObjs[f], "classname");
					if(factoryS.equals(factoryClass) && classnameS.equals(classname))
					{
						refObj = refObjs[f];
						refExists = 1;
						System.out.println("Referenceable found... proceeding");
					}
				}
				// Both the no-match case and the empty case throw, so no entry is written without
				// a referenceable.
				if(refExists==0)
				{
					throw new Exception("Referenceable " + factoryClass + " does not exists.");
				}
			}
			else
			{
				throw new Exception("Referenceable " + factoryClass + " does not exists.");
			}
			
			
			ObjectName[] entries = proxy.queryConfigObjects(session, provider,
					ConfigServiceHelper.createObjectName(null, "ResourceEnvEntry"), null);				
			
			AttributeList attrs1 = new AttributeList();
			attrs1.add(new Attribute("name",entryName));
			attrs1.add(new Attribute("jndiName",jndiName));
			attrs1.add(new Attribute("description",description));
			attrs1.add(new Attribute("category",category));
			// The link to the referenceable is stored as the ObjectName of the matched config
			// object.
			attrs1.add(new Attribute("referenceable",refObj));
			
			int entryExists = 0;
			// Every existing entry with this name receives the full attribute list, including
			// jndiName and referenceable.
			for (int i = 0; i < entries.length; i++) {				
				if (((String)proxy.getAttribute(session, entries[i], "name")).equals(entryName)) {
					proxy.setAttributes(session, entries[i], attrs1);
					entryExists = 1;
					System.out.println("(Resource ENV Provider) ResourceEnvEntry " + entryName + " modify success.");					
				}
			}			
			if(entryExists==0) 
			{
				// A new entry also gets an empty J2EEResourcePropertySet under propertySet. The
				// custom property task resolves this set at index 0.
				ObjectName newResourceEnvEntry = proxy.createConfigData(session, provider, "ResourceEnvEntry", "ResourceEnvEntry", attrs1);
				proxy.createConfigData(session, newResourceEnvEntry, "propertySet", "J2EEResourcePropertySet", new AttributeList());
				System.out.println("(Resource ENV Provider) ResourceEnvEntry " + entryName + " create success.");
			}
			
			// This is the only save. The discard in finally then releases the session.
			proxy.save(session, false);
		} 
		catch (Exception e) 
		{
			// Any failure, including a missing referenceable, prints this message and is rethrown
			// as a BuildException.
			System.out.println("(Resource ENV Provider) ResourceEnvEntry " + entryName + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} 
		finally 
		{
			try {
				if (proxy != null) {
					proxy.discard(session);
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
