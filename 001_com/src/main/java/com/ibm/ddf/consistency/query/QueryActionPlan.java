package com.ibm.ddf.consistency.query;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logic to invoke a data service and execute a QueryRecord against a resource type.
 *
 */
public class QueryActionPlan {
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

  /**
   * Execute the action plan of a query: perform the query against the resource type and add the returned set of resources to the report.
   * Note that if the query is incorrect an exception is thrown; an empty query is only logged.
   * @param pQuery QueryRecord to execute
   * @param pDSInvoker Data service invoker used to execute the query
   * @throws InvokerException if the query fails
   */
  public static void execute(QueryRecord pQuery, IDSInvoker pDSInvoker) throws InvokerException {
    try {
      // Parsed without a root expression. A null tree means the query was blank, which is only
      // logged and adds nothing to the report.
      IExpression tree = QueryParser.parse(null, pQuery.getQuery());
      Set<ResourceInstance> resources = null;
      if (tree != null) {
        resources = tree.query(pQuery.getResourceType(), pDSInvoker);
        ReportFactory.addQueryResourceSet(pQuery.getID(), resources);
      } else {
        MYLOGGER.log(Level.SEVERE, "*** Query is either null or empty ***");
      }
    } catch (SearchException searchEx) {
      // Parse and query failures reach the caller as InvokerException carrying the record ID.
      throw new InvokerException("*** Exception occurred during action plan processing for record ID: " + pQuery.getID() + " ***",  searchEx);
    }
  }
}
