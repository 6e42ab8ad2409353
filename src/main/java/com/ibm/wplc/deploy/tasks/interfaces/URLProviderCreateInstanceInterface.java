/*
 * Adds classpath, stream handler class name, description and protocol setters to the inherited
 * name setter, for URL provider creation tasks.
 */
package com.ibm.wplc.deploy.tasks.interfaces;

/**
 * Instance interface for URLProviderCreate tasks
 *
 */
public interface URLProviderCreateInstanceInterface extends VariableBaseInstanceInterface {
	
	public void setClasspath(String iClasspath);

	public void setStreamHandlerClassName(String iStreamHandlerClassName);

	public void setDescription(String iDescription);

	public void setProtocol(String iProtocol);
	
}
