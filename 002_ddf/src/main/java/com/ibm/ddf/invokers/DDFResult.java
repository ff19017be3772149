package com.ibm.ddf.invokers;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;

import java.io.Serializable;

/**
 * This class contains the return information of an invoked command.
 * 
 */
@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public class DDFResult implements Serializable {

  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Return codes: zero is success and failures are negative. -6 is unassigned, and a new code must
   * not reuse a value already taken.
   */
  public static final int SUCCESS = 0;
  public static final int ERROR_UNMATCHED = -1;
  public static final int ERROR_CONFIGURATION = -2;
  public static final int ERROR_CONSISTENCY = -3;
  public static final int ERROR_TIMEOUT = -4;
  public static final int ERROR_COMMAND_FALIED = -5;
  public static final int ERROR_UNKNOWN = -7;
  public static final int ERROR_SUSPEND = -8;
  public static final int COMPLETED_WITH_ERROR = -9;
  public static final int ERROR_CIM = -10;

  /**
   * Public constructor.
   */
  public DDFResult() {
    // Stdout and stderr keep their empty-string defaults here.
    mReturnCode = SUCCESS;
  }

  /**
   * Public constructor.
   * 
   * @param pStdOut The standard output.
   * @param pStdErr The error output.
   * @param pReturnCode The return code.
   */
  public DDFResult(String pStdOut, String pStdErr, int pReturnCode) {
    // This constructor, unlike the others, can set stdout or stderr to null, which toString then
    // prints as "null".
    this.mStdout = pStdOut;
    this.mStderr = pStdErr;
    this.mReturnCode = pReturnCode;
  }

  /**
   * Constructor with a result code.
   * 
   * @param pReturnCode The return code.
   */
  public DDFResult(int pReturnCode) {
    this.mReturnCode = pReturnCode;
  }

  /**
   * return code of execution.
   */
  protected int mReturnCode;

  public int getReturnCode() {
    return mReturnCode;
  }

  public void setReturnCode(int rc) {
    mReturnCode = rc;
  }

  /**
   * standard output of execution.
   */
  protected String mStdout = "";

  public String getStdout() {
    return mStdout;
  }

  public void setStdout(String stdout) {
    mStdout = stdout;
  }

  /**
   * error output of execution.
   */
  protected String mStderr = "";

  public String getStderr() {
    return mStderr;
  }

  public void setStderr(String stderr) {
    mStderr = stderr;
  }

  @Override
  public String toString() {
    // 23 is only the initial capacity, and the buffer grows as needed. The output is the class
    // name, then RC, stdout and stderr, each followed by DDFConstants.NEW_LINE.
    StringBuffer s = new StringBuffer(23);
    String lsep = DDFConstants.NEW_LINE;
    s.append(this.getClass().getName()).append(lsep);
    s.append("  RC=").append(mReturnCode).append(lsep); //$NON-NLS-1$
    s.append("  stdout=").append(mStdout).append(lsep); //$NON-NLS-1$
    s.append("  stderr=").append(mStderr).append(lsep); //$NON-NLS-1$
    return s.toString();
  }

}
