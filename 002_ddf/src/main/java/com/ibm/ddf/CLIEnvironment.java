package com.ibm.ddf;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;

//@formatter:off
/**
 * Implementation of the IEnvironment interface that is aimed for use in DDF cli.
 *
 * 
 * @see IEnvironment
 */

//@formatter:on
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class CLIEnvironment implements IEnvironment {

  /**
   * Every message goes to DDFLogUtils.printAndLog at INFO level, whatever its content or real
   * severity.
   */
  @Override
  public void logMessage(String message) {
    DDFLogUtils.printAndLog(Level.INFO, message);
  }

}
