/*
 * Holds one resource section of a rule: a type name, a filter and a verifier, each a set of
 * property lists, and an optional array of property names to sync. Filter and verifier start as
 * empty insertion-ordered sets; the three-argument constructor replaces both with the sets it is
 * given.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.resource.ResourceProperty;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ResourceRecord {

	private String mResourceType; // resource type as defined in rule-file
									// e.g. OperatingSystem
	private Set<List<ResourceProperty>> mFilter = new LinkedHashSet<List<ResourceProperty>>(); // resources required for processing
												// e.g. Node=foo
	
	// Flat key-values List of properties to be validated
	private Set<List<ResourceProperty>> mVerifier = new LinkedHashSet<List<ResourceProperty>>();
	
	/**
	 * Stays null until setPropertiesToSync gets a non-null array.
	 */
	private String[] propsToSync = null; // properties to sync, optional

	public ResourceRecord(String pResourceType) {
		super();
		mResourceType = pResourceType;
	}

	/**
	 * Both sets are stored as passed, so a null argument replaces the empty default with null.
	 */
	public ResourceRecord(String pResourceType, Set<List<ResourceProperty>> pFilter,
			Set<List<ResourceProperty>> pVerifier) {
		this(pResourceType);
		mFilter = pFilter;
		mVerifier = pVerifier;
	}
	
	public void setPropertiesToSync(String[] properties) {
		if (null != properties) {
			// The copy keeps later writes to the caller's array out of this record; the getter
			// returns this internal copy itself.
			propsToSync = new String[properties.length];
			System.arraycopy(properties, 0, propsToSync, 0, properties.length);
		}
	}
	
	public String[] getPropertiesToSync() {
		return propsToSync;
	}

	public String getResourceType() {
		return mResourceType;
	}

	public Set<List<ResourceProperty>> getFilter() {
		return mFilter;
	}

	public Set<List<ResourceProperty>> getVerifier() {
		return mVerifier;
	}
	
}
