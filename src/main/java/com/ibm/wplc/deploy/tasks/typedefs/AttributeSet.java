package com.ibm.wplc.deploy.tasks.typedefs;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.tools.ant.BuildException;

/**
 * An attribute set represents a group of attributes that are used by one or more nested element definitions or
 * task definitions.  They serve as a convenience so that the same, similar attributes do not need to be defined
 * over and over for various elements. 
 * 
 *
 */
public class AttributeSet {
		
		/**
		 * Keyed by the exact attribute name, so duplicates are caught case-sensitively even though
		 * lookup ignores case.
		 */
		private Hashtable attributes = new Hashtable();
		private String id = null; // this should be a unique string ID for the attribute set
		
		/**
		 * Default constructor.
		 */
		public AttributeSet() {
		}
		
		/**
		 * Adds an attribute to the set.
		 * @param attr The attribute to add. 
		 * @throws BuildException Thrown if the attribute already exists on the set.
		 */
		public void addAttribute(Attribute attr) throws BuildException {
			// ensure attribute does not already exist
			if (this.attributes.containsKey(attr.getName())) {
				// Names differing only in case pass this check and are both stored.
				throw new BuildException("An attribute named '"+attr.getName()+"' is already defined on the task.");
			}
			
			// add the attribute (using its name as the key)
			this.attributes.put(attr.getName(), attr);
		}
		
		/**
		 * Gets the specified attribute by name.  The search is case-insensitive.
		 * @param name The name of the attribute.
		 * @return The attribute, or null if not found.
		 */
		public Attribute getAttribute(String name) {
			// A linear scan is needed because the table keys are case-sensitive while this lookup
			// is not.
			Enumeration e = this.attributes.elements();
			
			while(e.hasMoreElements()) {
				Attribute attr = (Attribute)e.nextElement();
				// If two names differ only in case, which one is returned depends on Hashtable
				// enumeration order.
				if (attr.getName().equalsIgnoreCase(name)) {
					return attr;
				}
			}
			
			return null;
		}
		
		/**
		 * Gets an Enumeration of all the attributes that have been added to the set.
		 * @return An Enumeration of attributes in the set.
		 */
		public Enumeration getAttributes() {
			// Enumeration order is the Hashtable's order, not insertion order.
			return this.attributes.elements();
		}
		
		/**
		 * Gets the unique id of the attribute set.
		 * @return The id.
		 */
		public String getId() {
			return this.id;
		}
		
		/**
		 * Sets the unique id of the attribute set.
		 * @param id The id
		 */
		public final void setId(String id) {
			this.id = id;		
		}
		
		/**
		 * Copies any attributes from other that do not exist in this attribute set into this attribute set.
		 * @param other The attribute set to merge from.
		 */
		public void mergeAttributes(AttributeSet other) {
			// Entries already present here win, so the first set merged takes precedence for a
			// given name.
			Enumeration e = other.attributes.keys();
			while (e.hasMoreElements()) { 
				String key = (String)e.nextElement();
				if (!this.attributes.containsKey(key)) {
					// The same Attribute instance is shared, so later flag changes affect both
					// sets.
					this.attributes.put(key, other.attributes.get(key));
				}
			}
		}
}
