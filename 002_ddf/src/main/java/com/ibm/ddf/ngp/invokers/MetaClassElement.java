package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.console.utils.Copyright;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Keeps CIM property metadata for one class: a Properties entry per property holding a Boolean
 * under "key", and the set of key property names.
 */
@Copyright
public class MetaClassElement {
	private static final String KEY ="key";
	
	private String className;
	private String parentClassName;
	private Map<String,Properties> cimPropertyMap = new HashMap<String,Properties>();
	private Set<String> keyedProperties = new HashSet<String>();
	
	/**
	 * Constructor
	 * @param className The class name to define meta properties for
	 * @param parentClassName The parent class name or null for none
	 */
	public MetaClassElement(String className, String parentClassName) {
		this.className = className;
		this.parentClassName = parentClassName;
	}
	
	/**
	 * Define the meta property
	 * @param propId The property identifier
	 * @param isKey If this property is keyed or not
	 */
	public void defineCimMetaProperty(String propId, boolean isKey) {
		// Defining the same property again replaces its entry, but once a property is marked as a
		// key it stays in keyedProperties.
		Properties props = new Properties();
		props.put(KEY, Boolean.valueOf(isKey));
		this.addCimMetaPropety(propId, props);
		if(isKey)
			this.keyedProperties.add(propId);
	}

	private void addCimMetaPropety(String propId, Properties properties) {
		this.cimPropertyMap.put(propId, properties);
	}

	
	protected String getParentClassName() {
		return this.parentClassName;
	}
	
	protected String getClassName() {
		return this.className;
	}
	
	/**
	 * Returns null for a property that was never defined.
	 */
	public Properties getCimMetaProperty(String propId) {
		return this.cimPropertyMap.get(propId);
	}
	
	/**
	 * Returns the set held by this element, so changes made by a caller change this element.
	 */
	public Set<String> getKeyedProperties() {
		return this.keyedProperties;
	}
	
}
