/*
 * Any profile value; accept dispatches to the visitor method for its kind.
 */
package com.ibm.wplc.deploy.tasks.utils;

import org.apache.tools.ant.BuildException;

public interface ProfileValue {
	public void accept(ProfileValueVisitor visitor, ProfileValue parentValue)
														throws BuildException;
}
