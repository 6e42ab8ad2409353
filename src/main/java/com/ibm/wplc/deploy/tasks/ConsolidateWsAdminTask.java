package com.ibm.wplc.deploy.tasks;

import com.ibm.wps.config.tasks.TaskHelper;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

/**
 * 
 * This class wraps nested tasks and runs their consolidated wsadmin configuration
 * in a single execution after all nested tasks have been performed.
 *
 */

public class ConsolidateWsAdminTask extends AbstractBaseWsAdminWrapperTask
		implements TaskContainer {

	/**
	 * Tasks are kept in the order Ant adds them and are performed in that same order.
	 */
	private Vector <Task> nestedTasks = new Vector <Task> ();



	/**
	 * <p> While the nested tasks are performed, the property executeWsAdmin is set to false,
	 * so that they only build up their configuration. Afterwards it is set back to true and
	 * the consolidated configuration is executed once.
	 * </p>
	 */


	public void execute() throws BuildException {
		try {
			//Disable wsadmin execution while the nested tasks are performed
			TaskHelper.addProperty(getProject(), "executeWsAdmin", "false");

			//Initialize the commands in the nested properties
			Enumeration <Task> tasks = getTasks();

			//This performs any initialization but does not allow the execute cycle to execute
			while(tasks.hasMoreElements()) {
				// perform() runs the full Ant lifecycle of each child; with executeWsAdmin at
				// false the children only build up their configuration instead of calling wsadmin.
				tasks.nextElement().perform(); 
			}

			// Reached only after every nested task finished; an exception from any child skips the
			// final run.
			System.out.println("Executing final configuration for consolidated config");

			//Enable wsadmin execution again for the final run
			TaskHelper.addProperty(getProject(), "executeWsAdmin", "true");


			//Profile in use for this entire supertask
			getProfile();

			//Set engine install location in the task for the wsadmin usage
			setEngineInstallLocation(getProject().getProperty("EngineInstallLocation"));

			//Validate the other attributes
			validateGlobalAttributes();

			//Run with an empty script; the consolidated configuration is executed with it.
			setScript(new File (getProject().getProperty("EngineInstallLocation")+ "/config/was/empty.jacl"));


			//Execute the command now that the jacl is consolidated.
			executeTask();

		} catch (BuildException e) {
			// The original exception is wrapped again, so the trace printed here and the rethrown
			// one both carry the cause.
			e.printStackTrace();
			throw new BuildException (e);
		} finally {
			//Always reset the property to its default when leaving.
			TaskHelper.addProperty(getProject(), "executeWsAdmin", "true");
		}
	}



	/**
	 * Adds a nested task as a child to this task.
	 */
	public void addTask(Task nestedTask) {
		nestedTasks.addElement(nestedTask);
	}

	/**
	 * 
	 * @return the nestedTasks
	 */
	private Enumeration <Task> getTasks() {
		return nestedTasks.elements();
	}


	/*
	 * (non-Javadoc)
	 * @see com.ibm.wplc.deploy.tasks.AbstractBaseWsAdminWrapperTask#getInstanceInterface()
	 */
	public Class getInstanceInterface(){
		// Returns this class rather than an interface, so the profile is checked against this task
		// type itself.
		return this.getClass();
	}


}
