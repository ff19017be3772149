package com.ibm.sysmgmt.resource.collection;

/**
 * Stand-in for the server plug-in API's relationship filter (outside package, not served): a relationship type and
 * a filter on each end (null: any).
 */
public class RelationshipFilter {

	private final String type;
	private ResourceFilter source;
	private ResourceFilter target;

	public RelationshipFilter(String type) {
		this.type = type;
	}

	public void setSourceResourceFilter(ResourceFilter f) {
		source = f;
	}

	public void setTargetResourceFilter(ResourceFilter f) {
		target = f;
	}

	public boolean matches(RelationshipInstance r) {
		return type.equals(r.getRelationshipType()) && (source == null || source.matches(r.getSourceReference()))
				&& (target == null || target.matches(r.getTargetReference()));
	}
}
