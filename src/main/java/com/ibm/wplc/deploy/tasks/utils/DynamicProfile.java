/*
 * Holds deployment settings as global string properties plus an ordered list of instance property
 * sets whose values are ProfileValue objects. Set 0 is the default set and is created by the
 * constructor. Later sets from createNewPropertySet fall back to it on lookup, so a key missing in
 * set 2 reads its set 0 value. Every instance read and write goes through instanceProperties,
 * which the load and set methods keep pointing at the set indexed by currentPropertySet, so a
 * caller must select a set before adding to it. formatValue expands the small inline tag language
 * that string values may carry.
 */
package com.ibm.wplc.deploy.tasks.utils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DynamicProfile implements ProfileValue {
	
	/**
	 * A value with no '<' is returned unchanged. Otherwise it is wrapped in a root element and
	 * parsed, its top-level tags are rewritten, and the root's combined text is returned. Example:
	 * "jdbc:<u>db</u>" gives "jdbc:DB". Any failure, including malformed markup or an unknown tag,
	 * returns the raw input. value must be non-null, because contains is called before the try.
	 */
	public static String formatValue(String value, boolean maskPasswords) {
		if ( !value.contains("<") ) {
			return value;
		}
		else {
			StringBuffer buffer = new StringBuffer("<root>");
			buffer.append(value);
			buffer.append("</root>");
			try {
				Element last = processValueTags(XMLHelper.getFirstChildElement(XMLHelper.getDocument(buffer.toString(), false)), maskPasswords);
				
				return last.getTextContent();
			}
			catch(Exception e) {
				return value;
			}
		}
	}
	
	/**
	 * Rewrites only the direct child elements of element; tags nested inside one of them are not
	 * handled separately and only contribute their text. maskPasswords selects log output:
	 * comments are shown as "(Comment:  ...)" and passwords are replaced, while with it off
	 * comments are emptied and passwords are kept.
	 */
	private static Element processValueTags(Element element, boolean maskPasswords) throws BuildException {
		Element e = XMLHelper.getFirstChildElement(element);
		while ( e != null ) {
			String name = e.getLocalName();
			if ( name.equals("c") || name.equals("comment") ) {
				if ( maskPasswords ) {
					e.setTextContent("(Comment:  " + e.getTextContent() + ")");
				}
				else {
					e.setTextContent("");
				}
			}
			else if ( name.equals("d") || name.equals("default") ) {
				// The default applies only when the tag body is blank after trimming: <d
				// value="x"> </d> yields x, while <d value="x">y</d> yields y.
				String text = e.getTextContent().trim();
				if ( text.equals(new String() ) ) {
					e.setTextContent(e.getAttribute("value"));
				}
			}
			else if ( name.equals("u") || name.equals("upper") ) {
				e.setTextContent(e.getTextContent().toUpperCase());
			}
			else if ( name.equals("l") || name.equals("lower") ) {
				e.setTextContent(e.getTextContent().toLowerCase());
			}
			else if ( name.equals("p") || name.equals("pw") || name.equals("password") ) {
				if ( maskPasswords ) {
					// A log attribute supplies the text shown in place of the password; without
					// one the fixed marker is used.
					Node node = e.getAttributes().getNamedItem("log");
					if ( node == null ) {
						e.setTextContent("PASSWORD_REMOVED");
					}
					else {
						e.setTextContent(node.getNodeValue());
					}
				}
			}
			else {
				// Skips the remaining tags; formatValue catches this and falls back to the
				// unformatted value.
				throw new BuildException("Undefined formatting tag, " + name + ", encountered.  Formatting terminated.");	
			}

			e = XMLHelper.getNextSiblingElement(e);
		}
		
		return element;
	}

	/**
	 * Index into propertySets of the set that instanceProperties refers to; 0 is the default set.
	 */
	private int currentPropertySet = 0;
	private Properties globalProperties = new Properties();
	private Properties instanceProperties = null;
	/**
	 * Only grows by appending, so a set index stays valid once createNewPropertySet has returned
	 * it.
	 */
	private Vector propertySets = new Vector();
	
	public DynamicProfile() {
		super();
		instanceProperties = new Properties();
		propertySets.add(currentPropertySet, instanceProperties);
	}

	public void accept(ProfileValueVisitor visitor, ProfileValue profile)
															throws BuildException {
		visitor.visitDynamicProfile(this);
	}
	
	public void addGlobalProperty(String key, String value) {
		globalProperties.put(key, value);
	}
	
	public void addInstanceProperty(String key, ProfileValue value) {
		addInstanceProperty(key, value, false);
	}
	
	/**
	 * Looks only in the current set, not the default, so a later set can shadow a default value. A
	 * stored NullValue counts as absent, so a key from initializeInstanceProperty is filled by the
	 * first non-overwriting add, while any other existing value is kept unless overwrite is true.
	 */
	public void addInstanceProperty(String key, ProfileValue value, boolean overwrite) {
		ProfileValue currentValue = getInstanceProperty(key, false);
		if ( currentValue instanceof NullValue || overwrite ) {
			instanceProperties.put(key, value);	
		}
	}
	
	public void addInstanceProperty(String key, String value) {
		addInstanceProperty(key, new SimpleValue(value), false);
	}
	
	public void addInstanceProperty(String key, String value, boolean overwrite) {
		addInstanceProperty(key, new SimpleValue(value), overwrite);
	}
	
	public boolean containsGlobalProperty(String key) {
		return globalProperties.containsKey(key);
	}
	
	public boolean containsInstanceProperty(String key) {

		// Unlike addInstanceProperty, this forwards to set 0, so a key known only in the default
		// set counts as present from a later set.
		return ( !( getInstanceProperty(key, true) instanceof NullValue ) );
		
	}
	
	/**
	 * Appends an empty set and returns its index without selecting it; pass the result to
	 * setCurrentPropertySet before adding values to the new set.
	 */
	public int createNewPropertySet() {
		int index = propertySets.size();
		
		propertySets.add(index, new Properties());
		
		return index;
	}

	public int getCurrentPropertySet() {
		return currentPropertySet;
	}

	public Properties getGlobalProperties() {
		return globalProperties;
	}
	
	public String getGlobalProperty(String key) {
		return formatValue((String)globalProperties.get(key), false);
	}
	
	/**
	 * Collects the union of keys over all sets, default set first, dropping duplicates; order
	 * within one set follows Properties enumeration and is not defined. Walking the sets moves the
	 * current set, so the original index is saved and restored before returning.
	 */
	public Vector getInstanceKeys() {	
		int current = getCurrentPropertySet();
		
		loadDefaultPropertySet();
		
		Vector keys = new Vector();
		Enumeration e = instanceProperties.propertyNames(); 
		while ( e.hasMoreElements() ) {
			keys.add((String)e.nextElement());
		}
		while ( loadNextPropertySet() ) {
			e = instanceProperties.propertyNames();
			while ( e.hasMoreElements() ) { 
				String key = (String)e.nextElement();
				if ( !keys.contains(key) ) {
					keys.add(key);
				}
			}
		}
		setCurrentPropertySet(current);
		
		return keys;
	}
	
	public ProfileValue getInstanceProperty(String key) {
		return getInstanceProperty(key, true);
	}
	
	/**
	 * Never returns null: a missing key yields a fresh NullValue. With forward set and a
	 * non-default current set, a key absent there is read from set 0.
	 */
	public ProfileValue getInstanceProperty(String key, boolean forward) {
		ProfileValue value = (ProfileValue)instanceProperties.get(key);
		if ( value == null && currentPropertySet > 0 && forward) {
			value = (ProfileValue)((Properties)propertySets.get(0)).get(key);
		}
		if ( value == null ) {
			value = new NullValue();
		}
		
		return value;
	}
	
	/**
	 * Retrieves a Properties object containing a flat mapping of everything that
	 * has been set within this profile.
	 * 
	 * @return the global and instance properties of this profile
	 */
	public BeanProperties getProperties ( ) {
		BeanProperties props = new BeanProperties();
		Enumeration keys = null;
		ProfileValue instanceProperty = null;
		String key = null;
		
		//capture values globally first
		keys = globalProperties.propertyNames();
		while(keys.hasMoreElements()){
			key = (String) keys.nextElement();
			props.setProperty(key, DynamicProfile.formatValue(globalProperties.get(key).toString(), false));
		}
			
		// Keys come from every set, but each value is read from the current set with default
		// fallback, so a key defined only in some other non-default set yields an empty string
		// here.
		Vector instanceKeys = getInstanceKeys();
		for(Object element : instanceKeys){
			key = (String) element;
			instanceProperty = getInstanceProperty(key);
			
			//if we encounter a null value, we need to set an empty string
			if(instanceProperty instanceof NullValue){
				props.setProperty(key, new String());
			}else if(instanceProperty instanceof ProfileIteration){
				props.setProperty(key, ((ProfileIteration)instanceProperty).toTable());
			}else{
				props.setProperty(key, DynamicProfile.formatValue(instanceProperty.toString(), false));
			}
		}
		
		return props;
	}

	public int getPropertySetCount() {
		return propertySets.size();
	}
	
	public void initializeGlobalProperty(String key) {
		addGlobalProperty(key, "");
	}
	
	public void initializeInstanceProperty(String key) {
		addInstanceProperty(key, new NullValue(), true);
	}
	
	/**
	 * Selects set 0; followed by repeated loadNextPropertySet calls, this visits sets 1 onward, as
	 * getInstanceKeys and the script writer do.
	 */
	public void loadDefaultPropertySet () {
		currentPropertySet = 0;
		instanceProperties = (Properties)propertySets.get(currentPropertySet);
	}
	
	public void loadFirstPropertySet () {
		// Falls back to the default set when no extra set exists.
		if ( propertySets.size() > 1) {
			currentPropertySet = 1;
			instanceProperties = (Properties)propertySets.get(currentPropertySet);
		}
		else {
			loadDefaultPropertySet();
		}
	}
	
	public boolean loadNextPropertySet() {
		// Advances only while another set exists; otherwise it returns false and stays on the last
		// set.
		boolean hasNext = (propertySets.size() > (currentPropertySet + 1));
		
		if ( hasNext ) {
			++currentPropertySet;
			instanceProperties = (Properties)propertySets.get(currentPropertySet);
		}
		
		return hasNext;
	}
	
	/**
	 * index must lie from 0 to getPropertySetCount() minus 1, or Vector.get throws.
	 */
	public void setCurrentPropertySet(int index) {
		currentPropertySet = index;
		instanceProperties = (Properties)propertySets.get(currentPropertySet);
	}
}
