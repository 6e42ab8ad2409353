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

/**
 * Removes JDBC providers at one resolved scope, either by exact name or by a marker in the
 * description, and keeps any provider that still owns DataSources.
 */
public class JDBCProviderRemoveImpl extends AbstractAdminBeanImpl {

	private final String WP_JDBCPROVIDER_DESC_PART1 = "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &&&";
	/**
	 * The same marker as it appears once the ampersands are XML-escaped, so a description stored
	 * in either form is matched.
	 */
	private final String WP_JDBCPROVIDER_DESC_AMP = "DO NOT CHANGE DESCRIPTION WITHIN THE TRIPLE AMPERSANDS &amp;&amp;&amp;";

	
	/**
	 * Deletes the JDBCProvider with the given name, and any JDBCProvider
	 * marked in its description, as long as it has no DataSources
	 */
	public void execute(ConnectionHelper conHelper, BeanProperties props) {
		
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String name = props.getProperty("jdbcprovidername");
		String forceScope = props.getProperty("forceScope");

		
		//workspace session for this unit of work
		Session session = new Session();
		//configService to be initialized in try block
		ConfigService ccs = null;
		
		try {
			
			// resolve the scope from cell, node, server and forceScope
			String scope = getScope(cell, node, server, conHelper, forceScope);
						
			//get a configservice
			ccs = conHelper.getConfigServiceProxy();
					
			// Resolve the specified scope (cell, node, server combination).
	        ObjectName[] serverids = ccs.resolve(session, scope);
	        
			//check to see if the scope exists
			if(serverids.length == 0) {
				System.out.println(
						"Scope not found with value: " +
					scope + " not found... exiting");
				return;
			}
			
			//create pattern to fetch the JDBCProvider objects
			ObjectName pattern =ConfigServiceHelper.createObjectName(null,"JDBCProvider");
			// Only the first resolved scope object is searched, even when the resolve call returns
			// several.
			ObjectName[] JDBCProviders = ccs.queryConfigObjects(session, serverids[0], 
					pattern, null);
						
			//if the scope doesnt have a JDBCProvider, there is nothing to delete
			if (JDBCProviders.length == 0) {
				// No return here: the loop below then does nothing and the empty workspace is
				// still saved and reloaded.
				System.out.println("JDBCProvider " + name + " already removed.");
			}
						
			for(int j = 0; j < JDBCProviders.length; j++){
				
				String pName = this.getAttributeValue(ccs, session, JDBCProviders[j], "name");
				String description = this.getAttributeValue(ccs, session, JDBCProviders[j], "description");
				
				System.out.println("Processing provider: " + pName);
				
				// A provider is a candidate when either marker occurs anywhere in its description
				// or its name equals the requested name exactly, so one call can delete several
				// providers.
				if (description.indexOf(WP_JDBCPROVIDER_DESC_PART1) >= 0 ||
						description.indexOf(WP_JDBCPROVIDER_DESC_AMP) >= 0 || pName.equals(name))
				{
					//Check that there are no DataSources available before deleting
					ObjectName dsPattern = ConfigServiceHelper.createObjectName(null,"DataSource");
					// The DataSource query is scoped to this provider, so a provider is deleted
					// only when it has zero DataSources of its own.
					if (ccs.queryConfigObjects(session,JDBCProviders[j],dsPattern,null).length == 0)
					{
						//delete the jdbc provider
						ccs.deleteConfigData(session, JDBCProviders[j]);
						System.out.println("JDBCProvider " + pName + " remove success.");
					}
					else
						System.out.println("JDBCProvider " + pName + " contains DataSources and will not be deleted");
					
				}
			}
    
			//save
			ccs.save(session, false);
			// Reload runs only after a successful save; any exception skips it and is rethrown as
			// a BuildException.
			reload(conHelper, true);
						
		} catch (Exception e){
			// The message says "create fail" even though this task removes providers.
			System.out.println("JDBCProvider " + name + " create fail.");
			
				//print the stack trace
				e.printStackTrace();
			
				// rethrow as BuildException so we can exit on error
				throw new BuildException(e);
		} finally {
			// Discard always runs, also after a successful save, to drop the session's working
			// copy. If getScope throws before ccs is assigned, ccs is null here and the discard is
			// skipped.
			try {
				//discard all working copy changes
				if (ccs != null)
					ccs.discard(session);
			} catch (ConfigServiceException e) {
				//log this exception
				e.printStackTrace();
				throw new BuildException(e);
			} catch (ConnectorException e) {
				//log this exception
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	}
}
