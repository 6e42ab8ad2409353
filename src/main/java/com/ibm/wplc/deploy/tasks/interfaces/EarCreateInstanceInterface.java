/*
 * Setters an EarCreate task exposes on top of those inherited for modifying an EAR;
 * addConfiguredOption takes nested option elements.
 */
package com.ibm.wplc.deploy.tasks.interfaces;

import com.ibm.wplc.deploy.tasks.typedefs.Option;

/**
 * Instance interface for EarCreate tasks
 *
 */
public interface EarCreateInstanceInterface extends EarModifyInstanceInterface {
	
	public void setEarfile(String iEarfile);

	public void setCluster(String iCluster);
	
	public void setContextroot(String iContextroot);
	
	public void addConfiguredOption(Option iOption);
}
