/*
 * Limits an Ant enumerated attribute to jacl or jython; EnumeratedAttribute rejects any other
 * value when one is set.
 */
package com.ibm.wplc.deploy.tasks.typedefs;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Defines the "lang" values.
 * 
 *
 */
public class LangValues extends EnumeratedAttribute {
	
	public static final String JACL = "jacl";
	public static final String JYTHON = "jython";
	
	public LangValues() {
	}
	
	public String[] getValues() {
		String[] values =
		{
			JACL, JYTHON
		};
		return values;
	}
}
