/*
 * Sets totalTranLifetimeTimeout on an application server's transaction service to a requested
 * number. execute parses timeoutvalue, resolves the application server at the given scope and
 * lists its TransactionService objects. Each object whose timeout differs gets the new value,
 * converted by getApplicableDataType. The old and resulting values are printed; the session is
 * then saved and finally discarded.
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

/**
 * Basic implementation of the transaction service configuration bean.
 */

public class ApplicationServerTransactionServiceTimeoutModifyImpl extends AbstractAdminBeanImpl {

	public ApplicationServerTransactionServiceTimeoutModifyImpl() {}
	public void execute(ConnectionHelper connectionHelper,
			BeanProperties properties) {
		
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String timeout = properties.getProperty("timeoutvalue");
		Session session = new Session();
		ConfigService configService = null;
		
		boolean changed = false;
		boolean error = false;
		
		ObjectName[] objects = null;
		ObjectName target = null;
		
		try {
			
			
			String scope = getScope(cell, node, server);
			// Parsing precedes obtaining the proxy. A non-numeric timeoutvalue fails straight into
			// the catch with configService still null, so discard is skipped.
			int intValue = Integer.parseInt(timeout);
			AttributeList attrs = new AttributeList();
			configService = connectionHelper.getConfigServiceProxy();
			
			ObjectName[] targets = configService.resolve(session,
					scope + ":" + "ApplicationServer=");

			// Only the first resolved ApplicationServer is searched for TransactionService
			// objects.
			target = targets[0];
			
			objects = configService.queryConfigObjects(session, target, 
					ConfigServiceHelper.createObjectName(null, "TransactionService"), null);			
			Integer attributeValue;
			int oldValue;
			// property holds the attribute name passed to getApplicableDataType; the other calls
			// spell the same name as a literal.
			String property = "totalTranLifetimeTimeout";

			for (int i=0; i< objects.length; i++) {
				// The timeout is cast to Integer, so the attribute is expected to hold an integer.
				attributeValue = (Integer) configService.getAttribute(session, objects[i], "totalTranLifetimeTimeout");
				oldValue = attributeValue.intValue();
				System.out.println("property value="+oldValue);
				// Example: a current timeout of 120 with timeoutvalue "0" differs, so 0 is
				// written. With timeoutvalue "120" nothing is written, but the session is still
				// saved.
				if(oldValue != intValue){
					// The written value is the one getApplicableDataType derives from the raw
					// string and the target object.
					attrs.add(new Attribute("totalTranLifetimeTimeout", getApplicableDataType(configService, session, objects[i], property, timeout)));
					configService.setAttributes(session, objects[i], attrs);
					changed = true;
					System.out.println("TransactionService property totalTranLifetimeTimeout changed from " + oldValue + " to " + intValue + ".");
				}
				
				// The second read shows the value held in the session before save.
				attributeValue = (Integer) configService.getAttribute(session, objects[i], "totalTranLifetimeTimeout");
				oldValue = attributeValue.intValue();
				System.out.println("property value="+oldValue);
			}
			
			configService.save(session, false);
		} catch (Exception e) {
			error = true;
			System.out.println("Application Server Transaction Service Timeout modify failure.");
			e.printStackTrace();
			// Any failure becomes a BuildException, so the Ant build stops.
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
