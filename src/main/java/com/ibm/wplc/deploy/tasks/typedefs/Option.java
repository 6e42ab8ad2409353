package com.ibm.wplc.deploy.tasks.typedefs;

import com.ibm.wplc.deploy.tasks.utils.CompoundValue;
import com.ibm.wplc.deploy.tasks.utils.NullValue;
import com.ibm.wplc.deploy.tasks.utils.OptionValue;
import com.ibm.wplc.deploy.tasks.utils.ProfileValue;
import com.ibm.wplc.deploy.tasks.utils.ProfileValueVisitor;
import com.ibm.wplc.deploy.tasks.utils.SimpleValue;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Represents an 'option' in an Ant build file.  Such an option is more of an 'element' setting, where
 * 'name' = 'value'.  The value is either a simple value (set via the 'value' attribute) or a compound
 * value (built from nested value elements).
 * 
 *
 */
public class Option {
	
		/**
		 * These are the approved options that may be defined as attributes of the task, rather than as
		 * options defined as elements (which is more 'generic').
		 *
		 */
		private static class Attributes extends EnumeratedAttribute {
			/**
			 * These keys must be given as task attributes; setKey rejects them as option keys.
			 */
			public String[] getValues() {
				String[] values =
				{"appname", "cell", "cluster", "contextroot", "node", "server"};
				return values;
			}
		}		
		
		/**
		 * A null-object value used when no value was specified for the option.  It tells the visitor
		 * that no actual value should be set.
		 *
		 */
		private class NullOptionValue extends NullValue {
			public void accept(ProfileValueVisitor valueVisitor, ProfileValue parent) throws BuildException {
				valueVisitor.visitNullOptionValue(this);
			}
		}
	
		/**
		 * Used only to check a key against the allowed list, never as a set value.
		 */
		private Attributes definedAsAttributes = new Attributes();
		/**
		 * Set only by setValue, so a nested value element can be refused once a simple value
		 * exists.
		 */
		private boolean isSimple = false; // flag to indicate whether or not a simple value was set or not
		private String key = null;
		private OptionValue value = null;
		
		/**
		 * Creates a nested value element.
		 * @throws BuildException Thrown if a simple value has already been added to the option.
		 * @return A compound value that is filled with typed values.
		 */
		public OptionValue createValue() throws BuildException {
			// A simple value and nested value elements are mutually exclusive.
			if (this.isSimple) {
				throw new BuildException("'value' attribute is not allowed when value element used");
			}
			
			// set the value type to a compound value
			if (this.value == null) {
				this.value = new CompoundValue();
			}
			
			return this.value;
		}
		
		/**
		 * Gets the key of the option.
		 * @return The key.
		 */
		public String getKey() {
			return this.key;
		}
		
		/**
		 * Gets the value of the option.
		 * @return The value.
		 */
		public OptionValue getValue() {
			// no value was specified via either attribute or element
			if (this.value == null) {
				// Replaces a missing value with a null object, so callers never get null and the
				// visitor is told to set nothing.
				this.value = this.new NullOptionValue();
			}
			
			return this.value;
		}
		
		/**
		 * Sets the key of the option.
		 * @param key The option key.
		 * @throws BuildException Thrown if the key is specified in the definedAsAttributes set.
		 */
		public void setKey(String key) throws BuildException {
			// only allow certain keys for this option
			if (this.definedAsAttributes.containsValue(key)) {
				// Matching is case-sensitive, so "Cell" would be accepted as an option key.
				throw new BuildException("'"+key+"' is not allowed as an option.  Use the '"+key+"' attribute on the task, instead.");
			}
			
			this.key = key;
		}
		
		/**
		 * Sets the simple value of the option.
		 * @param value The value of the option.
		 * @throws BuildException Thrown if a value has already been declared for the option.
		 */
		public void setValue(String value) throws BuildException {
			// Refused once a compound or null-object value exists, so calling getValue first
			// blocks a later setValue.
			if (this.value == null) {
				this.value = new SimpleValue(value);
				this.isSimple = true;
				return;
			}
			
			throw new BuildException("'value' attribute is not allowed when a nested value element is used");
		}
}
