package com.ibm.sysmgmt.resource.collection;

/**
 * Stand-in for the server plug-in API's filter on one end of a relationship (outside package, not served): a
 * resource type and, optionally, the resource's id.
 */
public class ResourceFilter {

	private final String id;
	private final String type;

	public ResourceFilter(String type) {
		this(null, type);
	}

	public ResourceFilter(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public boolean matches(ResourceReference r) {
		return (type == null || type.equals(r.getResourceType())) && (id == null || id.equals(r.getResourceId()));
	}
}
