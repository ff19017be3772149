/*
 * Carries a CIM error as a DDFResult whose return code starts as ERROR_CIM, adding the CIM-side
 * message and numeric error id, while stdout and stderr keep their empty-string defaults.
 */
package com.ibm.ddf.invokers;

import com.ibm.ddf.console.utils.Copyright;

@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public class DDFCIMResult extends DDFResult {

  private String cimErrorMessage;
  private int cimErrorId;

  public DDFCIMResult(String errMessage, int errId) {
    // The setters below change only the message and id, so the return code stays ERROR_CIM unless
    // setReturnCode is called.
    super(ERROR_CIM);
    cimErrorId = errId;
    cimErrorMessage = errMessage;
  }

  public String getCimErrorMessage() {
    return cimErrorMessage;
  }

  public void setCimErrorMessage(String cimErrorMessage) {
    this.cimErrorMessage = cimErrorMessage;
  }

  public int getCimErrorId() {
    return cimErrorId;
  }

  public void setCimErrorId(int cimErrorId) {
    this.cimErrorId = cimErrorId;
  }

}
