package com.ibm.ddf.invokers;

import com.ibm.ddf.console.utils.Copyright;

/**
 * Interface of remote file transfer client.
 * 
 */
@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public interface ICommandClient {

  /**
   * Invoke the command.
   * 
   * @param pCmd The command.
   * @return error information
   * 
   * @throws InvokerException if remote command execution error
   */
  DDFResult invokeCommand(String[] pCmd, int secs) throws InvokerException;

  /**
   * Transfer a file from local host to target host.
   * 
   * @param pLocalFile The local file
   * @param pTargetHost The target host
   * @param pTargetDir The target directory
   * @throws InvokerException if file transfer failed
   */
  void putFile(String pLocalFile, String pTargetHost, String pTargetDir)
      throws InvokerException;

  /**
   * Transfer a file from remote host to local host.
   * 
   * @param pSrcLocation The location of the source file
   * @param pDestfile The local file to save remote file
   * @param pSrcFile source file name
   * @throws InvokerException if file transfer failed
   */
  void getFile(String pSrcLocation, String pDestfile, String pSrcFile)
      throws InvokerException;

  /**
   * Transfer a directory from remote host to local host.
   * 
   * @param pSrcLocation The location of the source directory
   * @param pDestLocation The local file to save remote directory
   * @throws InvokerException if directory transfer failed
   */
  void getDirectory(String pSrcLocation, String pDestLocation)
      throws InvokerException;

}
