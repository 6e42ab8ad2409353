/*
 * Adds handlers for nested runAs, role and option elements to the appname setter of
 * EarBaseInstanceInterface, for tasks that edit an EAR.
 */
package com.ibm.wplc.deploy.tasks.interfaces;

import com.ibm.wplc.deploy.tasks.typedefs.Option;
import com.ibm.wplc.deploy.tasks.typedefs.Role;
import com.ibm.wplc.deploy.tasks.typedefs.RunAs;

/**
 * Instance interface for EarEdit tasks
 *
 */
public interface EarEditInstanceInterface extends EarBaseInstanceInterface {
	public void addConfiguredRunAs(RunAs iRunAs);
	
	public void addConfiguredRole(Role iRole);
		
	public void addConfiguredOption(Option iOption);
	
}
