package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Base instance interface for ResEnvProviderRef tasks
 *
 */
public interface ResEnvProviderRefBaseInstanceInterface {

	/**
	 * Factory class name shared by provider-reference tasks.
	 */
	public void setFactoryClassName(String iFactoryClassName);
}
