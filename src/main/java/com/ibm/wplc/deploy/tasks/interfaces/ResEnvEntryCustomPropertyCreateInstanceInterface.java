/*
 * Adds value, description and type setters to the base resEnvEntry and name setters, for creating
 * a custom property.
 */
package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Instance interface for ResEnvEntryCustomPropertyCreate tasks
 *
 */
public interface ResEnvEntryCustomPropertyCreateInstanceInterface extends ResEnvEntryCustomPropertyBaseInstanceInterface {
	public void setValue(String iValue);

	public void setDescription(String iDescription);
	
	public void setType(String iType);
}
