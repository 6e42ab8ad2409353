/*
 * Installs an EAR file as an application by turning task properties into an install command line
 * for InstallApp. The application name and EAR path are required. Each nested attribute element
 * adds an option, and the assembled arguments are parsed by InstallApp.parseCmdLine. The app is
 * then prepared, the config session is saved and the inherited reload is called. Any error is
 * printed and rethrown as a BuildException without its cause, and the session is discarded in
 * finally.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties.KeyIterator;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties.PropertyIterator;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.deploy.tasks.utils.InstallApp;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.tools.ant.BuildException;

public class EarCreateImpl extends AbstractAdminBeanImpl {
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props) {
		// Get parameters
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");

		String earFile = props.getProperty("earfile");
		String appName = props.getProperty("appname");

		Session session = new Session();
		ConfigService configService = null;

		try {
			getScope(cell, node, server);
			configService = helper.getConfigServiceProxy();
			if (appName.equals("") || earFile.equals("")) { // Check for badly
															// formatted
															// arguments
				InstallApp.displayHelp();
				// This BuildException is caught by the catch below and replaced by a
				// BuildException with no message or cause.
				throw new BuildException("ERROR: Invalid parameters");
			} else {
				// The argument list starts with the application name followed by the EAR location
				// option, for example [myApp, -original.ear.location, /tmp/my.ear].
				ArrayList<String> pre = new ArrayList<String>();
				pre.add(appName);
				pre.add("-original.ear.location");
				pre.add(earFile);

				PropertyIterator nestedProps = props
						.getPropertyIterator("attribute");
				while (nestedProps.hasMoreElements()) {
					String attributeName = "";
					String attributeValue = "";
					// flag counts how many of the name and value keys have been read. A repeated
					// name key also counts, so name, name stops the loop with an empty value.
					int flag = 0;

					KeyIterator elementKeys = nestedProps.getKeyIterator();
					// Read keys until both name and value are found or the keys run out
					while (elementKeys.hasMoreElements() && flag != 2) {
						String key = elementKeys.getKey();
						if (key.equals("name")) {
							attributeName = elementKeys.getValue();
							flag++;
						} else if (key.equals("value")) {
							attributeValue = elementKeys.getValue();
							flag++;
						}
						// next is not called once both keys are found, so the loop ends without
						// moving past the last key it read. Keys other than name and value are
						// skipped.
						if (flag != 2) {
							elementKeys.next();
						}
					}
					// systemApp and the redeploy switches are passed bare, so their value is dropped;
					// for example name=systemApp gives only "-systemApp".
					if (attributeName.equalsIgnoreCase("systemApp") || attributeName.startsWith("redeploy")) {
						pre.add("-" + attributeName);
					} else {

						// Other attributes add an option followed by its value, so name=target
						// value=server1 adds -target and server1. A missing value key adds an
						// empty string.
						pre.add("-" + attributeName);
						pre.add(attributeValue);
					}
					nestedProps.next();
				}

				
				// The list is copied into a String array because parseCmdLine takes the command
				// line as an array.
				String[] cmdline = new String[pre.size()];
				System.arraycopy(pre.toArray(), 0, cmdline, 0, cmdline.length);
				Hashtable<String, String> properties = InstallApp
						.parseCmdLine(cmdline);

				// InstallApp gets the application name, the parsed options and the connection
				// helper. After prepareApp the session is saved and reload is called with true.
				InstallApp iapp = new InstallApp(appName, properties, helper);
				iapp.prepareApp();


				configService.save(session, false);
				super.reload(helper, true);
			}

		} catch (Exception e) {
			System.out.println("Error deploying application: " + appName);
			e.printStackTrace();
			// No cause is attached here, so only the printed stack trace shows what failed.
			throw new BuildException();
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
