/*
 * Removes the CMP connector factory for a data source from a named J2C resource adapter at a cell,
 * node or server scope. The scope path is resolved, and the adapter is picked from the scope's
 * J2CResourceAdapter objects by display name. Then each CMPConnectorFactory under it whose name is
 * the data source name plus "_CF" is deleted. The session is then saved, an inherited reload runs,
 * and the finally block discards the session on every exit.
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

public class CMPConnectionFactoryRemoveImpl extends JDBCProviderModifyImpl {
	
	@Override
	public void execute(ConnectionHelper cHelper, BeanProperties beanProps) {
		String cell = beanProps.getProperty("cell");
		String node = beanProps.getProperty("node");
		String server = beanProps.getProperty("server");
		String adapter = beanProps.getProperty("j2cresourceadaptorname");
		String itemName = beanProps.getProperty("datasourcename");
        
        Session session = new Session();
        ConfigService configService = null;

        try {
            String scopePath = getScope(cell, node, server);
            configService = cHelper.getConfigServiceProxy();
            ObjectName[] matchedScopeArr = configService.resolve(session, scopePath);
            // Only the first object the scope path resolves to is searched.
            ObjectName scopeObjName = matchedScopeArr[0];
            ObjectName j2CResourceAdapterType = ConfigServiceHelper.createObjectName(null, "J2CResourceAdapter", null);

            // Get all resource adapters
            System.out.println("  **  Get all J2CResourceAdapter's");
            ObjectName[] allResourceAdapters = configService.queryConfigObjects(session, scopeObjName, j2CResourceAdapterType, null);
            ObjectName adapterOBJ = null;
            for (int i = 0; i<allResourceAdapters.length; ++i)
            {
            	String attName = ConfigServiceHelper.getDisplayName(allResourceAdapters[i]);
            	// Adapters are matched by display name, not by an attribute, and the first match
            	// wins. A null j2cresourceadaptorname throws here and ends up as a BuildException.
            	if (adapter.equals(attName)) {
            		adapterOBJ = allResourceAdapters[i];
            		break;
            	}
            }
            
            // Execution stops when no adapter matched, so the query below never runs with
            // a null parent.
            if (adapterOBJ == null) {
            	System.out.println("Did not find J2CResourceAdapter object with name: " + adapter );
            	return;
            }
            
        	// Look up the CMP connection factories under the adapter
        	ObjectName[] cmpFactories = configService.queryConfigObjects(session, adapterOBJ, ConfigServiceHelper.createObjectName(null, "CMPConnectorFactory"), null);
            // The else message appears only when the adapter has no CMP factories at all. Take
            // datasourcename "orders": if factories exist but none is named "orders_CF", nothing
            // is deleted and nothing is printed.
            if (cmpFactories.length != 0){
            	for (int i =0; i<cmpFactories.length; i++) {
            		String curConnectionFactoryName = (String) configService.getAttribute(session, cmpFactories[i], "name");
	                // There is no break, so every factory with the derived name is deleted,
	                // duplicates included.
	                if (curConnectionFactoryName.equals(itemName + "_CF")) {
	                	System.out.println("deleting CMP Connection Factory: " + curConnectionFactoryName);
	                	configService.deleteConfigData(session, cmpFactories[i]);
	                }
            	}
            }
            else {
            	System.out.println("CMP Connection Factory with name " + itemName + "_CF" + " does not exist.");
            }	            
            
            // Save runs even when nothing was deleted, and reload runs only if save returns
            // normally.
            configService.save(session, false);
            reload(cHelper, true);
        } catch (Exception e) {
            // Any failure in the steps above is printed and rethrown as an Ant BuildException so
            // the build stops.
            System.out.println("CMPConnectorFactory" + " remove fail.");
            e.printStackTrace();
            throw new BuildException(e);
        } finally {
            try {
                // Discard runs on every path, success included, to release the workspace session;
                // if the proxy was never obtained, configService is still null and the discard is
                // skipped.
                if (configService != null)
                    configService.discard(session);
            } catch (ConfigServiceException e) {
                e.printStackTrace();
                // Thrown from finally, this replaces any exception already leaving the try block.
                throw new org.apache.tools.ant.BuildException(e);
            } catch (ConnectorException e) {
                e.printStackTrace();
                throw new org.apache.tools.ant.BuildException(e);
            }
        }
	}
}
