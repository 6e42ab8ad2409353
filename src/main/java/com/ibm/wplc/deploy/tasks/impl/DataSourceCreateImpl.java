/*
 * Creates a data source under a named JDBC provider from a configuration template. When the data
 * source already exists, only its description is updated, and only for portal data sources. For
 * those, the portal domain plus a comma is inserted right after the first triple ampersand of the
 * description, so one description can collect several domains. The scope comes from getScope with
 * the forceScope property. The session is saved, reload is called with true, the session is always
 * discarded, and any failure becomes a BuildException.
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

public class DataSourceCreateImpl extends DataSourceModifyImpl {

	/**
	 * Full default description; domain names go between the triple ampersands, so domain rel turns
	 * "&&&&&&" into "&&&rel,&&&".
	 */
	private final String WP_DATASOURCE_DESCRIPTION = "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &&&&&& (description is used for Portal internal db type encoding)";
	/**
	 * Prefix of the full description ending at the first &&&. It is used both as the replaceFirst
	 * pattern and as the start of the replacement, and it has no regex metacharacters, so it
	 * matches literally.
	 */
	private final String WP_DATASOURCE_DESCRIPTION_HALF = "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &&&";
	
	public DataSourceCreateImpl() {
		super();
	}

	public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
		String cell = beanProperties.getProperty("cell");
		String node = beanProperties.getProperty("node");
		String server = beanProperties.getProperty("server");
		
		String templateName = beanProperties.getProperty("templatename");
		String jdbcProviderName = beanProperties.getProperty("jdbcprovidername");
		String dataSourceName = beanProperties.getProperty("datasourcename");
		String dbType = beanProperties.getProperty("DbType");
		String useXA = beanProperties.getProperty("useXA");
		String dbDriverType = beanProperties.getProperty("DbDriverType");

		String forceScope = beanProperties.getProperty("forceScope");
		String portalScope = "";
		// Boolean.valueOf is true only for the string true, in any case; a missing property gives
		// false and leaves portalScope empty.
		boolean isPortal =
			Boolean.valueOf(beanProperties.getProperty("isPortalDatasource")).booleanValue();
			
			if( isPortal )
				portalScope = beanProperties.getProperty("portalDomain") + ",";
			

					
System.out.println("isPortalDatasource: " + isPortal);
			
		Session session = null;
		session = new Session();
		ConfigService configService = null;

		try {
			String scope = getScope(cell, node, server, connectionHelper, forceScope);
			
			configService = connectionHelper.getConfigServiceProxy();
			// The provider must already exist at this scope; an empty resolve result makes index 0
			// throw and the task fails.
			ObjectName jdbcProviderObjectName = configService.resolve(session, scope + ":JDBCProvider=" + jdbcProviderName)[0];

			ObjectName[] resolvedObjects = configService.resolve(session, scope + ":JDBCProvider=" + jdbcProviderName + ":DataSource=" + dataSourceName);
			
			String wp_datasource_description = this.WP_DATASOURCE_DESCRIPTION;
				
			ObjectName objectName = null;
			ObjectName dataSourceTemplateObject = null;
			AttributeList attributeList = null;
			
			// No match means the data source is new and is built from a template.
			if (resolvedObjects.length == 0)
			{
				// Get template name if the one passed in is blank.
				if (templateName == null || templateName.equals(""))
				{
					// Without an explicit template name, DatabaseHelper chooses one from database
					// type, XA flag, driver type and the JVM's os.arch property.
					templateName = DatabaseHelper.getDatasourceTemplateName(dbType, useXA, dbDriverType, System.getProperty("os.arch"));
				}
				ObjectName[] templateObjectsList = configService.queryTemplates(session, "DataSource");
				// Templates are matched by display name and the first equal one is taken; if none
				// matches, dataSourceTemplateObject is still null when passed to
				// createConfigDataByTemplate.
				for (int i=0; i<templateObjectsList.length; i++)
				{
					if(templateName.equals(ConfigServiceHelper.getDisplayName(templateObjectsList[i])))
					{
						dataSourceTemplateObject = templateObjectsList[i];
						break;
					}
				}
				attributeList = new AttributeList();
				ConfigServiceHelper.setAttributeValue(attributeList, "name", dataSourceName);
				
				// Non-portal data sources are created with only the name attribute set here.
				if( isPortal )//add the portal domain to the wp datasource description
				{
					wp_datasource_description = wp_datasource_description.replaceFirst(
						this.WP_DATASOURCE_DESCRIPTION_HALF,
						this.WP_DATASOURCE_DESCRIPTION_HALF + portalScope);
					System.out.println("Setting description3: " + wp_datasource_description);	
					ConfigServiceHelper.setAttributeValue(
				(AttributeList) attributeList,
				"description",
				wp_datasource_description
			);
				}
				
				configService.createConfigDataByTemplate(session, jdbcProviderObjectName, "DataSource", (AttributeList) attributeList, dataSourceTemplateObject
				);
				
				System.out.println("DataSource " + dataSourceName + " created");
				
			} else {
				System.out.println("DataSource " + dataSourceName + " already exists.");
				
				//for a portal datasource, make sure the description contains the portal domain
				if( isPortal )
				{ 
					attributeList = new AttributeList();
					String currdesc =
						getAttributeValue(
							configService,
							session,
							resolvedObjects[0],
							"description");

					// A data source with no description gets the full default text with this
					// domain inserted.
					if (currdesc == null)//not set so let's set it
					{
						wp_datasource_description = wp_datasource_description.replaceFirst(
							this.WP_DATASOURCE_DESCRIPTION_HALF,
							this.WP_DATASOURCE_DESCRIPTION_HALF + portalScope);
							ConfigServiceHelper.setAttributeValue((AttributeList) attributeList, "description", wp_datasource_description);
							System.out.println("Setting description1: " + wp_datasource_description);
							
					} else if( currdesc.indexOf(portalScope) < 0) {//datasource description exists but doesn't contain our scope so we'll add that
						// Inserts the domain into the existing text; if that text has no &&&
						// marker, replaceFirst matches nothing and the description is written back
						// unchanged.
						wp_datasource_description = currdesc.replaceFirst(
							this.WP_DATASOURCE_DESCRIPTION_HALF,
							this.WP_DATASOURCE_DESCRIPTION_HALF + portalScope);
	
							ConfigServiceHelper.setAttributeValue((AttributeList) attributeList, "description", wp_datasource_description);
							System.out.println("Setting description2: " + wp_datasource_description);
							
					} else
						System.out.println("domain: " + portalScope + " has already been added for this datasource");//the domain is already in the description
					
	
						
					// When the domain is already present, attributeList is empty and setAttributes
					// gets no attributes. The presence check is a plain indexOf on domain plus
					// comma, so "rel," is also found inside "xrel,".
					objectName = resolvedObjects[0];
					configService.setAttributes(session, objectName, attributeList);
					configService.save(session, false);
				}
			}

			// save session
			configService.save(session, false);

			// The save runs on every path that reaches here, including an existing non-portal data
			// source where nothing changed, and reload follows every successful run.
			reload(connectionHelper, true);

		} catch (Exception e) {
			System.out.println("DataSource " + dataSourceName + " create fail.");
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
