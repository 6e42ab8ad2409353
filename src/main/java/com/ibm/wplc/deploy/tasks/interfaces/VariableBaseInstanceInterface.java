package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Base instance interface for named configuration tasks
 *
 */
public interface VariableBaseInstanceInterface {
	
	/**
	 * Shared name setter that the provider, entry and URL task interfaces extend.
	 */
	public void setName(String iName);
	
}
