/*
 * Prints every federated repository returned by the inherited queryFederatedRepositories as
 * name/value lines under a fixed header. The session is only ever discarded, never saved, so the
 * listing leaves the configuration unchanged. Any failure becomes a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;

public class FederatedRepositoryQueryImpl extends BaseSecurityModify {

	public void execute(ConnectionHelper helper, BeanProperties props) {
		ConfigService srv = null;
		Session session = new Session();
		try {
			srv = helper.getConfigServiceProxy();

			Collection existingRepositories = queryFederatedRepositories(session, helper, props, srv);
			// A null result prints nothing at all, not even the header.
			if (existingRepositories != null) {
				System.out.println("Existing Federated Repositories");
				System.out.println("Repository Name : {Details}");
				System.out.println("*******************************");

				Iterator repositoryI = existingRepositories.iterator();
				while (repositoryI.hasNext()) {
					// Each element is cast to HashMap. Its pairs print in hash-map iteration
					// order, and no separator marks where one repository ends and the next begins.
					HashMap repository = (HashMap) repositoryI.next();
					Iterator propsI = repository.keySet().iterator();
					while (propsI.hasNext()) {
						Object property = propsI.next();
						System.out.println(property + " : " + repository.get(property));
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Querying WIM Security Repositories failed.");
			e.printStackTrace();
			throw new BuildException("Query repositories failed.", e);
		} finally {
			try {
				if (srv != null)
					srv.discard(session);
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
