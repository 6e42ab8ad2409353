/*
 * Extends the resource environment provider create setters for name and description with JNDI
 * name, category and referenceable.
 */
package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Instance interface for ResEnvEntryCreate tasks
 *
 */
public interface ResEnvEntryCreateInstanceInterface extends ResEnvProviderCreateInstanceInterface {
	
	public void setJNDIName(String iJNDIName);

	public void setCategory(String iCategory);
	
	public void setReferenceable(String iReferenceable);
}
