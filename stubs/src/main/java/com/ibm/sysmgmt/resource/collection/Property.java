package com.ibm.sysmgmt.resource.collection;

import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceProperty;

/**
 * Stand-in for the server plug-in API's resource property (outside package, not served): a name, a value and a type
 * code, held in DDF's own ResourceProperty, which uses the same codes (1 string, 8 long, 20 string[]) and value text.
 * toString gives "Name: n Type: t Value: v", the property line DDF's smcli parser reads.
 */
public class Property {

	private final ResourceProperty property;

	public Property(String name, Object value, int type) throws ResourceCollectionException {
		try {
			property = new ResourceProperty(name, value, type);
		} catch (ResourceException e) {
			throw new ResourceCollectionException("Property " + name + ": " + e.getMessage(), e);
		}
	}

	public String getName() {
		return property.getName();
	}

	/** The value as text; an array is written "{ 'a', 'b' }". */
	public String getValue() {
		return property.getValue();
	}

	public Object getValueObject() {
		return property.getValueObject();
	}

	public int getType() {
		return property.getType();
	}

	@Override
	public String toString() {
		String value = getValue();
		return "Name: " + getName() + " Type: " + property.getTypeString() + " Value: " + (value == null ? "" : value);
	}
}
