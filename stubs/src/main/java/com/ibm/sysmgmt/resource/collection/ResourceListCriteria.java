package com.ibm.sysmgmt.resource.collection;

/**
 * Stand-in for the server plug-in API's resource query (outside package, not served): a resource type (null: any),
 * a name (null: any) and a filter such as "Guid='...'" or "AccessState=='Unlocked'" (null: none).
 */
public class ResourceListCriteria {

	private final String type;
	private final String name;
	private final String filter;

	public ResourceListCriteria(String type) {
		this(type, null, null);
	}

	public ResourceListCriteria(String type, String name, String filter) {
		this.type = type;
		this.name = name;
		this.filter = filter;
	}

	public String getResourceType() {
		return type;
	}

	public String getResourceName() {
		return name;
	}

	public String getFilter() {
		return filter;
	}
}
