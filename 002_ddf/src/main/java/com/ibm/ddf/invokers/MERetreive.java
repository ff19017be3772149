/*
 * Adapts an IDSInvoker to IDSRetrieve for the ME layer by routing queries to the invoker's
 * ME-specific methods, getMEResources and getMERelationships, rather than the generic ones the CIM
 * and DCM adapters use. The invoker is supplied once at construction and shared by all calls, and
 * the layer name is the ME constant of ResourceInstance.ResourceLayer.
 */
package com.ibm.ddf.invokers;

import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;
import java.util.Set;

@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public class MERetreive implements IDSRetrieve {

  private IDSInvoker invoker;

  public MERetreive(IDSInvoker invoker) {
    this.invoker = invoker;
  }

  @Override
  public ResourceInstance[] getFilteredResources(boolean collectTotalScanned, int ruleNumber,
      String resourceType, FilterRecord filter,
      ResourceProperty[] propertiesToRetrieve) throws InvokerException {
    // getMEResources takes only the property conditions, a set of condition lists, so the
    // FilterRecord is reduced to getPropFilter, and a null filter yields a null set instead of
    // throwing a NullPointerException.
    Set<List<Condition>> filterProps = filter == null ? null : filter.getPropFilter();
    return invoker.getMEResources(collectTotalScanned, ruleNumber, resourceType, filterProps, propertiesToRetrieve);

  }

  @Override
  public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType)
      throws InvokerException {
    return invoker.getMERelationships(relType, srcType, trgType);
  }

  @Override
  public String getLayerName() {
    return ResourceInstance.ResourceLayer.ME.toString();
  }

  @Override

  public ResourceInstance[] getRelatedResources(String associationType, ResourceInstance instance, String resultClass,		
      ResourceProperty[] pPropertiesToRetrieve) throws InvokerException 

  {
    return null;
  }
}
