/*
 * Joins the appname setter and nested attribute elements with setters for an EAR's starting
 * weight, given as an Integer, and its class loader mode, given as a ClassloadermodeValues.
 */
package com.ibm.wplc.deploy.tasks.interfaces;

import com.ibm.wplc.deploy.tasks.typedefs.ClassloadermodeValues;

/**
 * Instance interface for EarModify tasks
 *
 */
public interface EarModifyInstanceInterface extends EarBaseInstanceInterface, AttributeInstanceInterface {
	public void setStartingweight(Integer iStartingweight);
	
	public void setClassloadermode(ClassloadermodeValues iClassloadermode);
}
