package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Base instance interface for EAR tasks
 *
 */
public interface EarBaseInstanceInterface {
	
	/**
	 * Application name that identifies the EAR every derived task works on.
	 */
	public void setAppname(String iAppname);
	
}
