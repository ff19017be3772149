package com.ibm.ddf.invokers;

import com.ibm.ddf.console.utils.Copyright;

/**
 * Reads and checks the data-source configuration: base paths, versions, the Systems Director
 * address and whether the configuration is global. Every method except getDDFPluginVersion may
 * throw InvokerException, so only that one can be called without handling it.
 */
@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public interface IDSConfigurationRetrieve {

  /**
   * Validates if the Systems Director base path entered by used is valid or
   * not.
   * 
   * @return TRUE if valid else FALSE.
   * @throws InvokerException
   * */
  public boolean validateSystemsDirectorBasePath() throws InvokerException;

  /**
   * Validates if the base path entered by used is valid or not.
   * 
   * @param basePath to be checked.
   * @return TRUE if valid else FALSE.
   * @throws InvokerException
   * */
  public boolean validateBasePath(String basePath) throws InvokerException;

  /**
   * Retrieves the Systems Director Version
   *
   * @return String with the used Systems Director Version.
   * @throws InvokerException
   * */
  public String getSystemsDirectorVersion() throws InvokerException;

  /**
   *
   * Retrieves the DDF plugin version
   *
   * @return String with the used DDF plugin version.
   * */
  public String getDDFPluginVersion();

  /**
   * Retrieves the IBM Systems Director IP Address
   *
   * @return String with the IBM Systems Director IP Address.
   * @throws InvokerException
   * */
  public String getSystemsDirectorIPAddress() throws InvokerException;

  /**
   * Returns true if DS config is for global operations.
   *
   * @return true if DS config is global.
   * @throws InvokerException
   */
  public boolean isDSGlobal() throws InvokerException;
}
