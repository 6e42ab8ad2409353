/*
 * Creates or updates a shared library at the scope given by the cell, node and server properties,
 * then saves the change in one config session. Nested "attribute" elements become config
 * attributes, except one named "classpath", whose comma-separated value is split into a list of
 * entries. Libraries whose name attribute equals the "name" property are updated in place, with
 * the new classpath entries appended to their existing list. When none matches, a new Library is
 * created under the resolved scope object. Any failure is printed and rethrown as a
 * BuildException, and the session is discarded at the end either way.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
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

public class LibraryCreateImpl extends AbstractAdminBeanImpl {
	
	public void execute (ConnectionHelper proxy, BeanProperties prop) {
		
		String cell = prop.getProperty("cell");
		String node = prop.getProperty("node");
		String server = prop.getProperty("server");		
		String libName = prop.getProperty("name");
		
		Object obj = null;
		Session session = new Session();
		ConfigService configsvc = null;

		try {
			
			String scope = this.getScope(cell, node, server);
			
			configsvc = proxy.getConfigServiceProxy();		
			// The first object the scope resolves to is the parent that is searched and written;
			// if nothing resolves, indexing [0] throws and the failure surfaces as a
			// BuildException.
			ObjectName[] dataSourceID = configsvc.resolve(session, scope);
			ObjectName jdbcProviderName = dataSourceID[0];
			
			ObjectName[] objArr = configsvc.queryConfigObjects(session, jdbcProviderName, ConfigServiceHelper.createObjectName(null, "Library"), null);			

			AttributeList attrList = new AttributeList();
			
			Attribute objAttr = new Attribute("name", libName);
			attrList.add(objAttr);			
			
			// classpath entries collected from all "classpath" attributes
			ArrayList cpList = new ArrayList();
			boolean addCP = false;
			
			int count=0;

			BeanProperties.PropertyIterator i = prop.getPropertyIterator("attribute");
			
			while(i.hasMoreElements()){
		
				String propName = "";
				String propValue = "";
				// The inner loop stops as soon as both a "name" and a "value" key have been read,
				// and it skips any other key; count is reset after each attribute so the next one
				// starts from zero.
				BeanProperties.KeyIterator k = i.getKeyIterator();
				
				while(k.hasMoreElements()) {
					
					if(k.getKey().equals("name")) {
						propName = k.getValue();
						count++;
					} else if (k.getKey().equals("value")) {
						propValue = k.getValue();
						count++;
					}
					if(count == 2) break;
					k.next();					
				}	
				
				if(propName.equals("classpath")) {
					// StringTokenizer drops empty tokens, so "a.jar,,b.jar" yields two entries,
					// a.jar and b.jar.
					StringTokenizer st = new StringTokenizer(propValue,",");
					while(st.hasMoreTokens()) {
						cpList.add(st.nextToken());
					}
					addCP = true;
				} else {					
					Attribute attr = new Attribute(propName,propValue);
				
					attrList.add(attr);
				}
				count=0;
				i.next();
			}
			
			boolean modified = false;

			for(int j=0;j<objArr.length;j++)
			{
				if(((String)configsvc.getAttribute(session, objArr[j], "name")).equals(libName)) {
					
					if (addCP) {
						// New entries are appended after the library's current classPath without
						// checking for ones already there, so the list written back holds the old
						// entries followed by the new ones.
						ArrayList cpList2 = (ArrayList)configsvc.getAttribute(session, objArr[j], "classPath");
						
						for(int k=0;k<cpList.size();k++) {
						
							cpList2.add((String)cpList.get(k));
						}
						
						System.out.println("total classpaths: " + cpList2);
						
						Attribute hohoAttr = new Attribute("classPath",cpList2);
				
						attrList.add(hohoAttr);
					}
					configsvc.setAttributes(session, objArr[j], attrList);
					modified = true;
					System.out.println("Library " + libName + " modify success.");
				} 
			}	
			
			//Create new	
			
			if(modified == false) {
			
				// With no existing library, the collected entries become the whole classPath of
				// the new Library, which is created as a child of the resolved scope object.
				if (addCP) {
					System.out.println("total classpaths: " + cpList);
					
					Attribute hohoAttr = new Attribute("classPath",cpList);
			
					attrList.add(hohoAttr);
				}
				configsvc.createConfigData(session, jdbcProviderName, "Library", "Library", attrList);
				System.out.println("Library " + libName + " create success.");
			}

			configsvc.save(session, false);

		} catch (Exception e) {
			System.out.println("Library " + libName + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// Runs even after a failure, dropping unsaved changes; the discard is skipped when
				// configsvc is null because the proxy lookup threw.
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
