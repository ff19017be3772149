package com.ibm.ddf.consistency.query;

import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.resource.ResourceInstance;

import java.util.Set;

/**
 * Query methods for the DS Consistency subsystem.
 *
 */
public interface IExpression {

  /**
   * Query the particular DS for resources based on this expression
   * @param pResourceType The type of resources to retrieve
   * @param pDSInvoker The invoker to invoke the DS
   * @return The set of resources returned that comply to the query
   * @throws SearchException if a problem occurs
   */
  public Set<ResourceInstance> query(String pResourceType, IDSInvoker pDSInvoker) throws SearchException;
}
