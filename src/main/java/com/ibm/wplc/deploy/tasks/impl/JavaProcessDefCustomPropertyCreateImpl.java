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
 * Adds a custom property to the Java process definition's environment, or appends the value to an
 * existing property of that name.
 */
public class JavaProcessDefCustomPropertyCreateImpl extends
		AbstractAdminBeanImpl {

	/**
	 * Creates the Java process definition custom property, or appends the
	 * value to an existing property with the same name.
	 */
	public void execute(ConnectionHelper conHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String propName = props.getProperty("name");
		String propValue = props.getProperty("value");
		String propDesc = props.getProperty("description");
		String propRequired = props.getProperty("required");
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
			ObjectName propPattern = ConfigServiceHelper.createObjectName(null,
					"Property");
			ObjectName[] properties = ccs.queryConfigObjects(session, pattern,
					propPattern, null);

			// create a AttributeList for the property attributes
			AttributeList attrlist = new AttributeList();

			attrlist.add(new Attribute("name", propName));
			attrlist.add(new Attribute("value", propValue));
			attrlist.add(new Attribute("description", propDesc));
			// Boolean.valueOf yields false for a null value or any text other than "true",
			// ignoring case.
			attrlist.add(new Attribute("required", Boolean.valueOf(propRequired)));

			// check to see that the property value already exists
			boolean found = false;
			for (int j = 0; j < properties.length; j++) {
				String name = (String) ccs.getAttribute(session, properties[j],
						"name");

				if (name.equals(propName)) {

					// Unlike the JVM variant, the value is always appended, even when it is
					// already present, so running the task again duplicates it.
					for (int i = 0; i < attrlist.size(); i++ )
					{
						String sCurrVal = (String) ccs.getAttribute(session, properties[j], "value");
						if (((Attribute) attrlist.get(i)).getName().equals("value")) 
						{
								// With an empty current value "" and value "x" the result is "x";
								// with current value "a" the result is "a" followed by the
								// separator and then "x".
								if (!sCurrVal.equals("")) sCurrVal+= pathSeparator;
								attrlist.set(i, new Attribute("value", sCurrVal + propValue));
						}
					}
					ccs.setAttributes(session, properties[j], attrlist);
					found = true;
					System.out.println("Java Process Def Custom Property "
							+ propName + " modify success.");

				}
			}

			if (!found) {

				// create the property object in the parent scope
				ccs.createConfigData(session, pattern, "environment", "Property",
						attrlist);
				System.out.println("Java Process Def Custom Property " + propName
						+ " create success.");
			}

			// save

			ccs.save(session, false);

		} catch (Exception e) {
			System.out.println("Java Process Def Custom Property " + propName + " create fail.");

			// print the stack trace

			e.printStackTrace();

			// throw a BuildException so we can exit on error
			throw new BuildException();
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
