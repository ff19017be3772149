package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server plug-in API's relationship query (outside package, not served): a relationship matches
 * when it matches any of its filters.
 */
public class RelationshipListCriteria {

	private final List<RelationshipFilter> filters = new ArrayList<RelationshipFilter>();

	public void addRelationshipFilter(RelationshipFilter f) {
		filters.add(f);
	}

	public boolean matches(RelationshipInstance r) {
		for (RelationshipFilter f : filters) {
			if (f.matches(r)) {
				return true;
			}
		}
		return false;
	}
}
