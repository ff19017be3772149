/*
 * Describes one resource side of a rule: a resource type name, an optional numeric id, a filter
 * held as a FilterRecord, and a verifier given as a set of condition lists. Constructors that take
 * a raw condition set wrap it in a new FilterRecord, while those that take a FilterRecord store it
 * as given. Every constructor except the one-argument one stores the passed verifier set itself.
 * That one keeps its own empty LinkedHashSet and leaves the filter null. Properties to sync are
 * set separately after construction.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.console.utils.Copyright;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Copyright(value =

"\n" +

		"\n" +

		"Licensed Materials - Property of Example Vendor\n" +

		"\n" +

		"(C) Copyright Example Vendor Ltd. 2013 All Rights Reserved.\n" +

		"\n" +

		"US Government Users Restricted Rights - Use, duplication or\n" +

		"disclosure restricted by GSA ADP Schedule Contract with\n" +

		"Example Vendor Ltd.\n" +

		"\n" +

		"\n"

)
public class ResourceRecord {
	/**
	 * resource type
	 */

	private String mResourceType;
	/**
	 * Stays 0 unless one of the id-taking constructors is used.
	 */
	private int mId;

	/**
	 * filter
	 */

	private FilterRecord mFilter;

	/**
	 * verifier
	 */

	private Set<List<Condition>> mVerifier = new LinkedHashSet<List<Condition>>();

	/**
	 * Null until setPropertiesToSync receives a non-null array.
	 */
	private String[] propsToSync = null;

	public ResourceRecord(String pResourceType) {
		this.mResourceType = pResourceType;
	}

	public ResourceRecord(String pResourceType, Set<List<Condition>> pFilter, Set<List<Condition>> pVerifier) {
		this(pResourceType);
		this.mFilter = new FilterRecord(pFilter);
		this.mVerifier = pVerifier;
	}

	public ResourceRecord(String pResourceType, Set<List<Condition>> pFilter, Set<List<Condition>> pVerifier, int pId) {
		this(pResourceType);
		this.mFilter = new FilterRecord(pFilter);
		this.mVerifier = pVerifier;
		this.mId = pId;
	}

	public ResourceRecord(String pResourceType, FilterRecord pFilter, Set<List<Condition>> pVerifier) {
		this.mResourceType = pResourceType;
		this.mFilter = pFilter;
		this.mVerifier = pVerifier;
	}

	public ResourceRecord(String pResourceType, FilterRecord pFilter, Set<List<Condition>> pVerifier, int pId) {
		this(pResourceType, pFilter, pVerifier);
		this.mId = pId;
	}

	public void setPropertiesToSync(String[] properties) {
		// A null argument leaves any earlier value in place. Otherwise the array is copied, so
		// later element changes by the caller do not reach this record.
		if (null != properties) {
			propsToSync = new String[properties.length];
			System.arraycopy(properties, 0, propsToSync, 0, properties.length);
		}
	}

	public int getId() {
		return mId;
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public String[] getPropertiesToSync() {
		return propsToSync;
	}

	public String getResourceType() {
		return mResourceType;
	}

	public FilterRecord getFilter() {
		return mFilter;
	}

	public Set<List<Condition>> getVerifier() {
		return mVerifier;
	}
}
