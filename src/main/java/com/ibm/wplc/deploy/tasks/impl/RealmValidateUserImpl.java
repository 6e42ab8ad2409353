/*
 * Checks whether every portal administrator identity read from the server configuration ends with
 * one of the realm's base entries, and sets the Ant property isRealmValid to false when one does
 * not. execute returns at once when skipValidation is true. It runs the check only when
 * isRealmValid is unset, empty or true, and first sets it to true. runQueryCommand fetches the
 * base entries with listIdMgrRealmBaseEntries. getPortalAdmins collects admin users, admin groups
 * and the vault system credential from two resource environment providers, and endsWithIgnoreCase2
 * does the suffix match. The config session is only read and is discarded at the end without a
 * save.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/** Validates if all p:admin users belongs to the security realm.
 */

public class RealmValidateUserImpl extends BaseSecurityModify {

	/**
	 * Also read from the task properties as input: when it already parses as false, the whole
	 * check is skipped and the flag is left unchanged.
	 */
	private static final String VALID_FLAG = "isRealmValid";
	/**
	 * Property names in the access control provider whose values are admin group identities. These
	 * are matched against base entries just like users.
	 */
	private static final String[] ADMIN_GROUPS={"accessControlDataManagement.domain.rel.admingroup",
	                                          "accessControlDataManagement.domain.cust.admingroup", 
	                                          "accessControlDataManagement.domain.comm.admingroup", 
	                                          "accessControlDataManagement.domain.jcr.admingroup"};
	        
