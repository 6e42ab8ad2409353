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
 * Deletes a JVM system property whose whole value equals the given value, or cuts the given value
 * out of a longer value and keeps the property.
 */
public class JVMCustomPropertyRemoveImpl extends AbstractAdminBeanImpl {

	
	/**
	 * Removes the JVM custom property with the given name and value, or only
	 * removes the given value from the property's value.
	 */
	public void execute(ConnectionHelper conHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");

		//get the name property
		String propName = props.getProperty("name");
		String propValue = props.getProperty("value");
		String pathSeparator = props.getProperty("pathseparator");
		String zosProcessDefinitionType = props.getProperty("zosProcessDefType");

		
		// workspace session for this unit of work
		Session session = new Session();
		// configService to be initialized in try block
		ConfigService ccs = null;

		try {
			String scope = getScope(cell, node, server);

			// get a config service
			ccs = conHelper.getConfigServiceProxy();
			ObjectName[] javaProcDefs = null;
			ObjectName pattern = null;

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

			ObjectName jvmParent = javaProcDefs[0];

			ObjectName propPattern = ConfigServiceHelper.createObjectName(null,
					"Property");
			ObjectName[] properties = ccs.queryConfigObjects(session,
					jvmParent, propPattern, null);

			for (int j = 0; j < properties.length; j++) {
				String name = (String) ccs.getAttribute(session, properties[j],
						"name");
				if (name.equals(propName)) {
					String value = (String) ccs.getAttribute(session,
							properties[j], "value");
					// Deletion needs the complete stored value to be equal; a partial match only
					// edits the value.
					if ( value.equals(propValue)) {
						// remove the property object in the parent scope
					ccs.deleteConfigData(session, properties[j]);
					System.out.println("JVM Custom Property " + propName
							+ " remove success.");
					}
					else { // remove that value from the property value WITHOUT deleting the property
						// Only the first whole entry between separators is removed, with one
						// separator next to it. For example, removing "b" from "ab:b:c" leaves "ab:c".
						int iValueStart = (pathSeparator + value + pathSeparator).indexOf(pathSeparator + propValue + pathSeparator);
						if (iValueStart != -1) {
							int iValueEnd = iValueStart + propValue.length();
							String sNewPropVal = iValueEnd < value.length() ? value.substring(0,iValueStart) + value.substring(iValueEnd + pathSeparator.length())
									: value.substring(0, iValueStart - pathSeparator.length());
						
							// create a AttributeList for the property attributes
							AttributeList attrList = new AttributeList();
							attrList.add(new Attribute("value", sNewPropVal));
							ccs.setAttributes(session, properties[j], attrList);
							// This save makes the change persistent at once, before the remaining
							// properties are processed; the final save below saves again.
							ccs.save(session , false);
							System.out.println(propValue + " removed from" + " JVM Custom Property " + propName + ".");
						}
						else System.out.println(propValue + " not found in" + " JVM Custom Property " + propName + ".");
					}
				}
			}
			// save
			ccs.save(session, false);

		} catch (Exception e) {
			// The failure message is printed before the exception is rethrown as a BuildException.
			System.out.println("JVM Custom Property " + propName + " remove fail.");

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
