package com.ibm.wplc.val.tasks.utils;

/**
 * Utility class.
 * 
 */
public class ValidateUtils {

	/**
	 * Validates that a non-empty component was specified.
	 * 
	 * @param componentName
	 *            Name of the component
	 * @return <b>true</b> if the component is valid, otherwise <b>false</b>.
	 */
	public static boolean isComponentSpecified(String componentName) {
		// Null and empty are both treated as not specified.
		if (componentName == null || componentName.equals("")) {
			return false;
		}
		return true;
	}
}
