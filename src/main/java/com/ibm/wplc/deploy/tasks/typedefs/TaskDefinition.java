package com.ibm.wplc.deploy.tasks.typedefs;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * A TaskDefinition object contains the attribute information for a defined task.  The TaskDefinition
 * also registers the task with the Ant project, so that the task is available to the build.
 * 
 *
 */
public class TaskDefinition {

	/**
	 * Shared by every TaskDefinition in the JVM and created on first use; access is not
	 * synchronized.
	 */
	private static Hashtable taskdefs = null;
	
	/**
	 * Defines a new task type, adding it the the Ant project.
	 * @param taskdef The task definition to add.
	 * @param tasksetdef The parent task set definition.
	 * @param project The ant project.
	 * @throws BuildException Thrown if the classname has not been set.
	 */
	public static void defineTask(TaskDefinition taskdef, TaskSet tasksetdef, Project project) throws BuildException {
		// base class handling
		if (taskdef.getClassName() == null) {
			// A task with no class name inherits the nearest one up its task set hierarchy.
			String classname = tasksetdef.getClassName();
			if (classname == null) {
				throw new BuildException("No class name given for task definition '"+taskdef.getName()+"'");
			}
			else {
				taskdef.setClassName(classname);
			}
		}
		
		// add the task definition to the global collection of task definitions
		if (taskdefs == null) {
			taskdefs = new Hashtable();
		}
		// A redefinition replaces the old entry with a warning instead of failing.
		if (taskdefs.containsKey(taskdef.getName())) {
			project.log("Trying to override old definition of task "+taskdef.getName(),Project.MSG_WARN);
			taskdefs.remove(taskdef.getName());
		}
		// The definition is registered before the class is loaded, so it stays registered even if
		// loading fails below.
		taskdefs.put(taskdef.getName(), taskdef);
		
		// add the task definition to the Ant Project
		Class taskclass = null;
		try {
			// The class must be visible to the loader that loaded TaskDefinition.
			taskclass = taskdef.getClass().getClassLoader().loadClass(taskdef.getClassName());
		}
		catch (java.lang.ClassNotFoundException e) {
			throw new BuildException("Class " + taskdef.getClassName() + " cannot be found for task "+taskdef.getName());
		}
		project.addTaskDefinition(taskdef.getName(), taskclass);
	}
	
	/**
	 * Gets a task definition by name.
	 * @param name The name of the task.
	 * @return The task definition, or null if not found.
	 */
	public static TaskDefinition getDefinition(String name) {
		return (TaskDefinition.taskdefs == null) ? null : (TaskDefinition)TaskDefinition.taskdefs.get(name);
	}
	
	private String name = null;
	private String className = null;
	private String scriptName = null; // the name of the script to invoke
	private String bean = null; // the bean name (if tasktype is bean)
	private AttributeSet attributes = new AttributeSet();
	private Vector attrrefs = null;
	private Hashtable elements = new Hashtable();
	
	/**
	 * Constructs a TaskDefinition.
	 * @param n The name of the task.
	 */
	public TaskDefinition(String n) {
		this.name = n;
	}
	
	/**
	 * Adds an attribute to the task definition.
	 * @param attr The attribute to add.
	 */
	public void addAttribute(Attribute attr) {
		// Throws BuildException if an attribute with the same name was already added.
		this.attributes.addAttribute(attr);
	}
	
	/**
	 * Adds an attribute set reference to the task definition.
	 * @param attrref The id of the referenced attribute set.
	 */
	public void addAttributeReference(String attrref) {
		// Created lazily, so the list stays null until a reference is added.
		if (this.attrrefs == null) {
			this.attrrefs = new Vector();
		}
		this.attrrefs.add(attrref);
	}
	
	/**
	 * Adds a nested element (element definition) to the task definition.
	 * @param nestedElmnt The nested element to add.
	 */
	public void addNestedElement(PropertyDefinition nestedElmnt) {
		// A later element with the same name replaces the earlier one.
		this.elements.put(nestedElmnt.getName(), nestedElmnt);
	}
	
	/**
	 * Gets the specified attribute, if it is defined by the task definition..
	 * @param name The name of the attribute.
	 * @return The attribute, or null if not found.
	 */
	public Attribute getAttribute(String name) {
		return this.attributes.getAttribute(name);	
	}
	
	/**
	 * Gets the attribute set for the task definition.
	 * @return The attribute set.
	 */
	public final AttributeSet getAttributes() {
		return this.attributes;
	}
	
	/**
	 * Gets the bean name of the task if it is, in fact, a bean as opposed to some scripted task.
	 * @return The bean name or null if not defined
	 */
	public final String getBean() {
		return this.bean;
	}
	
	/**
	 * Gets the class name of the task definition.
	 * @return The class name.
	 */
	public final String getClassName() {
		return this.className;
	}
	
	/**
	 * Gets all nested elements (definitions) within the task.
	 * @return An Enumeration of any element definitions.
	 */
	public Enumeration getElements() {
		return this.elements.elements();
	}
	
	/**
	 * Gets the instance attribute for a task definition.
	 * @param name The name of the attribute.
	 * @return The attribute, or null if it is not found or is global.
	 */
	public Attribute getInstanceAttribute(String name) {
		Attribute attr = this.getAttribute(name);
		
		// Global attributes are hidden here because they are meant only for the Ant task.
		return (attr == null || attr.isGlobal()) ? null : attr;
	}
	
	/**
	 * Gets the name of the task definition.
	 * @return The name.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Gets a nested element definition, by specified name.
	 * @param name The name of the nested element definition.
	 * @return The nested element definition.
	 */
	public PropertyDefinition getNestedElement(String name) {
		// Returns null if no element has that name; the lookup is case-sensitive.
		return (PropertyDefinition)this.elements.get(name);
	}
	
	/**
	 * Gets the name of the script to be invoked when this task is used.
	 * @return The script name, or null if not set.
	 */
	public String getScriptName() {
		return this.scriptName;
	}
	
	/**
	 * Sets the bean name of the task.
	 * @param beanName The bean name.
	 */
	public final void setBean(String beanName) {
		this.bean = beanName;
	}
	
	/**
	 * Sets the class name of the task.
	 * @param classname The fully qualified name of the class that implements the task.
	 */
	public final void setClassName(String classname) {
		this.className = classname;
	}
	
	/**
	 * Sets the name of the script to be invoked when this task is used.
	 * @param name The name of the script.
	 */
	public final void setScriptName(String name) {
		this.scriptName = name;
	}
	
	/**
	 * Performs a validation on the task definition.  Currently does nothing.
	 */
	public void validate() {
	}
}
