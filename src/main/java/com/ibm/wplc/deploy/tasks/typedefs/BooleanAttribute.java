package com.ibm.wplc.deploy.tasks.typedefs;

import org.apache.tools.ant.Project;

/**
 * A base class for boolean attributes, which specially handles conversion to either
 * "true" or "false".
 *
 */
public class BooleanAttribute extends Attribute {

	public BooleanAttribute(String n) {
		super(n);
	}

	public String convertValueToType(String value) {
		// Any text Ant does not read as true, including null, becomes "false".
		return Project.toBoolean(value) ? "true" : "false";
	}
}
