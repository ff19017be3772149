package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.console.utils.Copyright;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter record structure
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class FilterRecord {
    private RelationshipRecord mRelationship;

    private ResourceRecord mResource; // inner resource record

    /**
     * Both constructors replace this with the caller's set and keep the same reference. Later
     * changes the caller makes to that set show through getPropFilter, and a null argument leaves
     * this null.
     */
    private Set<List<Condition>> mFilter = new LinkedHashSet<List<Condition>>(); // properties
                                                                                    // matching

    private ResourceRecord mExtResource; // external resource record

    /***
     * Create record, simple
     *
     * @param pFilter
     *            filter for inner resources
     */
    public FilterRecord(Set<java.util.List<Condition>> pFilter) {
	mFilter = pFilter;
    }

    /**
     * Creates complex record
     *
     * @param pPropFilter
     *            filter for inner resource
     * @param pRelationship
     *            relationship used in the rule
     * @param pResource
     *            inner resource record
     */
    public FilterRecord(Set<java.util.List<Condition>> pPropFilter,
	    RelationshipRecord pRelationship, ResourceRecord pResource) {
	mFilter = pPropFilter;
	mRelationship = pRelationship;
	mResource = pResource;
    }

    /**
     * Return name of the resource type for given id. Looks into the external
     * resource, then the inner resource
     *
     * @param resTypeKey
     *            key id
     *
     * @return resource Type
     * @throws RuleParserException
     *             if resource not found
     */
    public String getResourceType(RelationshipRecord.ResourceTypeKey resTypeKey)
	    throws RuleParserException {
	// Maps the key to id 1 or 2. The external record is tried before the inner one, so if both
	// carry the same id, the external type wins. Both records must be set even when the external
	// one would match, so setExtResource has to be called before this.
	final int id;
	switch (resTypeKey) {
	case ResourceType_1:
	    id = 1;
	    break;
	case ResourceType_2:
	    id = 2;
	    break;
	default:
	    throw new RuleParserException("Illegal key value: " + resTypeKey);
	}
	if (mExtResource == null) {
	    throw new RuleParserException("External resource record is null");
	}
	if (mResource == null) {
	    throw new RuleParserException("Inner resource record is null");
	}
	final String resourceType;
	if (mExtResource.getId() == id) {
	    resourceType = mExtResource.getResourceType();
	} else if (mResource.getId() == id) {
	    resourceType = mResource.getResourceType();
	} else {
	    throw new RuleParserException(
		    "Inner resource does not match id: " + id);
	}
	return resourceType;
    }

    public Set<List<Condition>> getPropFilter() {
	return mFilter;
    }

    public ResourceRecord getResource() {
	return mResource;
    }

    public RelationshipRecord getRelationship() {
	return mRelationship;
    }

    /**
     * Must be set before getResourceType, which throws while this is null.
     */
    public void setExtResource(ResourceRecord record) {
	mExtResource = record;
    }
}
