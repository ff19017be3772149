package com.ibm.sysmgmt.resource.collection;

/**
 * Stand-in for the server plug-in API's reference to a resource (outside package, not served): its type, name and id.
 */
public class ResourceReference {

	private final String type;
	private final String name;
	private final String id;

	public ResourceReference(String type, String name, String id) {
		this.type = type;
		this.name = name;
		this.id = id;
	}

	public String getResourceType() {
		return type;
	}

	public String getResourceName() {
		return name;
	}

	public String getResourceId() {
		return id;
	}
}
