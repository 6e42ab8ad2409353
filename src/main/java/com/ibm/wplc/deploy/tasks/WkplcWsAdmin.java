/*
 * Shares one script buffer through static state: setScript appends two Tcl source commands and an
 * AdminConfig save, and destroy drops the buffer so the next getScript starts empty.
 */
package com.ibm.wplc.deploy.tasks;

public class WkplcWsAdmin {
	
	private static StringBuffer script = null;
	
	
	public static StringBuffer getScript() {
		if (script == null) {
			script = new StringBuffer("");
		}
		
		return script;
	}
	
	public static void setScript(String script1, String script2) {
		script = getScript();
		script.append("set result [ source {").append(script1).append("} ]\n");
		script.append("set result [ source {").append(script2).append("} ]\n");
		script.append("$AdminConfig save\n");
	}
	
	public static void destroy() {
		script = null;
	}
}
