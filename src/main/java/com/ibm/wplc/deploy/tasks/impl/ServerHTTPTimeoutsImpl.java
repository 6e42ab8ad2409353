/*
 * Sets the read and write timeouts of every HTTP inbound channel under a server scope to one value
 * through the WebSphere ConfigService. execute resolves the scope and queries all
 * HTTPInboundChannel objects beneath it. It logs each channel's name and old timeouts, applies the
 * same new values to each, and saves once. The Session is discarded in the finally block and any
 * failure becomes an Ant BuildException.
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

public class ServerHTTPTimeoutsImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper helper, BeanProperties properties) {
		String cellName = properties.getProperty("cell");
		String nodeName = properties.getProperty("node");
		String serverName = properties.getProperty("server");
		String timeOutValue = properties
				.getProperty("timeOutValue");

		Session session = new Session();
		ConfigService configService = null;

		try {
			String scopeStr = getScope(cellName, nodeName, serverName);
			configService = helper.getConfigServiceProxy();
			ObjectName resolve = configService
					.resolve(session, scopeStr)[0];

			ObjectName readTimeOutId = ConfigServiceHelper
					.createObjectName(null, "HTTPInboundChannel");

			ObjectName[] readTimeOutProperties = configService.queryConfigObjects(
					session, resolve, readTimeOutId, null);

			AttributeList newAttributesList = new AttributeList();
			// Old readTimeOut /writeTimeOut value
			Integer oldreadTimeOutValue, oldWriteTimeOutValue;

			// new Integer parses the timeOutValue string, so a missing or non-numeric value throws
			// here, before any channel is changed.
			newAttributesList.add(new Attribute("readTimeout", new Integer(
					timeOutValue)));
			// The same list is reused for every channel, so each one gets identical readTimeout
			// and writeTimeout values; for example "60" sets both to 60 on all channels found.
			newAttributesList.add(new Attribute("writeTimeout", new Integer(
					timeOutValue)));

			// If no channels are found the loop does nothing and the save below commits no change.
			for (int i = 0; i < readTimeOutProperties.length; i++) {
				// get the name of HTTP channel
				String channelName = (String) configService.getAttribute(
						session, readTimeOutProperties[i], "name");
				// get the old timeOut values
				oldreadTimeOutValue = (Integer) configService.getAttribute(
						session, readTimeOutProperties[i], "readTimeout");
				// The old values are read only to be printed; they play no part in deciding
				// whether to update.
				oldWriteTimeOutValue = (Integer) configService.getAttribute(
						session, readTimeOutProperties[i], "writeTimeout");

				System.out.println("property name is " + channelName);
				System.out.println("Old readTimeout value is "
						+ oldreadTimeOutValue);
				System.out.println("Old writeTimeout value is "
						+ oldWriteTimeOutValue);
				System.out.println("New Timeout values is " + timeOutValue);

				// set readTimeout and writeTimeout values
				configService.setAttributes(session, readTimeOutProperties[i],
						newAttributesList);
			}

			// Unlike the create and remove tasks, no reload follows this save.
			configService.save(session, false);

		} catch (Exception e) {
			System.out.println("ServerHTTPTimeoutsImpl timeout value modify failed.");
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
