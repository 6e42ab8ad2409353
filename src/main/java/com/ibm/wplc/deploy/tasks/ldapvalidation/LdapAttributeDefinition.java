/*
 * Holds one LDAP attribute's name, numeric OID, syntax OID and super attribute; only the syntax
 * can change after construction, which lets readLDAPSchema fill in an inherited syntax. Ordering,
 * equality and hash code all use the name alone, case-sensitively, so TreeSet and HashSet treat
 * definitions alike.
 */
package com.ibm.wplc.deploy.tasks.ldapvalidation;

public class LdapAttributeDefinition implements Comparable<LdapAttributeDefinition>{

	private String name = null;
	private String oid = null;
	private String syntaxOID = null;
	private String superOID = null;
	
	public LdapAttributeDefinition(String name, String oid, String syntaxOID, String superOID) {
		this.name = name;
		this.syntaxOID = syntaxOID;
		this.oid = oid;
		this.superOID = superOID;		
	}
	
	public void setSyntaxOID(String syntaxOID) {
		this.syntaxOID = syntaxOID;
	}
	
	public String getName() {
		return name;	
	}
	
	public String getOid() {
		return oid;	
	}
	
	public String getSuperOID() {
		return superOID;	
	}
	
	public String getSyntaxOID() {
		return syntaxOID;	
	}	
	
	/**
	 * Two definitions with the same name count as one in LDAPSchema's sets even when their OIDs or
	 * syntaxes differ.
	 */
	public int compareTo(LdapAttributeDefinition a) {
		return name.compareTo(a.name);
	}
	
	public String toString() {
		return "["+"Name="+name+", OID="+oid+", Syntax="+syntaxOID+", super="+superOID+"]";
	}

	public boolean equals(Object other) {
		if (other == null || !(other instanceof LdapAttributeDefinition)) {
			return false;
		}
		return this.name.equals(((LdapAttributeDefinition)other).name);
	}

	public int hashCode() {
		return this.name.hashCode();
	}	
}
