/*
 * Adapts an IDSInvoker to the IDSRetrieve contract for the CIM layer. Filtered resource queries
 * and related-resource lookups go straight to the wrapped invoker with their arguments unchanged.
 * The layer name comes from the CIM constant of ResourceInstance.ResourceLayer, and the invoker is
 * fixed at construction and shared by every call.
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
public class CIMRetreive implements IDSRetrieve {

  /**
   * Backend that performs every query, set once by the constructor.
   */
  private IDSInvoker invoker;

  public CIMRetreive(IDSInvoker invoker) {
    this.invoker = invoker;
  }

  @Override
  public ResourceInstance[] getFilteredResources(boolean collectTotalScanned, int ruleNumber,
      String resourceType, FilterRecord filter,
      ResourceProperty[] propertiesToRetrieve) throws InvokerException {
    // Passes the whole FilterRecord through, unlike the ME adapter, which hands the invoker only
    // its property filter.
    return invoker.getResources(collectTotalScanned, ruleNumber, resourceType, filter, propertiesToRetrieve);

  }

  @Override
  public RelationshipInstance[] getRelationships(String relType, String srcType, String trgType)
      throws InvokerException {
    return null;
  }

  @Override
  public String getLayerName() {
    // Gives the enum constant's string form, so callers can tell this adapter's results apart from
    // the DCM and ME ones.
    return ResourceInstance.ResourceLayer.CIM.toString();
  }

@Override

public ResourceInstance[] getRelatedResources(String associationType, ResourceInstance instance, String resultClass,		
		ResourceProperty[] pPropertiesToRetrieve) throws InvokerException 

{
	return invoker.getRelatedResources(associationType, instance, resultClass, pPropertiesToRetrieve);

}
}
