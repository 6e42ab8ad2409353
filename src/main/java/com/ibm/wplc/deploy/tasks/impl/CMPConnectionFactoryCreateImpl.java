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

public class CMPConnectionFactoryCreateImpl extends AbstractAdminBeanImpl {
	/**
	 * Creates a CMPConnectorFactory on the named J2CResourceAdapter, backed by
	 * the given DataSource of the given JDBC provider.
	 * 
	 * requires the RA, JDBCProvider and Datasource be present
	 */
	public void execute(ConnectionHelper connHelper, BeanProperties properties) {
		
    	// All names come from properties. A null j2cresourceadaptorname throws a
    	// NullPointerException at the name comparison below.
    	String cell = properties.getProperty("cell");
    	String node = properties.getProperty("node"); 
    	String server = properties.getProperty("server");
    	String j2cresourceadaptorname   = properties.getProperty("j2cresourceadaptorname"); 
    	String jdbcprovidername    = properties.getProperty("jdbcprovidername");
    	String datasourcename    = properties.getProperty("datasourcename");
    	String authDataAlias   = properties.getProperty("authDataAlias");
    	Session session = new Session(); // must not be null
    	ObjectName queryName = null;
    	ConfigService configService = null;
    	ObjectName cellName = null;
    	
    	try {
    		String scope = getScope(cell, node, server);
    		configService = connHelper.getConfigServiceProxy();
    		// Only the first match of the scope is used. An empty match throws
    		// ArrayIndexOutOfBoundsException, which ends up wrapped as a BuildException.
    		ObjectName[] cellNames = configService.resolve(session, scope);
    	
    		cellName = cellNames[0];
    	
    		
    		// A null scope and null attributes make the query return every J2CResourceAdapter
    		// under the cell.
    		queryName = ConfigServiceHelper.createObjectName(null,
                    "J2CResourceAdapter", null);
    		
    		System.out.println("  **  Get all J2CResourceAdapter's");
            // Query configuration service for required objects
            ObjectName[] j2cResourceAdapterID = configService.queryConfigObjects(session, cellName,
                    queryName, null);

            ObjectName j2cResourceAdapterID_i = null;
            // look up the resource adapter by its display name
        	for (int j = 0; j < j2cResourceAdapterID.length; j++) {
        		if ( j2cresourceadaptorname.equals(ConfigServiceHelper.getDisplayName(j2cResourceAdapterID[j]))) {
        			// now we found the RA that we want
        			j2cResourceAdapterID_i = j2cResourceAdapterID[j];
        			break;
        		}
        	}
        	// The search reports that the adapter is missing and stops the task.
        	if (j2cResourceAdapterID_i == null) {
        		System.out.println("Did not find J2CResourceAdapter object with name: "+ j2cresourceadaptorname);
        		throw new BuildException("Did not find J2CResourceAdapter object with name: "+ j2cresourceadaptorname);
        	}
        	// OK, now lookup the DataSource
            ObjectName[] datasourceID = configService.resolve(session,
                    scope+":JDBCProvider="+jdbcprovidername+":DataSource="+datasourcename);
            
            if (datasourceID.length == 0) {
            	System.out.println("DataSource "+datasourcename+" does not exist.");
            } else {
            	// now execute the create!
                AttributeList attrs = new AttributeList();
                // The factory name is derived from the data source name, so datasource "ds1" gives
                // "ds1_CF".
                attrs.add(new Attribute("name", datasourcename+"_CF"));
                attrs.add(new Attribute("authMechanismPreference", "BASIC_PASSWORD"));
                attrs.add(new Attribute("authDataAlias", authDataAlias));
                attrs.add(new Attribute("cmpDatasource", datasourceID[0]));
                configService.createConfigData(session, j2cResourceAdapterID_i, "CMPConnectorFactory", "CMPConnectorFactory", attrs);
                
                // The session is saved before reload, so reload works from the committed
                // configuration.
                configService.save(session, false);
                reload(connHelper, true);
            }
    			
    	} catch (Exception e) {
    		System.out.println("CMPConnectorFactory create fail.");
    		throw new BuildException(e);
       	} finally{
            try {
                // The session is discarded even after a successful save; the discard is skipped if
                // the proxy was never obtained.
                if (configService != null)
                    configService.discard(session);
            } catch (ConfigServiceException e1) {
                e1.printStackTrace();
                throw new BuildException(e1);
            } catch (ConnectorException e2) {
                e2.printStackTrace();
                throw new BuildException(e2);
            }
        }
	}

}
