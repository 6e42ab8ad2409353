package com.ibm.wplc.deploy.tasks.typedefs;

import java.util.Vector;

/**
 * An enum attribute is a a special attribute type that has a specified default value, and a
 * set of choices.
 * 
 *
 */
public class EnumAttribute extends Attribute {
	
		/**
		 * A null default means the first choice added is used.
		 */
		private String defaultChoice = null;
		private Vector choices = new Vector();
		
		/**
		 * Creates a new, enum-based attribute.
		 * @param attrName The attribute name.
		 */
		public EnumAttribute(String attrName) {
			super(attrName);
		}
		
		/**
		 * Adds a choice for the value of the attribute.  All valid values must be declared as choices.
		 * @param choice The new acceptable value for the attribute.
		 */
		public void addChoice(String choice) {
			this.choices.add(choice);
		}
		
		/**
		 * Gets the default value for the attribute.
		 * @return The default value.
		 */
		public String getDefault() {
			
			// if no default value is specified, the first choice is the default
			if (this.defaultChoice == null) {
				// Throws NoSuchElementException if no default and no choices were set.
				return (String)this.choices.firstElement();
			}
			
			return this.defaultChoice;
		}
		
		/**
		 * Sets the default value for the attribute.
		 * @param choice The default value.
		 */
		public void setDefault(String choice) {
			// The default is not checked against the choices here.
			this.defaultChoice = choice;
		}
		
		/**
		 * Gets the type of this attribute.  Since it's an enum, the type is "enum".
		 * @return The type of the attribute.
		 */
		public String getType() {
			return "enum";
		}
		
		/**
		 * Determines whether or not the specified attribute value is valid.
		 * @param value The value of the attribute, to be validated.
		 * @return Whether or not the value is valid for this attribute.
		 */
		public boolean isValid(String value) {
			// Matching is exact and case-sensitive, and a default never added as a choice is
			// rejected.
			return this.choices.contains(value);
		}
}
