/*
 * Runs administration commands on a Linux host through the injected command client and returns
 * each DDFResult without checking its return code. The logging and agent-manager methods build an
 * argument array from a toolkit script path, prefixed on every call with the ds.path install
 * folder, and run it with the short timeout. transferFile creates the target folder, uploads the
 * file and optionally makes it executable. executeScript runs a caller-supplied command with the
 * medium timeout and turns comma-separated key=value pairs on stdout into string-typed return
 * variables on a DDFResult_PD.
 */
package com.ibm.ddf.invokers.external;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The external invoker for Linux.
 */
public class LinuxExternalInvoker implements IExternalInvoker
{
  /**
   * The logger for the application.
   */
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
  /** 
   * The commands for manipulating the LWI logging.
   */
  private static final String LWI_LOG_CMD = "/lwi/bin/lwilog.sh";
  /**
   * These paths begin with "/" because installDir() returns the folder without a trailing
   * separator, and they are joined to it only when a command is built.
   */
  private static final String AM_RETRIEVE_AGNT_CMD = "/lwi/runtime/agentmanager/toolkit/bin/RetrieveAgents.sh";
  private static final String AM_LOGICAL_DELETE_ANGT_CMD = "/lwi/runtime/agentmanager/toolkit/bin/LogicallyDeleteAgents.sh";
  private static final String AM_PURGE_AGT_CMD = "/lwi/runtime/agentmanager/toolkit/bin/PurgeAgents.sh";
  /**
   * Unlike the toolkit scripts, these system tools are called by absolute path with no
   * install-folder prefix.
   */
  private static final String LINUX_MKDIR_CMD = "/bin/mkdir";
  private static final String LINUX_CHMOD_CMD = "/bin/chmod";

  /**
   * The command client to use.
   */
  private ICommandClient mClient;

  /**
   * Constructs a new instance.
   * 
   * @param pClient
   *          The command client to use.
   */
  public LinuxExternalInvoker(ICommandClient pClient)
  {
    // Every method sends its commands through this client, so a null client makes the first call
    // throw a NullPointerException.
    mClient = pClient;
  }

  /**
   * {@inheritDoc}
   */
  public DDFResult lwiAddLogger(String loggerName, String level) throws InvokerException
  {
    // Each token is a separate array element; for example loggerName "a.b" and level "FINE" give
    // [<ds.path>/lwi/bin/lwilog.sh, -addlogger, -name, a.b, -level, FINE].
    String[] cmd = new String[] { installDir() + LWI_LOG_CMD, "-addlogger", "-name", loggerName, "-level", level };
    DDFResult result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public DDFResult lwiRemoveLogger(String loggerName) throws InvokerException
  {
    String[] cmd = new String[] { installDir() + LWI_LOG_CMD, "-removelogger", "-name", loggerName };
    DDFResult result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
    return result;
  }

  /**
   * The agent manager's toolkit is under the server's install folder (ds.path, /opt/ibm/director by default).
   */
  private static String installDir()
  {
    // ds.path is read on each call rather than cached in a field, so every command uses the value
    // the cache holds at that moment.
    return DDFCache.getUserPrefsProps().getProperty("ds.path");
  }

  /**
   * {@inheritDoc}
   */
  public DDFResult agentManagerRetrieveAgents(String password) throws InvokerException
  {
    String[] cmd = new String[] { installDir() + AM_RETRIEVE_AGNT_CMD, "-toolkitPassword", password };
    DDFResult result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public DDFResult agentManagerLogicallyDeleteAgent(String password, String meID)
      throws InvokerException
  {
    // The password and meID are passed as separate arguments after their flags, not joined into
    // one string.
    String[] cmd = new String[] { installDir() + AM_LOGICAL_DELETE_ANGT_CMD, "-toolkitPassword", password, "-me",
        meID };
    DDFResult result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public DDFResult agentManagerPurgeAgent(String password, String meID) throws InvokerException
  {
    String[] cmd = new String[] { installDir() + AM_PURGE_AGT_CMD, "-toolkitPassword", password, "-me", meID };
    DDFResult result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
    return result;
  }

  /**
   * The steps run in a fixed order: mkdir -p, then upload, then the optional chmod. The -p flag
   * lets the first step succeed when the folder already exists. The chmod target is targetfolder +
   * fileName with no separator added, so targetfolder must end with "/".
   */
  public void transferFile(String sourcefolder, String fileName, String targetfolder,
      boolean binary, boolean setexecperm) throws InvokerException
  {
    // need to create the directory on the remote host before we can transfer the software archive
    mClient.invokeCommand(new String[] { LINUX_MKDIR_CMD, "-p", targetfolder },
        DDFCache.getShortTimeout());
    mClient.putFile(fileName, sourcefolder, targetfolder);
    if (setexecperm)
    {
      // set execution permission to the file
      mClient.invokeCommand(new String[] { LINUX_CHMOD_CMD, "755", targetfolder + fileName },
          DDFCache.getShortTimeout());
    }
  }

  /**
   * {@inheritDoc}
   */
  public DDFResult_PD executeScript(String[] scriptAndArgs) throws InvokerException
  {
    // Scripts get the medium timeout rather than the short one used for the toolkit commands.
    DDFResult result = mClient.invokeCommand(scriptAndArgs, DDFCache.getMediumTimeout());
    DDFResult_PD pdRes = new DDFResult_PD(result);
    List<StateRecordProperty> returnValues = new ArrayList<StateRecordProperty>();
    // Retrieve script returned values
    String out = result.getStdout();
    MYLOGGER.info("Script returned: " + (out == null ? "" : out.trim()));

    // The trim check means output made only of whitespace produces an empty list rather than any
    // properties.
    if (out != null && !out.trim().equals(""))
    {
      // parse string of key=value pairs separated by commas
      String[] keys_vals = out.split(",");
      for (String key_val : keys_vals)
      {
        // Only pieces with exactly one "=" are kept; for stdout "x=1, y = 2,z,a=b=c" the result is
        // x="1" and y="2", while "z" and "a=b=c" are skipped. A piece like "k=" also splits to one
        // element and is dropped.
        String[] pair = key_val.split("=");
        if (pair.length == 2)
        {
          String key = pair[0].trim();
          String val = pair[1].trim();
          StateRecordProperty prop = new StateRecordProperty(key);
          prop.setType(StateRecordProperty.TYPE.string);
          prop.setSimpleValue(val);
          returnValues.add(prop);
        }
      }
    }
    // The list is always set, so callers get an empty list rather than null when nothing was
    // parsed.
    pdRes.setReturnVariables(returnValues);
    return pdRes;
  }

  public ICommandClient getCommandClient() {
    return mClient;
  }
}
