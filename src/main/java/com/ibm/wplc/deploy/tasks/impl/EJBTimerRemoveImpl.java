/*
 * Removes EJB timer configuration entries whose schedulerJNDIName matches a given value from the
 * EJB container of one application server. It resolves the container through the scope from the
 * inherited getScope, queries its EJBTimer children in a config session, deletes the matches and
 * saves. The session is discarded in the finally block once a proxy was obtained, and any failure
 * is printed and rethrown as an Ant BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class EJBTimerRemoveImpl extends AbstractAdminBeanImpl {

	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties props) {
		
	
        // Get parameters
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        String job = props.getProperty("schedulerJNDIName");
        
        
	    ObjectName[] objlist = null;
	    
	    
	    
		Session session = new Session();
		
		ConfigService configService=null;
		
		
		try {
			// The container path is appended to the server scope, and only the first resolved
			// object is searched. An empty result makes objs[0] throw, which the catch turns into
			// a BuildException.
			String fullPathScope = getScope(cell, node, server) + ":" + "ApplicationServer=:EJBContainer=";
			configService = helper.getConfigServiceProxy();
			ObjectName[] objs = configService.resolve(session, fullPathScope);
			objlist = configService.queryConfigObjects(session, objs[0],
					ConfigServiceHelper.createObjectName(null, "EJBTimer"),
					null);

			// Every matching timer is deleted, so duplicates with the same schedulerJNDIName are
			// all removed. When nothing matches, the save below still runs.
			for (int i = 0; i < objlist.length; i++) {
				
				// A timer without a schedulerJNDIName never matches and is left in place.
				String myjob = (String)configService.getAttribute(session, objlist[i], "schedulerJNDIName");
				
				if (myjob != null && myjob.equals(job))
				{
					configService.deleteConfigData(session, objlist[i]);
					System.out.println("EJBTimer with schedulerJNDIName " + job + " remove success for server: " + server);
				}
			}
			
			
			// The second argument to save is false here, as in the other tasks of this package.
			configService.save(session, false);

			
		} catch (Exception e) {
			System.out.println("EJBTimer with schedulerJNDIName " + job + " remove fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}finally {
			// discard ends the session after either success or failure. An exception thrown here
			// replaces any BuildException already on its way out of the try or catch block.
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
