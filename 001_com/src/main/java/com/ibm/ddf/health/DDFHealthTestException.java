/*
 * Checked exception for health-test failures. Beyond a message and a cause it can carry a
 * VersioningResult from flow loading, which callers read with getVersioningResult.
 */
package com.ibm.ddf.health;

import com.ibm.ddf.consistency.compat.VersioningResult;
import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems Ltd.\n\n\n")
public class DDFHealthTestException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Stays null unless one of the two constructors taking a VersioningResult was used.
   */
  private VersioningResult verResult;
  
  public DDFHealthTestException()
  {
  }
  
  public DDFHealthTestException(String message)
  {
    super(message);
  }
  
  public DDFHealthTestException(Throwable cause)
  {
    super(cause);
  }
  
  public DDFHealthTestException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DDFHealthTestException(String msg, VersioningResult result)
  {
    super(msg);
    this.verResult = result;
  }
  
  public DDFHealthTestException(String msg, Throwable throwable, VersioningResult result)
  {
    super(msg, throwable);
    this.verResult = result;
  }
  
  /**
   * May return null; check before use, since most constructors leave it unset.
   */
  public VersioningResult getVersioningResult()
  {
    return this.verResult;
  }
}
