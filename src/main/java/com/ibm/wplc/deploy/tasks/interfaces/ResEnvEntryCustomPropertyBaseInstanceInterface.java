package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Base instance interface for ResEnvEntry custom property tasks
 *
 */
public interface ResEnvEntryCustomPropertyBaseInstanceInterface {
	
	/**
	 * Names the resource environment entry whose custom property is targeted.
	 */
	public void setResEnvEntry(String iResEnvEntry);

	public void setName(String iName);

	
}
