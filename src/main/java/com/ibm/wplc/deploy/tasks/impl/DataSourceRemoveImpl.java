/*
 * Removes data sources from the first JDBC provider found at the resolved scope and records their
 * auth data aliases for a later step. For each data source it first strips the portal domain from
 * the description and saves that edit, then uses the resulting description to decide: a
 * description equal to a full marker is deleted, one that only contains the marker prefix is kept,
 * and any other is deleted only when its name matches. The aliases of deleted data sources are
 * gathered into one comma-delimited string, which is published as a property before the final save
 * and reload.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * Removes data sources under the named JDBC provider of the resolved scope and collects
 * their auth data aliases into the "jassAuthDataRemoveList" property for a later step.
 */
public class DataSourceRemoveImpl extends DataSourceModifyImpl {

	/**
	 * Full marker description. A description equal to this text, or to its escaped form below,
	 * marks the data source for deletion.
	 */
	private final String WP_DATASOURCE_DESCRIPTION = "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &&&&&& (description is used for Portal internal db type encoding)";
	/**
	 * Prefix of the marker, up to the first three ampersands. A description that contains it but
	 * does not equal a full marker is kept.
	 */
	private final String WP_DATASOURCE_DESCRIPTION_HALF = "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &&&";
	/**
	 * Same texts as above with each ampersand written as &amp;, so descriptions stored in escaped
	 * form also match.
	 */
	private final String WP_DATASOURCE_DESCRIPTION_AMP = "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &amp;&amp;&amp;&amp;&amp;&amp; (description is used for Portal internal db type encoding)";
	private final String WP_DATASOURCE_DESCRIPTION_HALF_AMP = "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &amp;&amp;&amp;";
	
    public DataSourceRemoveImpl() {
        super();
    }
  
    public void execute(ConnectionHelper conn, BeanProperties bp) {
        String nodeName = bp.getProperty("node");
        String serverName = bp.getProperty("server");
        String cellName = bp.getProperty("cell");
        String jdbcProviderName = bp.getProperty("jdbcprovidername");
        String dataSourceName = bp.getProperty("datasourcename");
        String forceScope = bp.getProperty("forceScope");
        String portalDomain = bp.getProperty("portalDomain");
        
        // The trailing comma makes the search below match the domain only as a comma-terminated
        // entry. For example, domain wp1 becomes wp1, and is cut from a description holding
        // &&&wp1,wp2,&&&.
        portalDomain = portalDomain + ",";
      
        ConfigService configService = null;
        Session session = new Session();
        
        // Starting with a comma puts every alias between commas. Aliases A and B give ,A,B, and no
        // deletions give a single comma.
        StringBuffer jassAuthDataRemoveList = new StringBuffer(",");

        try{
            String scope = getScope(cellName, nodeName, serverName, conn, forceScope);
        
            configService = conn.getConfigServiceProxy();
        
            ObjectName[] jdbcProviders = configService.resolve(session , scope + ":JDBCProvider=" + jdbcProviderName);
        
            // Only the first provider is used. With none, the method returns before anything is
            // saved, and the finally block still discards the session.
            if (jdbcProviders.length == 0) {
               System.out.println("JDBCProvider with name: " + jdbcProviderName + " not found... exiting" );
               return;
            }
       
            ObjectName templateName = ConfigServiceHelper.createObjectName(null, "DataSource");
        
            ObjectName[] dataSources = configService.queryConfigObjects(session,jdbcProviders[0], templateName , null);
       
            // With no data sources the property is still set to a lone comma, and the
            // configuration is still saved and reloaded.
            if (dataSources.length == 0) {
                System.out.println("DataSource " + dataSourceName + " already removed.");
            }
            else{
			  ObjectName ds = null;
			  AttributeList  attrsL = new AttributeList();		  
			  for(int i=0; i < dataSources.length; i++){
			      String dsname = getAttributeValue(configService,session,dataSources[i],"name");
			      String desc = getAttributeValue(configService,session,dataSources[i],"description");
			      
			      // replaceFirst treats the domain text as a regular expression and removes only
			      // its first occurrence. This edit is saved at once, before the delete decision,
			      // so a data source that is kept keeps the shortened description.
			      if(desc != null && desc.indexOf(portalDomain) >= 0){
				      desc = desc.replaceFirst(portalDomain,"");
					  ConfigServiceHelper.setAttributeValue(attrsL, "description", desc);
			          configService.setAttributes(session, dataSources[i], attrsL);
			            	
			      	  configService.save(session, false);
			      }
			      
			      if (desc == null) {
			          desc = "";
			      }
			      // Worked example with domain wp1: a description with &&&wp1,&&& becomes the full
			      // marker after stripping and is deleted. A description with &&&wp1,wp2,&&&
			      // becomes &&&wp2,&&&, which only contains the prefix, so it is kept.
			      if(desc.equals(WP_DATASOURCE_DESCRIPTION) || 
			    		  desc.equals(WP_DATASOURCE_DESCRIPTION_AMP) ){//portal DS
			    		  
			    	    ds = dataSources[i];			    	  			    	    
			      }
			      else if (desc.indexOf(WP_DATASOURCE_DESCRIPTION_HALF) >= 0 || 
			    		  desc.indexOf(WP_DATASOURCE_DESCRIPTION_HALF_AMP) >= 0 ) {//start with this description but not exact the same
			    		  ds = null;
			      }
			      else {
			    	  if(desc.indexOf(WP_DATASOURCE_DESCRIPTION_HALF) < 0 && desc.indexOf(WP_DATASOURCE_DESCRIPTION_HALF_AMP) < 0) {
			    	      // Descriptions with no marker at all are treated as non-portal data
			    	      // sources and are deleted only when their name equals the requested data
			    	      // source name.
			    	      if (dsname.equals(dataSourceName)){  //non-portal DS, matched by name
			    		      ds = dataSources[i];
			    	      }
			    	  }
			      }
			      
			      if(ds != null){
		              // The alias is read before deleteConfigData, while the object still exists.
		              // Null or empty aliases are not added.
		              String authDataAlias = getAttributeValue(configService,session,ds,"authDataAlias");		      
				      if(authDataAlias != null && !authDataAlias.equals("")){
				         jassAuthDataRemoveList.append(authDataAlias).append(",");
				      }
		              configService.deleteConfigData(session, ds);
		              System.out.println("DataSource " +  dsname + " remove success.");
			      }
			      // Reset so that a data source selected in one iteration is never carried into
			      // the next.
			      ds = null;
			  }
			}
			// Stored as a property, which is how the collected aliases reach the later step.
			setProperty("jassAuthDataRemoveList", jassAuthDataRemoveList.toString() );
	        configService.save(session, false);
            reload(conn,true);
        }catch(Exception e){
        	// Every failure, including one from a per-item save, is logged with the provider name
        	// and rethrown as a BuildException.
        	System.out.println("DataSource " +  jdbcProviderName + " remove fail.");
        	e.printStackTrace();
        	throw new BuildException(e);
        } finally {            
           // discard runs on every exit path, including the early return. An exception from it is
           // rethrown as a BuildException and, by Java rules, replaces any exception already
           // leaving the try block.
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
