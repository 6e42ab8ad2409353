/*
 * Profile values usable as options that can resolve project properties.
 */
package com.ibm.wplc.deploy.tasks.utils;

import org.apache.tools.ant.Project;

public interface OptionValue extends ProfileValue {
	public void resolveProperties(Project project);
}
