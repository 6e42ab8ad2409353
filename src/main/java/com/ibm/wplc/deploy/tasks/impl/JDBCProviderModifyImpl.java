/*
 * Updates the attributes of an existing JDBC provider at a resolved scope. execute turns each
 * "attribute" property group into a name/value pair and gathers every classpath value into one
 * list. It applies everything in a single setAttributes call on the first object the provider name
 * resolves to. The session is then saved, reload is called, and the finally block discards the
 * session; errors become an Ant BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class JDBCProviderModifyImpl extends AbstractAdminBeanImpl {
    public void execute(ConnectionHelper helper, BeanProperties props) {
 		String cell      = props.getProperty("cell");
 		String node      = props.getProperty("node");
 		String server    = props.getProperty("server");
 		String jdbcProviderName  = props.getProperty("jdbcprovidername");
 		String forceScope = props.getProperty("forceScope");
		
		Session session = new Session();
 		ConfigService configService = null;
 		try {
 			String scope = getScope(cell, node, server, helper, forceScope);
			
			configService = helper.getConfigServiceProxy();
			String jdbcProviderScope = scope + ":JDBCProvider=" + jdbcProviderName;
			
			// classpath entries are collected into a list and set as a single attribute
			ArrayList<String> classpathList = new ArrayList<String>();
			// Set by any classpath group, so the list attribute is added only when at least one
			// classpath value was given.
			boolean needtoSetClasspath = false;
			// Resolve
			ObjectName secObjs[] = configService.resolve(session, jdbcProviderScope);
			// A missing provider is only reported; the save and reload below still run.
			if (secObjs.length == 0) {
 		        System.out.println( "JDBCProvider " + jdbcProviderName + " does not exist.");
			} else {
	 			ObjectName cellConfigObj = secObjs[0];
	  		    
	  			AttributeList attrs = new AttributeList();
	  			// count tracks how many of the name and value keys the current group has yielded;
	  			// at 2 the key loop stops early, and it is reset to 0 after each group.
	  			int count = 0;
	  			// Resolve and Set attributes with the given properties.
	  			BeanProperties.PropertyIterator i = props.getPropertyIterator("attribute");
	  			while(i.hasMoreElements()){
	  				String name = "";
	  				String val = "";
					BeanProperties.KeyIterator keys = i.getKeyIterator();
					while(keys.hasMoreElements()) {
						String key = keys.getKey();
						if (key.equals("name")) {
							name = keys.getValue();
							count++;
						} else if (key.equals("value")) {
							val = keys.getValue();
							count++;
						}
						if (count == 2) {
							break;
						}
						keys.next();
					}
					// The classpath value is split on commas and appended to one shared list, so
					// groups "a.jar,b.jar" and "c.jar" give [a.jar, b.jar, c.jar]; StringTokenizer
					// skips empty pieces between consecutive commas.
					if (name.equals("classpath")) {
						StringTokenizer st = new StringTokenizer(val, ",");
						while (st.hasMoreTokens()) {
							classpathList.add(st.nextToken());
						}
						needtoSetClasspath = true;
					} else {
					   // Any other name is passed on with its value as a plain string.
					   attrs.add(new Attribute(name, val)); 
					   System.out.println("adding new attribute: "+name+" with value: "+val);
					}
					count=0;
					i.next();
	  			}
	  			if (needtoSetClasspath) {
					  attrs.add(new Attribute("classpath", classpathList));
				  }
	  			// One call writes every collected attribute, including the classpath list added
	  			// just above.
	  			configService.setAttributes(session, cellConfigObj, attrs);
			  	System.out.println("All Attributes have been processed successfully"); 

 			} 

 			// Save
 			System.out.println("saving session...");
 			configService.save(session, false);
 			System.out.println("save completed");
 			
 			reload(helper, true);
 			
 		} catch (Exception e) {
            System.out.println("JDBCProvider " + jdbcProviderName + " create fail.");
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
