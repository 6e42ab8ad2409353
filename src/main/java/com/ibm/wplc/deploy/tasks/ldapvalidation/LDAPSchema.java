/*
 * Holds the LDAP MUST and MAY attribute definitions collected for PersonAccount and Group, as two
 * maps from entity type to a name-sorted set. Only those two keys are created, so the add methods
 * throw NullPointerException and the getters return null for any other entity type. Required
 * status wins: adding a required attribute drops it from the optional set, and an optional one
 * already required is ignored, so an attribute listed both ways ends up required whichever comes
 * first.
 */
package com.ibm.wplc.deploy.tasks.ldapvalidation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LDAPSchema {
	
	private Map<String, Set<LdapAttributeDefinition>> requiredAttributes = new HashMap<String, Set<LdapAttributeDefinition>>();
	private Map<String, Set<LdapAttributeDefinition>> optionalAttributes = new HashMap<String, Set<LdapAttributeDefinition>>();
	
	public LDAPSchema() {
		// pre-populate structure ...
		Set<LdapAttributeDefinition> requiredPersonAttributes = new TreeSet<LdapAttributeDefinition>();
		Set<LdapAttributeDefinition> requiredGroupAttributes = new TreeSet<LdapAttributeDefinition>();
		Set<LdapAttributeDefinition> optionalPersonAttributes = new TreeSet<LdapAttributeDefinition>();
		Set<LdapAttributeDefinition> optionalGroupAttributes = new TreeSet<LdapAttributeDefinition>();
		requiredAttributes.put("PersonAccount", requiredPersonAttributes);
		requiredAttributes.put("Group", requiredGroupAttributes);
		optionalAttributes.put("PersonAccount", optionalPersonAttributes);
		optionalAttributes.put("Group", optionalGroupAttributes);		
	}
	
	void addRequiredAttribute(String entityType, LdapAttributeDefinition ldapAttrDef) {
		Set<LdapAttributeDefinition> req = requiredAttributes.get(entityType);
		req.add(ldapAttrDef);
		Set<LdapAttributeDefinition> opt = optionalAttributes.get(entityType);
		opt.remove(ldapAttrDef);
	}
	
	void addOptionalAttribute(String entityType, LdapAttributeDefinition ldapAttrDef) {
		Set<LdapAttributeDefinition> req = requiredAttributes.get(entityType);
		if (!req.contains(ldapAttrDef)) {
			Set<LdapAttributeDefinition> set = optionalAttributes.get(entityType);
			set.add(ldapAttrDef);
		}
	}
	
	Set<LdapAttributeDefinition> getRequiredAttributes(String entityType) {
		return requiredAttributes.get(entityType);	
	}
	
	Set<LdapAttributeDefinition> getOptionalAttributes(String entityType) {
		return optionalAttributes.get(entityType);
	}
	
	/**
	 * @return a String representation of this object.
	 */
	public String toString() { 
		
		StringBuilder sb = new StringBuilder();
		sb.append(" required: ");
		sb.append(requiredAttributes.toString());
		sb.append(" optional: ");
		sb.append(optionalAttributes.toString());
		
		return sb.toString();
	}
}
