package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server plug-in API's resource (outside package, not served): a reference (type, name, id) and
 * its properties. toString gives the header and property lines of the server's resource listing.
 */
public class ResourceInstance {

	private final ResourceReference reference;
	private final List<Property> properties = new ArrayList<Property>();

	public ResourceInstance(ResourceReference reference) {
		this.reference = reference;
	}

	public ResourceReference getResourceReference() {
		return reference;
	}

	public String getResourceType() {
		return reference.getResourceType();
	}

	public String getResourceName() {
		return reference.getResourceName();
	}

	public String getResourceId() {
		return reference.getResourceId();
	}

	/** Every resource the service returns exists. */
	public String getExistenceState() {
		return "true";
	}

	/** Every resource the service returns comes from its cache. */
	public boolean getOriginatedFromRCS() {
		return true;
	}

	public Property[] getProperties() {
		return properties.toArray(new Property[0]);
	}

	public Property getProperty(String name) {
		for (Property p : properties) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** Adds the property, or replaces the one of the same name. */
	public void setProperty(Property property) {
		removeProperty(property.getName());
		properties.add(property);
	}

	public void removeProperty(String name) {
		properties.remove(getProperty(name));
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("Type: ").append(getResourceType()).append("  Name: ")
				.append(getResourceName()).append("  Id: ").append(getResourceId()).append("  Exists: ")
				.append(getExistenceState());
		for (Property p : properties) {
			s.append("\n\tProperty:  ").append(p);
		}
		return s.toString();
	}
}
