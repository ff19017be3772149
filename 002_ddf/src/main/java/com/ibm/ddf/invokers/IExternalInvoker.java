package com.ibm.ddf.invokers;

import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.console.utils.Copyright;

/**
 * Interface used to run external command client.
 * 
 */
@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public interface IExternalInvoker {

  /**
   * Returns the client.
   * 
   * @return
   *         command client object
   */
  ICommandClient getCommandClient();

  /**
   * Commands on LWI
   * 
   * @param pLoggerName
   *          logger parameter
   * @param pLogID
   *          logger parameter
   * @return ddf result
   * @throws InvokerException
   *           on connection errors
   */
  DDFResult lwiAddLogger(String pLoggerName, String pLogID)
      throws InvokerException;

  /**
   * Commands on LWI
   * 
   * @param pLoggerName
   *          logger parameter
   * @return ddf result
   * @throws InvokerException
   *           on connection errors
   */
  DDFResult lwiRemoveLogger(String pLoggerName) throws InvokerException;


  /**
   * Transfers destFile between sourcePath and targetPath, with sourceBundle and createDestFolder
   * passed as flags to the implementation. Unlike the other methods it returns no result, so a
   * failure is reported only through InvokerException.
   */
  void transferFile(String sourcePath, String targetPath,
                    String destFile, boolean sourceBundle,
                    boolean createDestFolder)
      throws InvokerException;

  /**
   * Executes the script with arguments on remote server.
   * 
   * @param pArgs
   *          of script
   * @return DDFResult_PD
   * @throws InvokerException
   *           on connection errors
   */
  DDFResult_PD executeScript(String[] pArgs) throws InvokerException;

  /**
   * Retrieves all agents in PD
   * 
   * @param pArgs
   *          arguments
   * @return DDFResult
   * @throws InvokerException
   *           on connection errors
   */
  DDFResult agentManagerRetrieveAgents(String pArgs)
      throws InvokerException;

  /**
   * Logically deletes an agent in PD
   * 
   * @param optionFlag
   *          option
   * @param agentName
   *          name of the agent to be deleted
   * @return DDFResult
   * @throws InvokerException
   *           on connection errors
   */
  DDFResult agentManagerLogicallyDeleteAgent(String optionFlag,
                                             String agentName)
      throws InvokerException;

  /**
   * Purges an agent in PD
   * 
   * @param optionFlag
   *          option
   * @param agentName
   *          name of the agent to be purged
   * @return DDFResult
   * @throws InvokerException
   *           on connection errors
   */
  DDFResult agentManagerPurgeAgent(String optionFlag, String agentName)
      throws InvokerException;

}
