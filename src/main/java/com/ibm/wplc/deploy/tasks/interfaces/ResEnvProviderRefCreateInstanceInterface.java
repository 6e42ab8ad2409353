package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Instance interface for ResEnvProviderRefCreate tasks
 *
 */
public interface ResEnvProviderRefCreateInstanceInterface extends ResEnvProviderRefBaseInstanceInterface {
	
	/**
	 * Adds a class name to the inherited factory class name.
	 */
	public void setClassname(String iClassname);
	
}
