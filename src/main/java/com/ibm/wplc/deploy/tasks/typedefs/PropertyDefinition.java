package com.ibm.wplc.deploy.tasks.typedefs;

/**
 * The definition of a nested element in a task set, &lt;property name="attribute" required="true"/&gt;.
 */
public class PropertyDefinition {

	private String name = null;
	/**
	 * A definition is optional unless setRequired(true) is called.
	 */
	private boolean required = false;

	public PropertyDefinition(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
