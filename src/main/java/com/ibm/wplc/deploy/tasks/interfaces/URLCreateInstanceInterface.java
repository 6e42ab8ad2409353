/*
 * Adds JNDI name, description, category and specification setters to the inherited name setter,
 * for URL creation tasks.
 */
package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Instance interface for URLCreate tasks
 *
 */
public interface URLCreateInstanceInterface extends VariableBaseInstanceInterface {
	
	public void setJndiName(String iJndiName);

	public void setDescription(String iDescription);
	
	public void setCategory(String iCategory);
	
	public void setSpecification(String iSpecification);
}
