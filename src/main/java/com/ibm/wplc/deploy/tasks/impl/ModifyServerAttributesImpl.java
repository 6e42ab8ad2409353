package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * Applies the properties directly to an existing server object. Its scope must resolve, or
 * resolve(...)[0] fails.
 */
public class ModifyServerAttributesImpl extends AbstractAdminBeanImpl {

	/**
	 * Modifies existing server. 
	 * Constraint is that server already exist in configuration tree.
	 * 
	 * @param connectionHelper
	 * @param props - properties of the server that are about to be modified. Need to contain cell, node and server element.
	 * server element has to match exactly server name in configuration tree.
	 * 
	 */
	public void execute(ConnectionHelper connectionHelper,
			BeanProperties props) {

		String cellname = props.getProperty("cell");
		String nodename = props.getProperty("node");
		String servername = props.getProperty("server");
		
		Session session = new Session();
		// obtain a configData proxy
		ConfigService configService = null;
		try{
			// Unlike the security tasks, the scope is built before getting the proxy. If getting
			// the proxy fails, configService is null and the finally block throws a
			// NullPointerException.
			String scope = getScope(cellname, nodename, servername);
			configService = connectionHelper.getConfigServiceProxy();
			
			// 1. Get server object name
			ObjectName resolvedRootObj = configService.resolve(session, scope)[0];
			
			// set all properties to resolved server
			super.doWork(connectionHelper, props, resolvedRootObj, configService, null);

			// save
			configService.save(session, false);
		
		} catch (Exception e) {
			// Wrapping e without a message keeps only the cause's text in the build failure.
			System.out.println("Application Server modify fail." );
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally {
            try {
            	// ensure changes are discarded if there is an exception
                if (configService != null)
                    configService.discard(session);
            }
            catch (ConfigServiceException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
            catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
		}
	}
}
