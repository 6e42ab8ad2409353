package com.ibm.wplc.deploy.tasks.interfaces;

import com.ibm.wplc.deploy.tasks.typedefs.Property;

/**
 * Instance interface for tasks that accept nested attribute elements
 *
 */
public interface AttributeInstanceInterface {
	/**
	 * Ant element name under which nested attribute properties are added.
	 */
	public static final String ATTRIBUTE_ELEMENT = "attribute";
	/**
	 * Called by Ant for each nested attribute element once it is configured.
	 */
	public void addConfiguredAttribute(Property property);
}
