/*
 * Runs administration commands on a Windows host through the injected command client. The logger
 * and agent-manager methods pass the .bat script paths in the constants below, each built once
 * from ds.path, as the first argument. Retrieving agents also scans stdout for the keystore
 * password error line. When that line is found, it sets return code 3 and throws InvokerException
 * carrying the result. executeScript parses stdout in the same way as the Linux invoker, and
 * transferFile only uploads the file.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The external invoker for Windows.
 */
public class WinExternalInvoker implements IExternalInvoker {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/** 
	 * The commands for manipulating the LWI logging. 
	 */
  public static final String LWI_LOG_CMD = DDFCache.getUserPrefsProps().getProperty("ds.path") + 
                                           "\\lwi\\bin\\lwilog.bat";
  /**
   * These constants are static finals, so ds.path is read once when the class is initialized; the
   * user preferences must already hold it then, and later changes are not seen.
   */
  public static final String AM_RETRIEVE_AGNT_CMD = DDFCache.getUserPrefsProps().getProperty("ds.path") +
                                                    "\\lwi\\runtime\\agentmanager\\toolkit\\bin\\RetrieveAgents.bat";
  public static final String AM_LOGICAL_DELETE_ANGT_CMD = DDFCache.getUserPrefsProps().getProperty("ds.path") +
                                                          "\\lwi\\runtime\\agentmanager\\toolkit\\bin\\LogicallyDeleteAgents.bat";
  public static final String AM_PURGE_AGT_CMD = DDFCache.getUserPrefsProps().getProperty("ds.path") +
                                                "\\lwi\\runtime\\agentmanager\\toolkit\\bin\\PurgeAgents.bat";
  /**
   * The command client to use.
   */
	private ICommandClient mClient;

	/**
	 * Constructs a new instance.
	 * 
	 * @param pClient
	 *            The command client to use.
	 */
	public WinExternalInvoker(ICommandClient pClient) {
		// Every method sends its commands through this client; there is no null check.
		mClient = pClient;
	}

	/**
	 * {@inheritDoc}
	 */
	public DDFResult lwiAddLogger(String loggerName, String level) throws InvokerException {
		// For example, loggerName "a.b" and level "FINE" give [<ds.path>\lwi\bin\lwilog.bat,
		// -addlogger, -name, a.b, -level, FINE].
		String[] cmd = new String[] { LWI_LOG_CMD, "-addlogger",
				"-name", loggerName, "-level", level };
		DDFResult result = mClient.invokeCommand(cmd,
				DDFCache.getShortTimeout());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public DDFResult lwiRemoveLogger(String loggerName) throws InvokerException {
		String[] cmd = new String[] { LWI_LOG_CMD, "-removelogger",
				"-name", loggerName };
		DDFResult result = mClient.invokeCommand(cmd,
				DDFCache.getShortTimeout());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
  public DDFResult agentManagerRetrieveAgents(String password) throws InvokerException {
    DDFResult result;
    String[] cmd = new String[] { AM_RETRIEVE_AGNT_CMD,
        "-toolkitPassword", password };
    result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
    // Only stdout is checked; a failure reported only through the return code or stderr is
    // returned as a normal result.
    boolean authError = isAgentManagerAuthFailed(result.getStdout());
   
    if (authError) {
      // The return code is overwritten before the throw so that the result attached to the
      // exception reports code 3, whatever the script itself returned.
      result.setReturnCode(3);
      throw new InvokerException("*** Authentication failure occurred to agent manager ***", result);
    }
    
    return result;
  }
  
  /**
   * Returns true when any single line of the output is the keystore password error message.
   */
  private boolean isAgentManagerAuthFailed (String commandOutput) {
    
    // Null or empty output counts as no authentication failure.
    if (commandOutput == null || commandOutput.isEmpty()) {
      return false;
    }
    boolean isFound = false;
    
    // The pattern is compiled on each call, and matches() must cover the whole line, so the
    // message has to start the line while ".*" allows any trailing text.
    Pattern pattern = Pattern.compile("CTGEM2420E The specified keystore password is not correct.*");
    
    // The output is read line by line so the message is found even when other lines come before
    // it.
    BufferedReader reader = new BufferedReader (new StringReader(commandOutput));
    String line;
    
    try {
      while ( (line = reader.readLine()) != null) {
        Matcher matcher = pattern.matcher(line);
        
        if (matcher.matches()) {
          isFound = true;
          break;
        }
      }
    } catch (IOException e) {
      // On a read error, the full command output is logged and the method reports no failure.
      MYLOGGER.severe("*** IOException thrown while reading from agent manager command output: " + commandOutput + "***");
      return false;
    }
    
    return isFound;
  }
  
	/**
	 * {@inheritDoc}
	 */
  public DDFResult agentManagerLogicallyDeleteAgent(String password, String meID) throws InvokerException {
    String[] cmd = new String[] { AM_LOGICAL_DELETE_ANGT_CMD,
        "-toolkitPassword", password, "-me", meID };
    DDFResult result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
    return result;
  }
  
  /**
   * {@inheritDoc}
   */
  public DDFResult agentManagerPurgeAgent(String password, String meID) throws InvokerException {
    String[] cmd = new String[] { AM_PURGE_AGT_CMD, "-toolkitPassword",
        password, "-me", meID };
    DDFResult result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
    return result;
  }

  /**
	 * {@inheritDoc}
	 */
	public DDFResult_PD executeScript(String[] scriptAndArgs) throws InvokerException {
		DDFResult result = mClient.invokeCommand(scriptAndArgs, DDFCache.getMediumTimeout());
		DDFResult_PD pdRes = new DDFResult_PD(result);
    List<StateRecordProperty> returnValues = new ArrayList<StateRecordProperty>();
		// Retrieve script returned values
		String out = result.getStdout();
		// Null stdout is logged as an empty string, and the parse below is skipped.
		MYLOGGER.info("Script returned: " + (out == null ? "" : out.trim()) );

		if (out != null && !out.trim().equals("")) {
		  // parse string of key=value pairs separated by commas
		  String[] keys_vals = out.split(",");
		  for (String key_val : keys_vals) {
		    // Only pieces with exactly one "="; "x=1,a=b=c" yields just x="1".
		    String[] pair = key_val.split("=");
		    if (pair.length == 2) {
		      String key = pair[0].trim();
		      String val = pair[1].trim();
		      StateRecordProperty prop = new StateRecordProperty(key);
          prop.setType(StateRecordProperty.TYPE.string);
		      prop.setSimpleValue(val);
		      returnValues.add(prop);
		    }
		  }
		}
		// The return-variable list is always set, even when it is empty.
		pdRes.setReturnVariables(returnValues);
		return pdRes;
	}

  public void transferFile(String sourcefolder, String filename, String targetfolder, boolean binary, boolean setpermissions) 
      throws InvokerException {
    // Only the upload runs here; no folder is created and no permission is set, whatever the flags
    // say.
    mClient.putFile(filename, sourcefolder, targetfolder);    
  }
  
  public ICommandClient getCommandClient() {
    return mClient;
  }
}
