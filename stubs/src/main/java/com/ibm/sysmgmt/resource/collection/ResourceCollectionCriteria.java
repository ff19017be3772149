package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server plug-in API's query over several resource queries (outside package, not served): a
 * resource matches when it matches any of them.
 */
public class ResourceCollectionCriteria {

	private final List<ResourceListCriteria> criteria = new ArrayList<ResourceListCriteria>();

	public void addResourceListCriteria(ResourceListCriteria c) {
		criteria.add(c);
	}

	public List<ResourceListCriteria> getResourceListCriteria() {
		return criteria;
	}
}
