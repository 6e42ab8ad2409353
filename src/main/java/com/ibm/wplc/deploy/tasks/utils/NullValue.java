/*
 * Stands for a missing or empty profile value: it prints as the empty string, resolves nothing,
 * and dispatches to visitNullValue.
 */
package com.ibm.wplc.deploy.tasks.utils;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class NullValue implements OptionValue {
	public void accept(ProfileValueVisitor visitor, ProfileValue parentValue)
														throws BuildException {
		visitor.visitNullValue(this);
	}
	
	public void resolveProperties(Project project) {
		return;
	}
	
	@Override
	public String toString() {
		return new String();
	}

}
