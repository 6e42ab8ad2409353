/*
 * Restricts an Ant enumerated attribute to PARENT_FIRST or PARENT_LAST; EnumeratedAttribute
 * rejects any other value when one is set.
 */
package com.ibm.wplc.deploy.tasks.typedefs;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Defines the classloadermode values.
 * 
 *
 */
public class ClassloadermodeValues extends EnumeratedAttribute {
	
	public static final String PARENT_FIRST = "PARENT_FIRST";
	public static final String PARENT_LAST = "PARENT_LAST";
	
	public ClassloadermodeValues() {
	}
	
	/**
	 * Builds a new array on each call.
	 */
	public String[] getValues() {
		String[] values =
		{
			PARENT_FIRST, PARENT_LAST
		};
		return values;
	}
}
