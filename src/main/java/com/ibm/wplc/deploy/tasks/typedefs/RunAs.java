package com.ibm.wplc.deploy.tasks.typedefs;

import com.ibm.wplc.deploy.tasks.utils.SimpleValue;

/**
 * Represents a run-as role mapping: the role name and the user id and password it runs as.
 */
public class RunAs {

	/**
	 * Every run-as role is emitted under this one admin key, each supplying its own value.
	 */
	public static final String ADMINAPP_KEY = "MapRunAsRolesToUsers";

	private String name = null;
	private String password = null;
	private String userid = null;

	/**
	 * Gets the key of the run-as role.  This is always MapRunAsRolesToUsers.
	 * @return The key.
	 */
	public final String getKey() {
		return ADMINAPP_KEY;
	}

	public String getName() {
		return this.name;
	}

	public String getPassword() {
		return this.password;
	}

	public String getUserid() {
		return this.userid;
	}

	/**
	 * Gets the value of the run-as role, of the form {"rolename" "userid" "password"}.
	 * @return The run-as role, 'cmd' format string.
	 */
	public final SimpleValue getValue() {
		// For name "batch", userid "bob" and password "pw" this builds {"batch" "bob" "pw"}. A
		// null field is appended as the text null.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"");
		buffer.append(this.getName());
		buffer.append("\" \"");
		buffer.append(this.getUserid());
		buffer.append("\" \"");
		buffer.append(this.getPassword());
		buffer.append("\"}");

		return new SimpleValue(buffer.toString());
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