	/**
	 * Property names in the same provider whose values are admin user identities.
	 */
	private static final String[] ADMIN_USERS={"accessControlDataManagement.domain.rel.adminuser",
	                                           "accessControlDataManagement.domain.cust.adminuser",
	                                           "accessControlDataManagement.domain.comm.adminuser",
	                                           "accessControlDataManagement.domain.jcr.adminuser"};
	private static final String RESOURCE_ENVIRONMENT_PROVIDER_AC="WP AccessControlDataManagementService";
	private static final String RESOURCE_ENVIRONMENT_PROVIDER_VAULT="WP VaultService";
	/**
	 * Property name in the vault provider whose value is the system credential identity, which is
	 * checked as well.
	 */
	private static final String VAULT_DN="systemcred.dn";
	
	
	@Override
	/** Method checks (if necessary) that the users which are administering the portal are part of the security realm.  
	 * The security realm base entries are queried and each portal admin user (defined in the resource
	 * environement provider) is matched against them. Only if the user has a base entry
	 * the user is considered as valid and the ANT variable is set accordingly. The goal of the ANT
	 * variable is to allow the conditional execution of tasks. The task depends on the fact if 
	 * the p:admin user is valid or not.
	 */
	public void execute(ConnectionHelper con, BeanProperties properties) {
        ConfigService proxy = null;
        Session session = new Session();

        try  {
            proxy = con.getConfigServiceProxy();
        	String realmName = properties.getProperty("name");
        	// Boolean.parseBoolean ignores case, so only "true" in any case skips the check. A
        	// null or any other text lets it run.
        	String skipFlag = properties.getProperty("skipValidation");
        	System.out.println("skipValidation: " +skipFlag); 
        	boolean skip = Boolean.parseBoolean(skipFlag);
        	// This early return is inside the try, so the finally block still discards the
        	// session.
        	if (skip) {
        		return;
        	}
        	String isValid = properties.getProperty(VALID_FLAG); 
        	System.out.println("realmName: " +realmName);
        	// Null, empty or "true" all mean no earlier mismatch was recorded. Resetting the flag
        	// to true means only a mismatch found below can turn it false.
        	if ((isValid==null) || (isValid.equals("")) || Boolean.parseBoolean(isValid)) { 
        		setProperty(VALID_FLAG, "true");
	        	Collection realmBaseEntries = runQueryCommand(session, con, properties);
	    		// When the query command fails it returns null, no users are checked, and the flag
	    		// stays true.
	    		if (realmBaseEntries != null) {
	            	Set<String> portalAdmins = getPortalAdmins(session, properties, proxy);
	            	System.out.println("Portal admins: "+portalAdmins);
	            	Iterator<String> iter = portalAdmins.iterator();
	            	while (iter.hasNext()) {
	            		String user = iter.next(); 
	            		// A user is valid if any string in any returned Vector is a
	            		// case-insensitive suffix of it. For example, "uid=admin,o=example" (19
	            		// chars) against "o=example" (9 chars) compares from offset 10 and
	            		// matches.
	            		boolean matches = false;
	            		
	                    Iterator result = realmBaseEntries.iterator();
	                    
	                    while (result.hasNext()) {
	                        // Each element of the result must be a Vector of strings. Any other
	                        // type throws ClassCastException, which the catch below wraps in a
	                        // BuildException.
	                        Vector baseEntry = (Vector) result.next();
	                        Iterator baseIter = baseEntry.iterator();
	                        while (baseIter.hasNext()) {
	                        	String baseEntryName = (String) baseIter.next();
	                            if (endsWithIgnoreCase2(user, baseEntryName) == true) {
	                               matches = true;
	                            }
	                        }
	                    }
	                    // Each non-matching user is printed. Within one run the flag can go to
	                    // false but is never set back to true.
	                    if (matches == false) {
	                    	setProperty(VALID_FLAG, "false");
	                    	System.out.println(">" + user + "< does not belong to realm >" + realmName + "<");
	                    }
	            	}
	    		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Query realm base entries failed.",
                e);
        } finally {
            try {
                if (proxy != null)
                    proxy.discard(session);
            } catch (ConfigServiceException e) {
                e.printStackTrace();
                throw new BuildException(e);
            } catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }
	}
	
    /**
     * Case-insensitive endsWith: compares the last s2len characters of s1 with s2. If s2 is longer
     * than s1, the offset is negative and regionMatches returns false.
     */
    private boolean endsWithIgnoreCase2(String s1, String s2) {
        int s1len = s1.length();
        int s2len = s2.length();
        return s1.regionMatches(true, s1len - s2len, s2, 0, s2len);
    }

	
    /**
     * Returns the command result cast to a raw Collection on success. On failure it returns null
     * after printing the command's exception, so the caller must check for null.
     */
    private Collection runQueryCommand(Session session, ConnectionHelper con, BeanProperties properties) throws CommandNotFoundException,
        CommandException,
        ConnectorException,
        ConfigServiceException {
    	
        AdminCommand command = getCommandMgr(properties, con).createCommand("listIdMgrRealmBaseEntries");
        command.setConfigSession(session);
        command.setLocale(Locale.getDefault());
        command.setParameter("name", properties.getProperty("name"));
        command.execute();        
        if (command.getCommandResult().isSuccessful()) {
        	return (Collection) command.getResult();
        } else {
	        System.out.println("Querying WIM realm base entries failed.");
	        command.getCommandResult().getException().printStackTrace();
	        return null;
        }
    }
    
    /**
     * Collects the identities into a HashSet, so a value that appears under several properties is
     * checked only once.
     */
    private Set<String> getPortalAdmins(Session session, BeanProperties beans, ConfigService proxy) throws CommandNotFoundException,
                                                                                                  CommandException,
                                                                                                  ConnectorException,
                                                                                                  ConfigServiceException {
    	Set<String> users = new HashSet<String>(8);
    	String cellName = beans.getProperty("cell");
    	String nodeName = beans.getProperty("node");
    	String serverName = beans.getProperty("server");
    	// The scope is built from the cell, node and server properties, and the resource
    	// environment providers are resolved beneath it.
    	String scoperoot = getScope(cellName, nodeName, serverName);
        ObjectName[] us = proxy.resolve(session, scoperoot + ":ResourceEnvironmentProvider");
        ObjectName acSecurityId = null;
        ObjectName vaultSecurityId = null;
        ObjectName vaultPropertySet = null;
        ObjectName vaultPWD = null;
        // Keeps the first provider with each of the two names. A later provider with the same name
        // does not replace it.
        for (int i = 0; i < us.length; i++) {
                  String name = (String) proxy.getAttribute(session, us[i], "name");
                  int found = 0;
                  if ((acSecurityId == null) && (RESOURCE_ENVIRONMENT_PROVIDER_AC.equals(name))) {
                          acSecurityId = us[i];
                          System.out.println("acSecurityId: "+acSecurityId);
                          found++;
                          if (found==2) break;
                  }
                  if ((vaultSecurityId == null) && (RESOURCE_ENVIRONMENT_PROVIDER_VAULT.equals(name))) {
                          vaultSecurityId = us[i];
                          found++;
                          if (found==2) break;
                  }
          }
        
        // Only the first property set of each provider is read.
        ObjectName[] psacobj = proxy.resolve(session, acSecurityId, "J2EEResourcePropertySet");
        ObjectName acPropertySet = psacobj[0];
        ObjectName[] psvapobj = proxy.resolve(session, vaultSecurityId, "J2EEResourcePropertySet");
        ObjectName vaultPropertieSet = psvapobj[0];
        
        ObjectName[] actb = proxy.resolve(session, acPropertySet, "J2EEResourceProperty");
        ObjectName[] vatb = proxy.resolve(session, vaultPropertieSet, "J2EEResourceProperty");
        // First pass over the access control properties adds the admin user values.
        for (int i = 0; i < actb.length; i++) {
                  String upName = (String) proxy.getAttribute(session, actb[i], "name");
                  for (int k = 0; k < ADMIN_USERS.length; k++) {
                          String auserProp = ADMIN_USERS[k];
                          if (auserProp.equals(upName)) {
                                  users.add((String) proxy.getAttribute(session, actb[i], "value"));
                          }
                  }
          }

          // Adds the vault system credential identity.
          for (int i = 0; i < vatb.length; i++) {
        	  if (VAULT_DN.equals((String) proxy.getAttribute(session, vatb[i], "name"))) {
        		  users.add((String) proxy.getAttribute(session,
                          vatb[i], "value"));
        	  }
          }

          // Second pass over the same access control properties adds the admin group values.
          for (int i = 0; i < actb.length; i++) {
                  String upName = ((String) proxy.getAttribute(session, actb[i], "name"));
                  for (int k = 0; k < ADMIN_GROUPS.length; k++) {
                          String agroupProp = ADMIN_GROUPS[k];
                          if (agroupProp.equals(upName)) {
                                  users.add((String) proxy.getAttribute(session, actb[i], "value"));
                          }
                  }
          }
          
        return users;
    }

}
