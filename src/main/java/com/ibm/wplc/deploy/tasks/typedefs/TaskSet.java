package com.ibm.wplc.deploy.tasks.typedefs;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.tools.ant.BuildException;

/**
 * A task set defines the basic types that are bound to task definitions.  Task sets may have a parent
 * task set, from which class names, attributes, attribute sets and nested elements are inherited.
 * 
 *
 */
public class TaskSet {
	
	private TaskSet parent = null;
	/**
	 * Starts as an empty string, never null, until setName is called.
	 */
	private String name = new String();
	private String className = null;
	private Hashtable attrsets = new Hashtable();
	private AttributeSet attributes = new AttributeSet();
	private Hashtable elements = new Hashtable();
	
	/**
	 * TaskSet constructor.
	 * @param parentTaskSet The parent task set.
	 */
	public TaskSet(TaskSet parentTaskSet) {
		this.parent = parentTaskSet;
	}
	
	/**
	 * Adds an attribute definition to the set.
	 * @param attr The attribute definition.
	 * @throws BuildException Thrown if the attribute has already been declared for the task set.
	 */
	public void addAttribute(Attribute attr) throws BuildException {
		this.attributes.addAttribute(attr);
	}
	
	/**
	 * Adds a new attribute set to this task set.
	 * @param set The set to add.
	 * @throws BuildException Thrown if an attribute set has already been added with the same id.
	 */
	public void addAttributeSet(AttributeSet set) throws BuildException {
		// The field is initialized at declaration, so this only matters if it is later set to
		// null.
		if (this.attrsets == null) {
			this.attrsets = new Hashtable();
		}
		// Throws NullPointerException if the set's id was never set, because Hashtable refuses
		// null keys.
		if (this.attrsets.containsKey(set.getId())) {
			throw new BuildException("An attribute set named '"+set.getId()+"' is already defined for the task set.");
		}
		this.attrsets.put(set.getId(), set);
	}
	
	/**
	 * Adds a nested element definition to this task set.
	 * @param nestedElmnt The nested element definition.
	 */
	public void addNestedElement(PropertyDefinition nestedElmnt) {
		this.elements.put(nestedElmnt.getName(), nestedElmnt);
	}
	
	/**
	 * Copies attribute definitions from this task set to an AttributeSet object.  The code essentially
	 * walks up the task set hierarchy (if one exists).
	 * @param attrset The AttributeSet object to which to copy the attributes.
	 */
	public void copyAttributes(AttributeSet attrset) {
		// This set is merged before its parents, so on a name clash the child's attribute wins.
		attrset.mergeAttributes(this.attributes);
		
		// walk up the task set hierarchy, collecting the parents' attributes
		if (this.parent != null) {
			this.parent.copyAttributes(attrset);
		}
	}
	
	/**
	 * Copies any nested elment definitions from this task set, and all parent task sets to the new task definition.
	 * @param taskdef The new task definition.
	 */
	public void copyNestedElements(TaskDefinition taskdef) {
		// add elements to taskdef
		Enumeration e = this.elements.elements();
		// Children copy first and parents after; an element already in the taskdef is kept, so on a
		// name clash the task's own element and then the child's win, as with the attributes.
		while (e.hasMoreElements()) {
			PropertyDefinition nestedElmnt = (PropertyDefinition)e.nextElement();
			if (taskdef.getNestedElement(nestedElmnt.getName()) == null) {
				taskdef.addNestedElement(nestedElmnt);
			}
		}
		
		// walk up the task set hierarchy (if one exists)
		if (this.parent != null) {
			this.parent.copyNestedElements(taskdef);
		}
	}
	
	/**
	 * Gets the attributes defined directly on this task set.
	 * @return The attribute set.
	 */
	public final AttributeSet getAttributes() {
		return this.attributes;
	}
	
	/**
	 * Gets an AttributeSet object that corresponds to the specified attribute set id.
	 * @param id The unique id of the attribute set.
	 * @return The AttributeSet object, or null if not found.
	 */
	public AttributeSet getAttributeSet(String id) {
		// The nearest set with that id wins, so a child's set hides a parent's set of the same id.
		AttributeSet attrset = (AttributeSet)this.attrsets.get(id);
		if (attrset == null && this.parent != null) {
			attrset = this.parent.getAttributeSet(id); // walk up hierarchy
		}
		
		return attrset;
	}
	
	/**
	 * Gets the class name of the task set.
	 * @return The class name of the task set.
	 */
	public final String getClassName() {
		// Resolved through the parents on each call, so a later change to a parent's class name is
		// seen here.
		if (this.className == null) {
			if (this.parent != null) {
				// recursively invoke the getClassName method on the parent
				return this.parent.getClassName();
			}
			else {
				// undefined
				return null;
			}
		}
		else {
			// the class name of this taskset
			return this.className;
		}
	}
	
	/**
	 * Gets the name of the task set.
	 * @return The name.
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Sets the class name for the task declarations in this task set.
	 * @param classname The task class name.
	 */
	public void setClassName(String classname) {
		this.className = classname;
	}
	
	/**
	 * Sets the name of the task set.
	 * @param name The name of the task set.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
