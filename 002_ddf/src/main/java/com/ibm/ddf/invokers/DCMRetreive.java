/*
 * Wraps an IDSInvoker for the DCM layer of IDSRetrieve by forwarding each filtered-resource or
 * relationship call, with its arguments unchanged, to the invoker given at construction. The layer
 * name is the DCM constant of ResourceInstance.ResourceLayer. The same invoker is also exposed
 * through a getter for callers that need its other operations.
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
public class DCMRetreive implements IDSRetrieve {

  private IDSInvoker dsCLIInvoker;

  public DCMRetreive(IDSInvoker invoker) {
    dsCLIInvoker = invoker;
  }

  @Override
  public RelationshipInstance[] getRelationships(String relatiohshipType, String srcType, String tgtType)
      throws InvokerException {
    return dsCLIInvoker.getRelationships(relatiohshipType, srcType, tgtType);
  }

  @Override
  public ResourceInstance[] getFilteredResources(boolean collectTotalScanned, int ruleId, String resourceType,
      FilterRecord filter,
      ResourceProperty[] propertiesToRetrieve) throws InvokerException {
    // Uses the generic getResources call with the full FilterRecord, the same path the CIM adapter
    // takes.
    return dsCLIInvoker.getResources(collectTotalScanned, ruleId, resourceType, filter, propertiesToRetrieve);
  }

  @Override
  public String getLayerName() {
    return ResourceInstance.ResourceLayer.DCM.toString();
  }

  /**
   * Returns the delegate so callers can reach IDSInvoker operations outside IDSRetrieve, such as
   * discover or removeResource.
   */
  public IDSInvoker getDsCLIInvoker() {
    return dsCLIInvoker;
  }

  @Override	
  public ResourceInstance[] getRelatedResources(String associationType, ResourceInstance instance, String resultClass,		
      ResourceProperty[] pPropertiesToRetrieve) throws InvokerException 	
  {
      return null;
  }

}
