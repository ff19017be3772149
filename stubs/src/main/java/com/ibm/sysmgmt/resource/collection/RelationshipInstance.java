package com.ibm.sysmgmt.resource.collection;

/**
 * Stand-in for the server plug-in API's relationship (outside package, not served): an id, a type and its two ends.
 */
public class RelationshipInstance {

	private final String id;
	private final String type;
	private final ResourceReference source;
	private final ResourceReference target;

	public RelationshipInstance(String id, String type, ResourceReference source, ResourceReference target) {
		this.id = id;
		this.type = type;
		this.source = source;
		this.target = target;
	}

	public String getRelationshipId() {
		return id;
	}

	public String getRelationshipType() {
		return type;
	}

	public ResourceReference getSourceReference() {
		return source;
	}

	public ResourceReference getTargetReference() {
		return target;
	}
}
