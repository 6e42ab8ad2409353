/*
 * Builds the repository directory to extract from a named server's configuration. The server
 * property is resolved through the config service, and the context URI of the first match is
 * trimmed of one separator at each end. The root property is then appended after a slash.
 * getRootDirectory returns that path.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.io.File;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ExtractWSSecurityProfilesImpl extends ExtractDirectoryFromRepositoryImpl {

	protected String getRootDirectory(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
		String server = beanProperties.getProperty("server");
		String rootDir = beanProperties.getProperty("root");
		String profileContextURI = getContextURI(connectionHelper, server);
		// Example: context "cells/c1/nodes/n1/servers/s1" and root "security" give
		// "cells/c1/nodes/n1/servers/s1/security".
		return profileContextURI + "/" + rootDir;
	}

	private String getContextURI(ConnectionHelper connectionHelper, String serverName) {
		ConfigService cs = connectionHelper.getConfigServiceProxy();
		Session session = new Session();
		ObjectName[] nodes = null;

		String contextURI = null;

		try {
			// Resolves by server name alone; if several servers match, only the first is used, and
			// no match leaves contextURI null and ends in the exception below.
			nodes = cs.resolve(session, "Server=" + serverName);
		} catch (ConfigServiceException e) {
			throw new BuildException("Error in the Config Service", e);
		} catch (ConnectorException e) {
			throw new BuildException("Error connecting to the Config Service", e);
		}

		if (nodes.length > 0) {
			contextURI = ConfigServiceHelper.getConfigDataId(nodes[0]).getContextUri();
		}

		if (contextURI == null) {
			throw new BuildException("Context URI was not resolved correctly");
		}

		// Strips at most one separator from each end, using this machine's File.separator; with
		// "/" as separator, "/cells/c1/" becomes "cells/c1".
		if (contextURI.startsWith(File.separator)) {
			contextURI = contextURI.substring(1, contextURI.length());
		}

		if (contextURI.endsWith(File.separator)) {
			contextURI = contextURI.substring(0, contextURI.length() - 1);
		}

		System.out.println("Context URI is " + contextURI);
		return contextURI;
	}
}
