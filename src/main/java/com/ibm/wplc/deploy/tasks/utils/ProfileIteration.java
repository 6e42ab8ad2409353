/*
 * Values that can export themselves as a table of object rows.
 */
package com.ibm.wplc.deploy.tasks.utils;

public interface ProfileIteration {
	public Object[][] toTable();
}
