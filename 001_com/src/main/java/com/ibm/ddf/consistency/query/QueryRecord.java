package com.ibm.ddf.consistency.query;

import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;

/**
 * Record to define a query to the DDF Consistency subsystem with a given resource type, unique ID, description and query
 *
 */
public class QueryRecord {
  /**
   * Key string to define the description stanza
   */
  public static final String DESCRIPTION_STANZA = "Description";
  /**
   * Key string for the unique ID stanza
   */
  public static final String ID_STANZA = "ID";
  /**
   * Equals operator
   */
  public static final String EQUALS_STANZA = ":=";
  private String mDescription;
  private String mResourceType;
  private String mQuery;
  /**
   * Stored boxed, so getID returns an Integer made from the int given to the constructor.
   */
  private Integer mID;

  /**
   * Constructor
   * @param pResourceType resource type to query
   * @param pNumber unique query ID
   * @param pDescription query description
   * @param pQuery query to execute against the resource type
   */
  public QueryRecord(String pResourceType, int pNumber, String pDescription, String pQuery) {
    // Values are stored as given. The query is only parsed when execute runs.
    mResourceType = pResourceType;
    mID = pNumber;
    mDescription = pDescription;
    mQuery = pQuery;
  }

  /**
   * Execute this query record
   * @param dsInvoker the invoker to the appropriate data service
   * @throws InvokerException if the query fails to execute
   */
  public void execute(IDSInvoker dsInvoker) throws InvokerException {
    // The query is parsed anew on every call, so a change made through setQuery applies to the
    // next execution. Parse and query failures arrive as InvokerException.
    QueryActionPlan.execute(this, dsInvoker);
  }

  /**
   * @return its resource type
   */
  public String getResourceType() {
    return mResourceType;
  }

  /**
   * @return its ID
   */
  public Integer getID() {
    return mID;
  }

  /**
   * @return the query definition
   */
  public String getQuery() {
    return mQuery;
  }

  /**
   * @param pQuery the query text to set
   */
  public void setQuery(String pQuery) {
    mQuery = pQuery;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return mDescription;
  }

}
