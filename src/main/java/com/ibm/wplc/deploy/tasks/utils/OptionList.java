/*
 * Holds the named options of one profile set as a map of option values; visitors print it as an
 * option list, and toTable exports it as a key/value table.
 */
package com.ibm.wplc.deploy.tasks.utils;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.ant.BuildException;

public class OptionList  implements ProfileIteration, ProfileValue {
	public static final String OPTIONS_ELEMENT = "options";
	
	/**
	 * Looks only in the profile's current set, so each set gets its own list; a missing list is
	 * created empty and stored there.
	 */
	public static OptionList getOptions(DynamicProfile profile) {
		ProfileValue propertyValue = profile.getInstanceProperty(OPTIONS_ELEMENT, false);
		if ( propertyValue instanceof NullValue ) {
			propertyValue = new OptionList();
			profile.addInstanceProperty(OPTIONS_ELEMENT, propertyValue);
		}
		
		return (OptionList)propertyValue;
	}

	private Properties properties;
	
	public OptionList() {
		properties = new Properties();
	}
	
	public void accept(ProfileValueVisitor visitor, ProfileValue parentValue)
														throws BuildException {
		visitor.visitOptionList(this, parentValue);
	}
	
	/**
	 * Keeps an existing option unless overwrite is true.
	 */
	public void addOption(String key, OptionValue value, boolean overwrite) {
		if( !properties.containsKey(key) || overwrite) {
			properties.put(key, value);
		}
	}
	
	/**
	 * Repeated appends accumulate: appending b to key x that holds simple value a turns x into a
	 * CompoundValue of a then b, and further appends add to it. Any other existing value is
	 * replaced.
	 */
	public void appendOption(String key, OptionValue newValue) {
		ProfileValue value = (ProfileValue)properties.get(key);
		
		if( value == null ) {
			properties.put(key, newValue);
		}
		else {
			if ( value instanceof SimpleValue ) {
				CompoundValue compoundValue = new CompoundValue();
				compoundValue.addValue((SimpleValue)value);
				compoundValue.addValue(newValue);
				properties.put(key, compoundValue);
			}
			else {
				if ( value instanceof CompoundValue ) {
					((CompoundValue)value).addValue(newValue);
				}
				else {
					properties.put(key, newValue);
				}
			}
		}
	}
	
	public ProfileValue getProperty(String key) {
		return (ProfileValue)properties.get(key);
	}
	
	public Enumeration getPropertyNames() {
		return properties.propertyNames();
	}
	
	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	/**
	 * Row 0 is a header, followed by one row per option in hash table order; compound values
	 * become nested tables.
	 */
	public Object[][] toTable() {
		int nRow = 1;
		Object[][] table = new Object[properties.size() + 1][2];
		
		table[0][0] = "key";
		table[0][1] = "value";
		
		Enumeration keys = properties.keys();
		while ( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			
			table[nRow][0] = key;
			
			ProfileValue value = (ProfileValue)properties.get(key);
			if ( value == null ) {
				table[nRow][1] = new String();
			}
			else if ( value instanceof SimpleValue ) {
				table[nRow][1] = value.toString();
			}
			else if ( value instanceof CompoundValue ) {
				CompoundValue compound = (CompoundValue)value;
				table[nRow][1] = compound.toTable();
			}
			else {
				table[nRow][1] = value.toString();
			}
			
			++nRow;
		}
			
		return table;
	}
}
