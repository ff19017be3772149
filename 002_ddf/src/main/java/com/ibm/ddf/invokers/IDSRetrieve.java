/*
 * Defines the common query contract that each data-source layer adapter implements, so code can
 * fetch filtered resources, relationships and related resources without knowing which layer
 * answers, while getLayerName identifies the layer.
 */
package com.ibm.ddf.invokers;

import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;

@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public interface IDSRetrieve {

  /**
   * The CIM, DCM and ME adapters pass collectTotalScanned and ruleId straight to their invoker,
   * and filter may be null, which the ME adapter turns into a null property filter.
   */
  ResourceInstance[] getFilteredResources(boolean collectTotalScanned, int ruleId, String resourceType,
                                          FilterRecord filter,
                                          ResourceProperty[] propertiesToRetrieve) throws InvokerException;

  RelationshipInstance[] getRelationships(String relationshipType,
                                          String srcType,
                                          String trgType) throws InvokerException;

  ResourceInstance[] getRelatedResources(String relationshipType,
			                        					     ResourceInstance srcInstance,
			                        					     String trgType,
			                        					     ResourceProperty[] propertiesToRetrieve) throws InvokerException;

  String getLayerName();
}
