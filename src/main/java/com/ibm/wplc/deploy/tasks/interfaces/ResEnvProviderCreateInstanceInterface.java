package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Instance interface for ResEnvProviderCreate tasks
 *
 */
public interface ResEnvProviderCreateInstanceInterface extends VariableBaseInstanceInterface {	
	
	/**
	 * Adds a description to the inherited name setter.
	 */
	public void setDescription(String iDescription);
	
}
