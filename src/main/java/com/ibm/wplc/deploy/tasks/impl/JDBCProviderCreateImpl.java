/*
 * Creates a JDBC provider from a configuration template when no provider of that name exists at
 * the resolved scope. execute resolves the scope through getScope and picks the template by
 * display name. When no template name is given, it derives one from the database settings. It
 * builds the attributes through doWorkParmsOnly, creates the provider, and deletes the data
 * sources the template copied in. The session is saved, reload is called, and the finally block
 * discards the session; failures become an Ant BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.deploy.tasks.utils.DatabaseHelper;

import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class JDBCProviderCreateImpl extends JDBCProviderModifyImpl {
@Override
public void execute(ConnectionHelper helper, BeanProperties props) {
 		String cell      = props.getProperty("cell");
 		String node      = props.getProperty("node");
 		String server    = props.getProperty("server");
 		String jdbctemplatename  = props.getProperty("templatename");
 		String jdbcProviderName  = props.getProperty("jdbcprovidername");
 		String dbType  = props.getProperty("DbType");
 		String useXA = props.getProperty("useXA");
 		String dbDriverType = props.getProperty("DbDriverType");
 		String dbUrl = props.getProperty("DbUrl");
 		String forceScope = props.getProperty("forceScope");
		
		Session session = new Session();
 		ConfigService configService = null;
 		try {
 			String scope = getScope(cell, node, server, helper, forceScope);
			
			configService = helper.getConfigServiceProxy();
			// Indexing with [0] requires that the scope resolves to at least one object; if it
			// does not, the array access throws and the catch reports a create failure.
			ObjectName parentObject = configService.resolve(session, scope)[0];

			// name resolution for jdbc provider
			ObjectName cellConfigObjs[] = configService.resolve(session, scope + ":JDBCProvider=" + jdbcProviderName);
			// A provider is created only when none with this name exists at the scope; an existing
			// one is left untouched, though save and reload still run.
			if (cellConfigObjs.length == 0) {
				// if no template name given, derive it from the database settings
				if ((jdbctemplatename == null) || (jdbctemplatename.equals(""))) {
					// os.arch comes from the JVM running this task and is passed to the
					// template-name lookup.
					String osArchitecture = System.getProperty("os.arch");
					jdbctemplatename = DatabaseHelper.getJdbcProviderTemplateName(dbType, useXA, dbDriverType, dbUrl, osArchitecture);
				}
	 			ObjectName[] availTemplates = configService.queryTemplates(session, "JDBCProvider");
	 			ObjectName jdbcTemplate = null;
	  			// Takes the first template whose display name equals the name exactly; if none
	  			// matches, jdbcTemplate stays null and is passed on as null.
	  			for (int i=0; i<availTemplates.length; i++){
	  				if (!jdbctemplatename.equals(ConfigServiceHelper.getDisplayName(availTemplates[i]))){
	 					continue;
	 				}
	  				jdbcTemplate = availTemplates[i];
	  				break;
	  			}
	  		    
	  			// The list returned by doWorkParmsOnly replaces this empty one, and the name is
	  			// set afterwards, so it overrides any name supplied as an attribute.
	  			AttributeList attrs = new AttributeList();
	  			// Resolve and Set attributes with the given properties.
	  			attrs = super.doWorkParmsOnly(configService, session, jdbcTemplate, props, "attribute");
  			
	  			// Set new JDBC Provider name
	  			ConfigServiceHelper.setAttributeValue(attrs, "name", jdbcProviderName); 
	  			// Create the Jdbc provider
	  			configService.createConfigDataByTemplate(session, parentObject, "JDBCProvider", attrs, jdbcTemplate);
		        String mesg = "JDBCProvider " + jdbcProviderName;
		        System.out.println(mesg + " created");
				// The new provider is resolved again by name to get the ObjectName needed for the
				// child queries below.
				ObjectName jdbcProvider = configService.resolve(session, scope + ":JDBCProvider=" + jdbcProviderName)[0];
				
				// 2. delete datasources which is copied from template.
		        ObjectName[] cellConfigJdbcDataObjs = null;
				// Deleting every DataSource and WAS40DataSource child that the template created
				// leaves the new provider with no data sources.
				cellConfigJdbcDataObjs = configService.queryConfigObjects(session, jdbcProvider, ConfigServiceHelper.createObjectName(null, "DataSource"), null);
				// Delete all datasources                
                for (int curIdx = 0; curIdx < cellConfigJdbcDataObjs.length; curIdx++){
                	// remove the data source
                	configService.deleteConfigData(session, cellConfigJdbcDataObjs[curIdx]);
                }
                
                // Remove all WAS 4.0 data sources
                ObjectName cellConfigJdbcDataObjs40[] = null;
                cellConfigJdbcDataObjs40 = configService.queryConfigObjects(session, jdbcProvider, ConfigServiceHelper.createObjectName(null, "WAS40DataSource"), null);
                for (int curIdx = 0; curIdx < cellConfigJdbcDataObjs40.length; curIdx++) {
                	configService.deleteConfigData(session, cellConfigJdbcDataObjs40[curIdx]);
                }
 			} else {
 		        System.out.println( "JDBCProvider " + jdbcProviderName + " already exists.");
 			}

 			// Save
 			configService.save(session, false);
 			
 			// reload is reached only after save returns; a failing save jumps to the catch and
 			// skips it.
 			reload(helper, true);

 		} catch (Exception e) {
            System.out.println("JDBCProvider " + jdbcProviderName + " create fail.");
            e.printStackTrace();
            throw new BuildException(e);
		} finally {
			try {
				if (configService != null) {
					configService.discard(session);
				}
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
