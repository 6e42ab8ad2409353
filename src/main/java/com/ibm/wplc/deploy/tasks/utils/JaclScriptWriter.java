/*
 * Writes a DynamicProfile as script variable assignments, visiting each profile value and printing
 * it in a bracketed list syntax. Lists use braces by default. useJythonFormat switches open and
 * close to square brackets and must be called before visiting to affect all of the output. Text
 * goes out through print, println and flush inherited from ScriptWriterVisitor.
 */
package com.ibm.wplc.deploy.tasks.utils;

import com.ibm.wplc.deploy.tasks.typedefs.Property;

import java.io.File;
import java.util.Enumeration;

public class JaclScriptWriter extends ScriptWriterVisitor {
	private char open = '{';
	private char close = '}';
	
	public JaclScriptWriter(File outputFile) {
		super(outputFile);
	}

	private void printKeyValuePair(String key, ProfileValue value) {
		print(" -");
		print(key);
		// The NullValue parent stops a nested option list from inheriting entries from an outer
		// parent.
		value.accept(this, new NullValue());
		flush();
	}
	
	/**
	 * Each element receives parentValue, which lets it inherit from the matching default-set
	 * value.
	 */
	private void printList(Enumeration elements, ProfileValue parentValue) {
		print(' ');
		print(open);

		Enumeration e = elements;
		while( e.hasMoreElements() ) {
			print(' ');
			((ProfileValue)e.nextElement()).accept(this, parentValue);
			if ( !e.hasMoreElements() ) {
				print(" ");
			}
		}
		
		print(close);
		flush();
	}
	
	public void useJythonFormat() {
		open = '[';
		close = ']';
	}
	
	public void visitCompoundValue(CompoundValue value, ProfileValue parentValue) {
		
		print(' ');
		print(open);
		Enumeration e = value.getValues();
		while( e.hasMoreElements() ) {
			((ProfileValue)e.nextElement()).accept(this, new NullValue());
		}
		print(close);
		flush();
	}
	
	public void visitDynamicProfile(DynamicProfile profile) {
		String value;
		
		Enumeration keys = profile.getGlobalProperties().propertyNames();
		while ( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			value = profile.getGlobalProperty(key);
			
			print("set ");
			print(key);
			print(' ');
			print(open);
			print((value == null)?"":value);
			print(close);
			println();
			flush();
		}
		
		// Instance keys become plural variables, so key server is written as "set servers {...}".
		// When extra sets exist, the default set's value is not written itself but is passed as
		// parent to each later set's value, and keys missing from a later set read through to it.
		Enumeration instanceKeys = profile.getInstanceKeys().elements();
		while ( instanceKeys.hasMoreElements() ) {
			String key = (String)instanceKeys.nextElement();
			
			print("set ");
			print(key);
			print("s ");
			print(open);
			
			// Restarting at set 0 for each key lets loadNextPropertySet walk sets 1 onward again;
			// after the loop the profile is left on its last set.
			profile.loadDefaultPropertySet();
			
			if ( profile.getPropertySetCount() > 1 ) {
				ProfileValue defaultValue = profile.getInstanceProperty(key);
				while ( profile.loadNextPropertySet() ) {
					profile.getInstanceProperty(key).accept(this, defaultValue);
				}
			}
			else {
				profile.getInstanceProperty(key).accept(this, new NullValue());				
			}
			
			print(' ');
			print(close);
			println();
			flush();
		}
	}
	
	public void visitNullOptionValue(NullValue value) {
		return;
	}
	
	public void visitNullValue(NullValue value) {
		print(' ');
		print(open);
		print(close);
		flush();
	}
	
	public void visitOptionList(OptionList optionList, ProfileValue parentValue) {
		print(' ');
		print(open);
		
		Enumeration keys = optionList.getPropertyNames();
		while ( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			ProfileValue value = optionList.getProperty(key);

			printKeyValuePair(key, value);
		}
		
		// options only present in the parent list are inherited
		if ( parentValue instanceof OptionList) {
			// Example: a parent with -a 1 -b 2 and a child with -a 3 print -a from the child and
			// -b from the parent.
			OptionList parent = (OptionList)parentValue;
			keys = parent.getPropertyNames();
			while ( keys.hasMoreElements() ) {
				String key = (String)keys.nextElement();
			
				if ( !optionList.hasProperty(key) ) { 
					ProfileValue value = parent.getProperty(key);
		
					printKeyValuePair(key, value);
				}
			}
		}
		
		print(close);
		flush();
	}
	
	/**
	 * Prints a name/value pair with no leading space, in the form "{ {name} {value }}".
	 */
	public void visitProperty(Property property) {
		print(open);
		print(' ');
		print(open);
		print(property.getName());
		print(close);
		print(' ');
		print(open);
		print(DynamicProfile.formatValue(property.getValue(), false));
		print(' ');
		print(close);
		print(close);
		flush();
	}
	
	public void visitPropertyList(PropertyList list, ProfileValue parentValue) {
		printList(list.getListElements(), parentValue);
	}
	
	public void visitSimpleList(SimpleList list, ProfileValue parentValue) {
		printList(list.getListElements(), parentValue);
	}
	
	public void visitSimpleValue(SimpleValue value) {
		print(' ');
		print(open);
		// formatValue runs with masking off, so password tags keep their text in the script.
		print(DynamicProfile.formatValue(value.toString(), false));
		print(close);
		flush();
	}

}
