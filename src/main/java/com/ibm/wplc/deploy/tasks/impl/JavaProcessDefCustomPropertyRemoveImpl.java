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
 * Deletes an environment property whose full value equals the given value, or removes the first
 * occurrence of the value from its stored value.
 */
public class JavaProcessDefCustomPropertyRemoveImpl extends
		AbstractAdminBeanImpl {

	/**
	 * Removes the Java process definition custom property with the given name
	 * and value, or only removes the given value from the property's value.
	 */
	public void execute(ConnectionHelper conHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String name = props.getProperty("name");
		String propValue = props.getProperty("value");
		String zosProcessDefinitionType = props.getProperty("zosProcessDefType");
		// configService to be initialized in try block
		ConfigService ccs = null;

		// workspace session for this unit of work
		Session session = new Session();
		try {
			String scope = getScope(cell, node, server);

			// get a configservice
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

			ObjectName propPattern = ConfigServiceHelper.createObjectName(null,
					"Property");
			ObjectName[] properties = ccs.queryConfigObjects(session, pattern,
					propPattern, null);

			for (int j = 0; j < properties.length; j++) {
				String propName = (String) ccs.getAttribute(session,
						properties[j], "name");
				// When several properties share the name, each one is handled separately.
				if (propName.equals(name)) {
					String value = (String) ccs.getAttribute(session,
							properties[j], "value");
					if (value.equals(propValue)) {
						// remove the property object in the parent scope
						ccs.deleteConfigData(session, properties[j]);
						System.out.println("Java Process Def Custom Property " + name
								+ " remove success.");

					} else { // remove that value from the property value WITHOUT deleting the property
						int iValueStart = value.indexOf(propValue);
						if (iValueStart != -1) {
							int iValueEnd = iValueStart + propValue.length();
							// The separator next to the removed part stays. For example, removing
							// "b" from "a:b" leaves "a:".
							String sNewPropVal = value.substring(0,iValueStart) + value.substring(iValueEnd, value.length());		
							// create a AttributeList for the property attributes
							AttributeList attrList = new AttributeList();
							attrList.add(new Attribute("value", sNewPropVal));
							ccs.setAttributes(session, properties[j], attrList);
							// This save happens immediately, inside the loop; the final save
							// afterwards covers deletions as well.
							ccs.save(session , false);
					
							System.out.println(propValue + " removed from" + " Java Process Def Custom Property " + name + ".");
					
						}					
					}
				}
			}

			// save
			ccs.save(session, false);

		} catch (Exception e) {
			System.out.println("Java Process Def Custom Property " + name + " remove fail.");

			// print the stack trace

			e.printStackTrace();

			// rethrow as BuildException so we can exit on error
			throw new BuildException(e);
		} finally {
			// If getScope fails before ccs is set, ccs is null here and the discard is skipped.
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
