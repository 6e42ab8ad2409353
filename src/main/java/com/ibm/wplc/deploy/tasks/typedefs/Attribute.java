package com.ibm.wplc.deploy.tasks.typedefs;

/**
 * The base class for all attributes.  All attributes have a name and a type.  Attributes, essentially, are typed
 * Strings, where the different types denote the valid format and the acceptable values for the attribute.  Types are
 * validated and converted via convertValueToType(), isValid(), and getType().
 * 
 * The 'global' flag is used for attribute instances.  Instance attributes can be marked as global or non-global,
 * where non-global (the default) means the attribute is passed to WebSphere - otherwise it's ignored.
 *
 */
public class Attribute {

		/**
		 * The name is fixed at construction and is the key under which an AttributeSet stores this
		 * attribute.
		 */
		private String name = null;
		/**
		 * Both flags default to false, so a new attribute is passed on and optional until set
		 * otherwise.
		 */
		private boolean global = false;
		private boolean required = false;
		
		/**
		 * Creates a new, string-based attribute.
		 * @param attrName The attribute name.
		 */
		public Attribute(String attrName) {
			this.name = attrName;
		}
		
		/**
		 * Gets the name of the attribute.
		 * @return The name of the attribute.
		 */
		public final String getName() {
			return this.name;
		}
		
		/**
		 * Gets the type of the attribute.  The base "attribute" class defines string attributes.  Specialized
		 * attributes (i.e. enumerations) can return a different type.
		 * @return The type of the attribute.
		 */
		public String getType() {
			// Subclasses override this together with isValid and convertValueToType, so the three
			// stay consistent for one type.
			return "string";
		}
		
		/**
		 * Determines whether or not the specified attribute value is valid.
		 * @param value The value of the attribute, to be validated.
		 * @return Whether or not the value is valid for this attribute.
		 */
		public boolean isValid(String value) {
			// A plain string attribute accepts any value, including null and the empty string.
			return true;
		}
		
		/**
		 * Converts the specified abstract value to the type specified by this attribute.
		 * @param value The value of the attribute, to be converted.
		 * @return The converted value.
		 */
		public String convertValueToType(String value) {
			// Returns the input unchanged, so a null value stays null.
			return value;
		}
		
		/**
		 * Indicates whether or not the attribute is global.  Global attributes are not passed onto WebSphere - they're
		 * only used by the Ant task.
		 * @return Whether or not the attribute is global
		 */
		public final boolean isGlobal() {
			return this.global;
		}
		
		/**
		 * Sets whether or not the attribute is global.  Global attributes are not passed onto WebSphere - they're
		 * only used by the Ant task.
		 * @param isGlobal True or false
		 */
		public final void setGlobal(boolean isGlobal) {
			this.global = isGlobal;
		}
		
		/**
		 * Indicates whether or not the attribute is required for WebSphere.
		 * @return Whether the attribute is required by WebSphere.
		 */
		public final boolean isRequired() {
			return this.required;
		}
		
		/**
		 * Sets whether or not the attribute is required by WebSphere.  The value is not validated here.
		 * 
		 * @param isRequired Whether the attribute is required.
		 */
		public final void setRequired(boolean isRequired) {
			this.required = isRequired;
		}
}
