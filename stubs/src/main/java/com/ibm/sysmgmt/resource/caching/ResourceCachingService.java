package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

/**
 * Stand-in for the server plug-in API's resource cache service (outside package, not served): the resources and
 * relationships the server holds, with the calls the DDF plug-in (015_server) makes. standin.ds.DataSet implements
 * it over the server stand-in's data set.
 */
public interface ResourceCachingService {

	ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;

	/** The resources of relatedType linked to the resource by a relationship of relationshipType. */
	ResourceInstance[] getRelatedResources(ResourceReference resource, String relationshipType, String relatedType)
			throws ResourceCachingException;

	RelationshipInstance[] getRelationships(RelationshipListCriteria criteria) throws ResourceCachingException;

	/** Removes the resource and its relationships. */
	void removeResource(ResourceReference resource) throws ResourceCachingException;

	void removeRelationship(String relationshipId) throws ResourceCachingException;

	/** Stores the resource's properties in place of the held ones. */
	void changeResource(ResourceInstance resource) throws ResourceCachingException;
}
