/*
 * Checks that each object class listed in the validateObjectClasses property is defined in an LDAP
 * server's schema, and signals failure by throwing BuildException. execute splits the list and
 * builds a JNDI environment from the host, port, bindDN and bindPassword properties. It then loads
 * the schema's class names through getLDAPObjectClasses and compares them case-insensitively. The
 * finally block discards the config session whenever a ConfigService proxy was obtained.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.impl.BaseSecurityModify;
import com.ibm.wplc.deploy.tasks.impl.Util;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.tools.ant.BuildException;

/**
 * Class used for Validation of an LDAP ObjectClass
 */
public class ValidateLDAPObjectClassImpl extends BaseSecurityModify
{
    /**
     * Property holding the comma-separated list of object classes whose
     * existence is validated in the LDAP schema.
     */
    private static final String VALIDATE_OBJECTCLASSES = "validateObjectClasses";
	
	@Override
	public void execute(ConnectionHelper helper, BeanProperties beanProperties) {
		
		Map properties = Util.getProperties(beanProperties);
    	
    	Session session = new com.ibm.websphere.management.Session();
    	ConfigService configService = null;
    	try {
    		// Validate that the requested ObjectClasses are present in the LDAP schema
    		final String objectClassValStr = (String)properties.get(VALIDATE_OBJECTCLASSES);
    		// The regex also absorbs spaces around each comma, so "top , person,inetOrgPerson"
    		// splits into "top", "person" and "inetOrgPerson".
    		final String regex = "\\s*,\\s*";
    		final String objectClassArray[] = objectClassValStr.split(regex);
    		configService = helper.getConfigServiceProxy();
    		String ldapServerHost = beanProperties.getProperty("host");
    		String ldapServerPort = beanProperties.getProperty("port");
    		//validate is ObjectClass present on ldap 
    		Hashtable htEnv = new Hashtable();
    		htEnv.put(Context.PROVIDER_URL, "ldap://" + ldapServerHost + ":" + ldapServerPort);
    		htEnv.put(Context.SECURITY_PRINCIPAL, properties.get("bindDN"));
    		htEnv.put(Context.SECURITY_CREDENTIALS, properties.get("bindPassword"));
    		htEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

    		final Set<String> schemaOCs = getLDAPObjectClasses(htEnv);
			final Set<String> missingOCs = new HashSet<String>(3);
			for(int index = 0; index < objectClassArray.length; ++index) {
				final String objectClass = objectClassArray[index];
				// Blank entries, such as the middle one from "a,,b", are skipped rather than
				// reported as missing.
				if(objectClass == null || objectClass.trim().equals("")) {
					continue;
				}
				
				// Both sides are lower-cased with Locale.ENGLISH, so "Person" matches a schema
				// class named "person"; missing names are reported in lower case.
				final String testOC = objectClass.toLowerCase(Locale.ENGLISH);
				if(!schemaOCs.contains(testOC)) {
					missingOCs.add(testOC);
				}
			}

			if(!missingOCs.isEmpty()) {
				// This BuildException is caught by the catch below and rethrown as the cause of
				// "Failed to validate object class."
				throw new BuildException("ObjectClass(es) " + missingOCs.toString() + " not available in ldap " + ldapServerHost);
			}
    	}
    	catch (Exception e){
    		e.printStackTrace();
    		throw new BuildException("Failed to validate object class.", e);
    	} finally {
    		// An exception thrown here replaces any BuildException already propagating from the
    		// try or catch blocks.
    		try {
    			
    			// If getting the proxy failed, configService is still null here and the discard is
    			// skipped.
    			if (configService != null) {
    				configService.discard(session);
    			}
   			} catch (ConfigServiceException cse) {
    			cse.printStackTrace();
    			throw new BuildException(cse);
    		} catch (ConnectorException ce) {
    			ce.printStackTrace();
    			throw new BuildException(ce);
    		}
    	}
    }
	
	/**
	 * Returns the lower-cased names of all object classes defined in the LDAP schema.
	 */
	Set<String> getLDAPObjectClasses(Hashtable htEnv) throws NamingException {
		final Set<String> ls = new HashSet<String>(64);

		InitialDirContext dctx = new InitialDirContext(htEnv);
		DirContext schema = dctx.getSchema("");
		// Listing the schema's ClassDefinition context yields one entry per object class; each
		// name is lower-cased to match the comparison in execute.
		NamingEnumeration<NameClassPair> ocs = schema.list("ClassDefinition");
		while(ocs.hasMore()) {
			final NameClassPair oc = ocs.next();
			final String ocName = oc.getName().toLowerCase(Locale.ENGLISH);
			ls.add(ocName);
		}

		return ls;
	}
}
