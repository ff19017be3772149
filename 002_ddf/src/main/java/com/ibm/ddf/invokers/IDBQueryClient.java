package com.ibm.ddf.invokers;

import com.ibm.ddf.invokers.db.DDFDBQueryResult;
import com.ibm.ddf.invokers.db.SelectionCriteria;
import com.ibm.ddf.console.utils.Copyright;

/**
 * 
 * Interface Executes a select query
 * 
 */
@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public interface IDBQueryClient {
  /**
   * Runs select query on the table/schema.
   * 
   * @param pTable
   *          - table/schema
   * @param pCols
   *          - column names
   * @param pSelectClause
   *          Select clause
   * @return DDFDBQueryResult with the result of the query.
   * @throws InvokerException
   *           Exception
   */
  DDFDBQueryResult invokeDBSelectQuery(String pTable, String[] pCols,
                                       SelectionCriteria pSelectClause)
      throws InvokerException;



  /**
   * Runs select query of type String.
   * 
   * @param pSelectQuery
   *          String type of query
   * @return DDFDBQueryResult with the result of the query.
   * @throws InvokerException
   *           Exception
   */

  DDFDBQueryResult invokeDBSelectQuery(String pSelectQuery)
      throws InvokerException;


}
