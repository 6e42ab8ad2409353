/*
 * Sets one integer attribute of an application server's transaction service to a requested value.
 * execute parses the value as an int, resolves the application server at the given scope and lists
 * its TransactionService objects. For each one whose current value differs, it writes the new
 * value in the type returned by getApplicableDataType. The value is printed before and after each
 * write; the session is then saved and, in the finally block, discarded.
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

public class ApplicationServerTransactionServiceModifyImpl extends AbstractAdminBeanImpl {

	public ApplicationServerTransactionServiceModifyImpl() {}
	public void execute(ConnectionHelper connectionHelper,
			BeanProperties properties) {
		
		String cell = properties.getProperty("cell");
		String node = properties.getProperty("node");
		String server = properties.getProperty("server");
		String attribute = properties.getProperty("attributename");
		String value = properties.getProperty("attributevalue");
		Session session = new Session();
		ConfigService configService = null;
		
		boolean changed = false;
		boolean error = false;
		
		ObjectName[] objects = null;
		ObjectName target = null;
		
		try {
			
			String scope = getScope(cell, node, server);
			// Parsing comes before the proxy is fetched. A non-numeric attributevalue therefore
			// fails with NumberFormatException, becomes a BuildException, and leaves configService
			// null, so discard is skipped.
			int intValue = Integer.parseInt(value);
			AttributeList attrs = new AttributeList();
			configService = connectionHelper.getConfigServiceProxy();
			
			ObjectName[] targets = configService.resolve(session,
					scope + ":" + "ApplicationServer=");

			target = targets[0];
			
			// Only TransactionService objects under the first resolved ApplicationServer are
			// examined.
			objects = configService.queryConfigObjects(session, target, 
					ConfigServiceHelper.createObjectName(null, "TransactionService"), null);			
			Integer attributeValueObject;
			int oldValue=0;

			for (int i=0; i< objects.length; i++) {
				// The attribute is read as an Integer. If attributename names an attribute holding
				// another type, the cast fails and the build fails.
				attributeValueObject = (Integer) configService.getAttribute(session, objects[i], attribute);
				oldValue = attributeValueObject.intValue();
				System.out.println("property= " + attribute+"; value="+oldValue);
				// Example: a current value of 120 with attributevalue "300" differs, so the
				// attribute is written; a current value of 300 is left alone.
				if(oldValue != intValue){
					// getApplicableDataType gets the raw string and the target object, and what it
					// returns is what gets written, not intValue itself.
					attrs.add(new Attribute(attribute, getApplicableDataType(configService, session, objects[i], attribute, value)));
					configService.setAttributes(session, objects[i], attrs);
					changed = true;
					System.out.println("TransactionService property " + attribute + " changed from " + oldValue + " to " + intValue + ".");
				}
				
				// Re-reading shows the value as held in the session, which is not yet saved.
				attributeValueObject = (Integer) configService.getAttribute(session, objects[i], attribute);
				oldValue = attributeValueObject.intValue();
				System.out.println("property value="+oldValue);
			}
			
			configService.save(session, false);
		} catch (Exception e) {
			error = true;
			System.out.println("Application Server Transaction Service attribute modification failure: " + attribute);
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
