package com.ibm.ddf.invokers;

import com.ibm.ddf.console.utils.Copyright;

/**
 * Exception class used to invoker exceptions.
 * 
 */
@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public class InvokerException extends Exception {
  /**
   * Result of the failed command. It is null unless one of the two constructors that take a
   * DDFResult set it.
   */
  private DDFResult mResult;

  private static final long serialVersionUID = 1L;

  /**
   * Constructs an exception.
   */
  public InvokerException() {
    super();
  }

  /**
   * Constructs an exception.
   * 
   * @param message
   */
  public InvokerException(String message) {
    super(message);
  }

  /**
   * Constructs an exception.
   * 
   * @param cause
   */
  public InvokerException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructs an exception.
   * 
   * @param message
   * @param cause
   */
  public InvokerException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructs an exception.
   * 
   * @param message
   * @param cause
   * @param mResult
   */
  public InvokerException(String message, Throwable cause, DDFResult mResult) {
    super(message, cause);
    this.mResult = mResult;
  }

  public InvokerException(String msg, DDFResult ddfResult) {
    super(msg);
    mResult = ddfResult;
  }

  /**
   * Returns that result, or null when the exception was built without one, so callers must check
   * it before reading return codes or output.
   */
  public DDFResult getFailedFRestult() {
    return mResult;

  }
}
