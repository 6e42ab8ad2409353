/*
 * Visitor over profile values: each value's accept calls the visit method for its own type, so a
 * writer such as JaclScriptWriter produces output by implementing them all.
 */
package com.ibm.wplc.deploy.tasks.utils;

import com.ibm.wplc.deploy.tasks.typedefs.Property;

public interface ProfileValueVisitor {
	public void complete();

	public void initialize();
	
	public void visitCompoundValue(CompoundValue value, ProfileValue parentValue);

	public void visitDynamicProfile(DynamicProfile profile);
	
	public void visitNullOptionValue(NullValue nullValue);
	
	public void visitNullValue(NullValue value);
	
	/**
	 * parentValue is the value this one may inherit entries from, or a NullValue when there is
	 * none.
	 */
	public void visitOptionList(OptionList optionList, ProfileValue parentValue);

	public void visitProperty(Property property);
	
	public void visitPropertyList(PropertyList propertyList, ProfileValue parentValue);
	
	public void visitSimpleList(SimpleList simpleList, ProfileValue parentValue);
	
	public void visitSimpleValue(SimpleValue value);
}
