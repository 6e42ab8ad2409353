/*
 * Describes one VMM property: its name, data type, multi-valued and required flags, and the LDAP
 * attribute it maps to. The LDAP name starts as the property name and is replaced by setLDAPName
 * when the repository maps it elsewhere; ConfigValidator reads the package-private ldapName field
 * directly.
 */
package com.ibm.wplc.deploy.tasks.ldapvalidation;

public class PropertyDefinition {
	
	String name;
	String type;
	String ldapName;
	boolean isMultiValued;
	boolean isReadOnly;
	boolean isRequired;
	
	public PropertyDefinition(String name, String type, boolean isMIV, boolean isReq) {
		this.name = name;
		this.ldapName = name;
		this.type = type;
		isMultiValued = isMIV;
		// Read-only is always false, as the constructor takes no input for it.
		isReadOnly = false;
		isRequired = isReq;
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean isMultiValued() {
		return isMultiValued;
	}
	
	public boolean isReadOnly() {
		return isReadOnly;
	}

	public boolean isRequired() {
		return isRequired;
	}
	
	public void setLDAPName(String ldapName) {
		this.ldapName = ldapName;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(512);
		sb.append("AttrDef [");
		sb.append("Name: ");
		sb.append(name);
		sb.append(" LDAPname: ");
		sb.append(ldapName);
		sb.append(" Type: ");
		sb.append(type);
		sb.append(" multiValued: ");
		sb.append(isMultiValued);
		sb.append(" readOnly: ");
		sb.append(isReadOnly);
		sb.append(" required: ");
		sb.append(isRequired);
		sb.append("]");
		return sb.toString();
	}
}
