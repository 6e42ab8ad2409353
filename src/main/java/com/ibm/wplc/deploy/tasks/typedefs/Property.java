package com.ibm.wplc.deploy.tasks.typedefs;

import com.ibm.wplc.deploy.tasks.utils.ProfileValue;
import com.ibm.wplc.deploy.tasks.utils.ProfileValueVisitor;

import org.apache.tools.ant.BuildException;

/**
 * A nested name/value element of a task, such as &lt;attribute name="x" value="y"/&gt;.  The type is
 * the nested element's name from the task definition, and the index is the property set it belongs to.
 */
public class Property implements ProfileValue {

	/**
	 * index stays 0 unless setIndex is called, so a property that never gets an index counts as
	 * part of set 0.
	 */
	private String name = null;
	private String value = null;
	private String type = null;
	private int index = 0;

	/**
	 * parentValue is not used: the visitor receives only this property.
	 */
	public void accept(ProfileValueVisitor visitor, ProfileValue parentValue) throws BuildException {
		visitor.visitProperty(this);
	}

	public int getIndex() {
		return this.index;
	}

	public String getName() {
		return this.name;
	}

	public String getType() {
		return this.type;
	}

	public String getValue() {
		return this.value;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
