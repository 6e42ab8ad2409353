/*
 * Ensures that a server's EJB container has an EJB timer with the given scheduler JNDI name. The
 * container is resolved from the cell, node and server properties, and its EJBTimer children are
 * scanned for that JNDI name. Each match is updated, or, when none matches, a new timer is
 * created; one save follows. The session is discarded on every exit path.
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
 * creates or modifies the EJB timer settings of a server's EJB container
 *
 */
public class EJBTimerCreateImpl extends AbstractAdminBeanImpl{

	/**
	 * method which gets invoked to create or update the EJB timer with the given scheduler JNDI name
	 * 
	 * @param conn - ConnectionHelper instance
	 * @param bp - bean properties
	 */
	public void execute(ConnectionHelper conn, BeanProperties bp) {
		String cellName = bp.getProperty("cell");
		String nodeName = bp.getProperty("node");
		String serverName = bp.getProperty("server");
		String schedulerJNDIName = bp.getProperty("schedulerJNDIName");	

		Session session = new Session();
		ConfigService configService = null;
		try {
			// Uses the three-argument getScope and appends the application server and EJB
			// container steps to reach the container.
			String scope = getScope(cellName, nodeName, serverName) + ":ApplicationServer=:EJBContainer=";
			
			configService = conn.getConfigServiceProxy();
			
		    // Only the first resolved container is used. If none resolves, indexing the empty
		    // array throws, and the catch block turns that into a BuildException.
		    ObjectName EJBName = configService.resolve(session, scope)[0];
            ObjectName templateName = ConfigServiceHelper.createObjectName(null, "EJBTimer");         
            ObjectName[] EJBTimer= configService.queryConfigObjects(session, EJBName, templateName, null);
            
            AttributeList attrs = new AttributeList();
            // The same one-attribute list is used both to update existing timers and to create a
            // new one.
            Attribute attr = new Attribute("schedulerJNDIName", schedulerJNDIName);
            attrs.add(attr);
            boolean found = false;
            // Every timer whose JNDI name matches is rewritten, not only the first. Timers with a
            // null or different name are left alone.
            for(int i=0; i < EJBTimer.length; i++){
                String sJNDIName = (String)configService.getAttribute(session, EJBTimer[i], "schedulerJNDIName");
                if(sJNDIName != null && sJNDIName.equals(schedulerJNDIName)){
                	found = true;
                	configService.setAttributes(session, EJBTimer[i], attrs);
            	    System.out.println("EJBTimer with schedulerJNDIName " + schedulerJNDIName + " modify success for server: " + serverName);
                }
            }
            
            if(!found){
                // Example: if the only timer is named sched/A and sched/B is requested, no timer
                // matches, so a new timer with sched/B is created under the container's
                // timerSettings.
                configService.createConfigData(session, EJBName, "timerSettings", "EJBTimer", attrs);
         	    System.out.println("EJBTimer with schedulerJNDIName " + schedulerJNDIName + " created successfully for server: " + serverName);
            }
			
			// One save covers both the update path and the create path.
			configService.save(session, false);
		} catch (Exception e) {
			System.out.println("EJBTimer with schedulerJNDIName " + schedulerJNDIName + " create fail.");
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
