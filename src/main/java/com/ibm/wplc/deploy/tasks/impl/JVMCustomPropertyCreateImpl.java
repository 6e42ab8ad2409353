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
 * Sets a system property on the JVM of a server's Java process definition, appending a value to an
 * existing property instead of creating a duplicate.
 */
public class JVMCustomPropertyCreateImpl extends AbstractAdminBeanImpl {

	/**
	 * Creates the JVM custom property, or updates an existing property with
	 * the same name.
	 */
	public void execute(ConnectionHelper conHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String propName = props.getProperty("name");
		String propValue = props.getProperty("value");
		String propDesc = props.getProperty("description");
		String zosProcessDefinitionType = props.getProperty("zosProcessDefType");
		String pathSeparator = props.getProperty("pathseparator");
		// workspace session for this unit of work
		Session session = new Session();
		// configService to be initialized in try block
		ConfigService ccs = null;

		try {
			String scope = getScope(cell, node, server);

			// get a configservice
			ccs = conHelper.getConfigServiceProxy();
			ObjectName[] javaProcDefs = null;
			ObjectName pattern = null;
			// Outside z/OS there is one JavaProcessDef per server. On z/OS the definition is
			// chosen by zosProcessDefType, and a null result ends the task without saving.
			if (!isZos()) {
				javaProcDefs = ccs.resolve(session, getScope(cell, node, server)
						+ ":JavaProcessDef=");
				// verify that there is a java process definition available
				if (javaProcDefs.length <= 0) {
					System.out.println("No Java Process Definition defined");
					return;
				}
				pattern = javaProcDefs[0];

			} else {
				pattern = getZosJavaProcessDefId(ccs, session, scope,
						zosProcessDefinitionType);
				if (pattern == null) {
					System.out.println("No Java Process Definition defined");
					return;
				}
			}

			// Query based on pattern.
			javaProcDefs = ccs.queryConfigObjects(session, pattern,
					ConfigServiceHelper.createObjectName(null,
							"JavaVirtualMachine"), null);

			// verify that there is a JvmEntry
			if (javaProcDefs.length <= 0) {
				System.out
						.println("No Java Virtual Machine defined at this scope");
				return;
			}

			// Only the first JavaVirtualMachine under the process definition is changed.
			ObjectName jvmParent = javaProcDefs[0];

			// find out what Property objects exist
			ObjectName propPattern = ConfigServiceHelper.createObjectName(null,
					"Property");
			ObjectName[] properties = ccs.queryConfigObjects(session,
					jvmParent, propPattern, null);

			// create a AttributeList for the property attributes
			AttributeList attrlist = new AttributeList();
			// Add the name, description and required attributes
			attrlist.add(new Attribute("name", propName));
			attrlist.add(new Attribute("description", propDesc));
			// New and updated properties are always marked as not required.
			attrlist.add(new Attribute("required", Boolean.valueOf("false")));

			
			// do not create a double value if the property already exists
			// check to see that the property value already exists
			boolean found = false;
			for (int j = 0; j < properties.length; j++) {
				String name = (String) ccs.getAttribute(session, properties[j],
						"name");

				if (name.equals(propName)) {
					attrlist.add(new Attribute("value", ccs.getAttribute(session, properties[j], "value")));
					for (int i = 0; i < attrlist.size(); i++ )
					{
						String sCurrVal = (String) ccs.getAttribute(session, properties[j], "value");
						if (((Attribute) attrlist.get(i)).getName().equals("value")) 
						{
							// Only a whole entry between separators counts as already present, so
							// for example "a" does not count as present in "abc".
							if ( (pathSeparator + sCurrVal + pathSeparator).indexOf(pathSeparator + propValue + pathSeparator) < 0 ) 
							{
								// A separator goes in only between values. With an empty current
								// value "" and value "x" the result is "x", not ":x" (taking ":"
								// as the separator).
								if (!sCurrVal.equals("")) sCurrVal+= pathSeparator;
								attrlist.set(i, new Attribute("value", sCurrVal + propValue));
							}

						}
					}
					
					ccs.setAttributes(session, properties[j], attrlist);
					found = true;
					System.out.println("JVM Custom Property " + propName
							+ " modify success.");

				}
			}
			// Each existing property with a matching name is updated, so duplicate names are all
			// changed; a new property is created only when none matched.
			if ( !found )
			{
				attrlist.add(new Attribute("value", propValue));
				// create the property object in the parent scope
				ccs.createConfigData(session, jvmParent, "systemProperties",
						"Property", attrlist);
				System.out.println("JVM Custom Property " + propName
						+ " create success.");
			}
				

			// save
			ccs.save(session, false);

		} catch (Exception e) {
			System.out.println("JVM Custom Property " + propName + " create fail.");

			// print the stack trace

			e.printStackTrace();

			// rethrow as BuildException so we can exit on error
			throw new BuildException(e);
		} finally {
			try {
				// discard all working copy changes
				if (ccs != null)
					ccs.discard(session);
			} catch (ConfigServiceException e) {
				// log this exception
				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
				// log this exception
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	}
}
