/*
 * Represents one health test that runs a scan flow, read from a file under the health flows
 * folder, through a PDFlowManager while tracking its status and completion time. There are two
 * ways to run it. execute() builds the flow and walks every step in one call. startExecuteTest()
 * only builds the flow, and the caller then drives it with getInitState, executeStep and
 * getNextState before calling getTestResult. Both ways finish by reading the last processed step's
 * ".status", ".error_ids" and ".result" flow properties, which set status and currentErrIDs and
 * produce the returned result. getFixList parses the same flow file for fix descriptors and
 * narrows them to the error ids that the last run recorded.
 */
package com.ibm.ddf.health;

import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.PDException;
import com.ibm.ddf.pd.PDFlowManager;
import com.ibm.ddf.pd.PDProblemDescriptor;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordUpdate;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems Ltd.\n\n\n")
public class DDFHealthTest implements IDDFHealthTest
{
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

  /**
   * Flow paths are built by appending pathScanFlow to this folder path, so it must end in a
   * separator.
   */
  private static final String DIR_OF_HEALTH_SCAN_FLOWS = DDFConstants.DDF_HEALTH_FOLDER + File.separator + "flows" + File.separator;

  private final String id;
  private final String name;
  private final String scanDetails;
  private final String helpPage;
  /**
   * The trimmed scanId, naming the flow file relative to DIR_OF_HEALTH_SCAN_FLOWS; both the scan
   * run and the fix-list parse read this one file.
   */
  private final String pathScanFlow;

  /**
   * Set by initScanFlow. getInitState, executeStep, getNextState, getState and getTestResult
   * dereference it, so a run must be started first.
   */
  private PDFlowManager activeScanFlow = null;
  private TEST_STATUS status = TEST_STATUS.NONE;
  private Timestamp   completeTime = null;

  private List<PDProblemDescriptor> fullFixList = null; // this will be lazy-loaded 
  /**
   * Error ids from the last run's final step; null means no filter, and getFixList then returns
   * every fix.
   */
  private List<String> currentErrIDs = null;
  
  /**
   * Does nothing here; there is no cached state to reload.
   */
  @Override
  public void reloadHealthTest()
  {
  }

  public DDFHealthTest(String id, String name, String scanId,
      String scanDetails, String help)
  {
    this.id = id;
    this.name = name;
    this.pathScanFlow = scanId.trim();
    this.scanDetails = scanDetails;
    this.helpPage = help;
  }

@Override
@Deprecated public boolean isFixable()
{
  // True only after getFixList has loaded a non-empty list; before the first load it is false even
  // if the flow file defines fixes.
  if ( fullFixList != null && fullFixList.size() > 0)
  {
    return true;
  }
  return false;
}

  @Override
  public List<PDProblemDescriptor> getFixList()
  {
    
    // The file is parsed at most once successfully. On a missing file or syntax error the failure
    // is logged, fullFixList stays null, the next call tries again, and this call gets a fresh
    // empty list.
    if ( fullFixList == null)
    {
      InputStream is = null;
      try
      {
      is = new FileInputStream( new File(DIR_OF_HEALTH_SCAN_FLOWS+pathScanFlow) );
      fullFixList = XMLHealthFixListParser.parseFixList( is, id );
      }
      catch ( FileNotFoundException e)
      {
        StringBuffer msg  = new StringBuffer()
        .append( "*** Unable to find the file: ")
        .append( DIR_OF_HEALTH_SCAN_FLOWS + pathScanFlow)
        .append( "***");
        MYLOGGER.log( Level.SEVERE, msg.toString(), e);
      }
      catch ( RuleParserException e)
      {
        StringBuffer msg  = new StringBuffer()
        .append( "***Syntax error--Unable to parser the file: ")
        .append( DIR_OF_HEALTH_SCAN_FLOWS + pathScanFlow)
        .append( "***");
        MYLOGGER.log( Level.SEVERE, msg.toString(), e);
      }
      finally
      {
        if ( is != null )
        {
          try
          {
            is.close();
          }
          catch ( IOException e )
          {
            MYLOGGER.log( Level.FINE, "unable to close the file: " + DIR_OF_HEALTH_SCAN_FLOWS + pathScanFlow, e);
          }
        }
      }
      if ( fullFixList == null )
      {
        // A null signifies some error, so create an empty list instead.
        return new ArrayList<PDProblemDescriptor>();
      }
    }
    if ( currentErrIDs == null)
    {
      // No error ids found/provided, so return the full list.
      return fullFixList;
    }
    // Filters in the original order, e.g. currentErrIDs [E1, E3] with fixes for E1, E2 and E3
    // yields the E1 and E3 fixes; a new list is built on each call.
    List<PDProblemDescriptor> partialList = new ArrayList<PDProblemDescriptor>();
    for ( PDProblemDescriptor candidateFix : fullFixList)
    {
      if ( currentErrIDs.contains(candidateFix.getErrId()))
      {
        partialList.add(candidateFix);
      }
    }
    return partialList;
  }
  
  

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public String getDetails()
  {
    return this.scanDetails;
  }

  @Override
  public String getHelp()
  {
    return this.helpPage;
  }

  @Override
  public TEST_STATUS getStatus()
  {
    return status;
  }

  public void setStatus(TEST_STATUS status)
  {
    this.status = status;
  }

  @Override
  public Timestamp getCompleteTime()
  {
    return completeTime;
  }

  public void setCompleteTime(Timestamp completeTime)
  {
    this.completeTime = completeTime;
  }

  
  ///////////////////////////////////////////////////
  //                 API
  ///////////////////////////////////////////////////
  
  @Override
  @Deprecated public IDDFHealthTestResult execute() throws DDFHealthTestException
  {
    // ignore if we are already busy
    if (TEST_STATUS.BUSY.equals(status))
    {
      // Returns null without running, the same value a finished run gives when its result can't be
      // parsed.
      return null;
    }

    MYLOGGER.info(">>> starting health-test: " + this.name);
    // BUSY is set before the flow is built, so a second call made meanwhile returns early.
    status = TEST_STATUS.BUSY;

    IDDFHealthTestResult result = null;
    
    try
    {
      initScanFlow();
      result = processFlow();
    }
    catch (DDFHealthTestException e)
    {
      // The FAIL that processFlow sets when a step throws is kept; any other exception leaves the
      // status UNKNOWN.
      if (!TEST_STATUS.FAIL.equals(status))
      {
        status = TEST_STATUS.UNKNOWN;
      }
      completeTime = new java.sql.Timestamp(System.currentTimeMillis());
      MYLOGGER.severe("<<< abnormal termination of health-test: " + name + "\n");
      throw e;
    }

    // completeTime is stamped on both the normal and the failing path.
    completeTime = new java.sql.Timestamp(System.currentTimeMillis());
    MYLOGGER.info("<<< finished executing health-test: " + this.name + "\n");
    return result;
  }

  /**
   * Wraps any failure from building the flow in DDFHealthTestException; a PDException's versioning
   * result is carried along so the caller can inspect it.
   */
  private void initScanFlow() throws DDFHealthTestException
  {
    try
    {
      this.activeScanFlow = new PDFlowManager(DIR_OF_HEALTH_SCAN_FLOWS, this.pathScanFlow);
    }
    catch (Exception e)
    {
      MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
      
      if (e instanceof PDException)
      {
        throw new DDFHealthTestException(e.getMessage(), e, ((PDException)e).getVersioningResult());
      }
      else
      {
        throw new DDFHealthTestException(e.getMessage(), e);
      }
    }
  }

  /**
   * Starts at the flow's current state, processes each step and asks for the next one until none
   * is returned; lastStepId keeps the final processed step, whose properties decide the outcome. A
   * failing step sets FAIL before throwing, but a failure while fetching the next state throws
   * without touching status.
   */
  @Deprecated private IDDFHealthTestResult processFlow() throws DDFHealthTestException
  {
    String msg = null;

    StateRecord state = activeScanFlow.getCurrentState();
    String lastStepId = null;
    do
    {
      lastStepId = state.getId();
      msg = "step id: " + state.getId() + ", function name: " + state.getClassName();
      MYLOGGER.log(Level.INFO, msg);

      msg = state.getTitle();
      MYLOGGER.log(Level.INFO, msg);

      try
      {
        activeScanFlow.process(state.getId());
      }
      catch (Exception e)
      {
        status = TEST_STATUS.FAIL;
        MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
        throw new DDFHealthTestException(e.getMessage(), e);
      }

      msg = "step output: " + state.getOutput();
      MYLOGGER.log(Level.INFO, msg);

      msg = "step details: " + state.getDetails() + "\n";
      MYLOGGER.log(Level.INFO, msg);

      try
      {
        state = activeScanFlow.getNextState(state.getId());
      }
      catch (Exception e)
      {
        throw new DDFHealthTestException(e);
      }
    }
    while (state != null);
    
    // Get the last processed state-id's "status", "result", and "error_ids" properties.
    // That is what the caller is interested in.
    
    // If unable to get the test status, set it to 'unknown', but don't fail.
    
    StateRecordProperty statusProp = activeScanFlow.getFlowProperty(lastStepId+".status");
    if ( statusProp != null )
    {
      String statusStr = statusProp.getSimpleValue();
      try
      {
        // Enum.valueOf needs the exact constant name; any other string, or null, throws and the
        // status becomes UNKNOWN.
        status = TEST_STATUS.valueOf(statusStr);
      }
      catch(Exception e)
      {
        MYLOGGER.log(Level.WARNING, "unable to parse test-status from '"+statusStr+"'", e);
        status = TEST_STATUS.UNKNOWN;
      }
    }
    else
    {
      // No status property at all gives NONE rather than UNKNOWN.
      status = TEST_STATUS.NONE;
    }

    StateRecordProperty errorsProp = activeScanFlow.getFlowProperty(lastStepId+".error_ids");
    if ( errorsProp != null )
    {
      String errorsStr = errorsProp.getSimpleValue();
      try
      {
        currentErrIDs = parseErrorIDs(errorsStr);
      }
      catch(Exception e)
      {
        MYLOGGER.log(Level.WARNING, "unable to parse error-ids from '"+errorsStr+"'", e);
      }
    }
    else
    {
      // No error_ids property clears any earlier ids, so getFixList falls back to the full list.
      currentErrIDs = null;
    }
    
    // If unable to parse the result, return null, but don't fail
    IDDFHealthTestResult result = null;
    StateRecordProperty resultProp = activeScanFlow.getFlowProperty(lastStepId+".result");
    if ( resultProp != null )
    {
      String resultStr = resultProp.getSimpleValue();
      try
      {
        result = parseResult(resultStr);
      }
      catch(Exception e)
      {
        MYLOGGER.log(Level.WARNING, "unable to parse test-result from '"+resultStr+"'", e);
      }
    }

    return result;
  }
  
  // parse a string of the format: <tt>[errid1, errid2, ..]</tt>
  private List<String> parseErrorIDs(String errorsStr)
  {
    if ( errorsStr == null) return null;
    
    String ErrStr = errorsStr.trim();
    if ( ErrStr.isEmpty()) return null;
    
    String commaSepErrIDs = ErrStr;
    if ( ErrStr.startsWith("[") && ErrStr.endsWith("]"))
    {
      commaSepErrIDs = ErrStr.substring(1, ErrStr.length()-1);
    }
    
    String tokens[] = commaSepErrIDs.split(",");
    List <String> retList = new ArrayList<String>();
    for ( String token : tokens)
    {
      if ( !"".equals(token.trim()))
      {
        retList.add(token.trim());
      }
    }
    if ( retList.isEmpty() ) return null;
    
    return retList;
  }

  /**
   * Selects the result type from a leading TEXT:, URL: or FILE: marker, and throws for anything
   * else. For "TEXT: a DESC: b DETAILS: c" the split gives "", " a ", " b ", " c"; index 0 is the
   * empty text before TEXT:, and inner spaces are kept because only the whole string was trimmed.
   * Since split drops trailing empty strings, "TEXT: a DESC: b DETAILS:" yields three tokens and
   * is rejected.
   */
  private IDDFHealthTestResult parseResult(String resultStr) throws Exception
  {
    if ( resultStr == null)
    {
      throw new Exception("*** empty test result ***");
    }
    
    DDFHealthTestResult result = null;
    String rawResult = resultStr.trim();
    
    if ( rawResult.startsWith("TEXT:") ) 
    {
      result = new DDFHealthTestResult(IDDFHealthTestResult.RESULT_TYPE.TEXT);

      String[] tokens = rawResult.split("TEXT:|DESC:|DETAILS:");
      if ( tokens.length < 4) 
      {
        throw new Exception("expected test result of the format \"TEXT: [.*] DESC: [.*] DETAILS: [.*]\"");
      }
      result.setTitle(tokens[1]);
      result.setDescription(tokens[2]);
      result.setDetails(tokens[3]);
    }
    else if ( rawResult.startsWith("URL:") )
    {
      result = new DDFHealthTestResult(IDDFHealthTestResult.RESULT_TYPE.URL);
      // The path is everything after the marker, including any leading space, e.g. "URL: x" gives
      // " x".
      result.setPath( rawResult.substring("URL:".length()) );
    }
    else if ( rawResult.startsWith("FILE:") )
    {
      result = new DDFHealthTestResult(IDDFHealthTestResult.RESULT_TYPE.FILE);
      result.setPath( rawResult.substring("FILE:".length()) );
    }
    else
    {
      throw new Exception("*** unrecognized test result format '" + rawResult + "' ***");
    }
    
    return result;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder( 1000 );
    sb.append( "\n\nHealth test:");
    sb.append("\nname: " + this.name);
    sb.append("\ndetails: " + this.scanDetails);
    sb.append("\nstatus: " + this.status);
    // Reports only whether a fix list has already been loaded, since isFixable never loads one
    // itself.
    sb.append("\nhas fix flow: " + this.isFixable());
    if ( completeTime != null )
    {
      sb.append("\ncompleteTime: " + completeTime);
    }
    return sb.toString();
  }

  /**
   * Prepares the flow without running any step and returns the test id, or null when already busy.
   * On success status stays BUSY until executeStep fails or getTestResult reads the final status,
   * and completeTime records when preparation ended.
   */
  public String startExecuteTest() throws DDFHealthTestException
  {
    // ignore if we are already busy
    if (TEST_STATUS.BUSY.equals(this.status))
    {
      return null;
    }
    MYLOGGER.info(">>> starting health-test: " + this.name);
    this.status = TEST_STATUS.BUSY;
    try
    {
      initScanFlow();
    }
    catch (DDFHealthTestException e)
    {
      this.status = TEST_STATUS.UNKNOWN;
      this.completeTime = new java.sql.Timestamp(System.currentTimeMillis());
      MYLOGGER.severe("<<< abnormal termination of health-test: " + this.name + "\n");
      throw e;
    }
    this.completeTime = new java.sql.Timestamp(System.currentTimeMillis());
    MYLOGGER.info("<<< successfully prepared health-test: " + this.name + "\n");
    return this.id;
  }

  public StateRecord getInitState()
  {
    // The flow's current state right after preparation, from which the caller begins stepping.
    StateRecord state = activeScanFlow.getCurrentState();
    return state;
  }

  /**
   * Only the id of the update is used here. Any failure, including an unknown id, whose exception
   * is caught by the same handler and wrapped again, sets status to FAIL and is rethrown.
   */
  public void executeStep(StateRecordUpdate step) throws DDFHealthTestException
  {
    try
    {
      StateRecord state = activeScanFlow.getState(step.getId());
      if (state == null)
      {
        MYLOGGER.log(Level.SEVERE, "Invalid state Id");
        throw new DDFHealthTestException("Invalid state Id");
      }
      
      String msg = "step title [" + state.getTitle() + "]";
      MYLOGGER.log(Level.INFO, msg);
      
      msg = "step id [" + state.getId() + "]";
      MYLOGGER.log(Level.INFO, msg);

      // Null class names, outputs and details are logged as empty strings rather than "null".
      String functionName = (state.getClassName() == null) ? "" : state.getClassName();
      msg = "function name [" + functionName + "]";
      MYLOGGER.log(Level.INFO, msg);

      activeScanFlow.process(state.getId());

      String output = (state.getOutput() == null) ? "" : state.getOutput();
      msg = "step output [" + output + "]";
      MYLOGGER.log(Level.INFO, msg);

      String details = (state.getDetails() == null) ? "" : state.getDetails();
      msg = "step details [" + details + "]\n";
      MYLOGGER.log(Level.INFO, msg);
    }
    catch (Exception e)
    {
      status = TEST_STATUS.FAIL;
      MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new DDFHealthTestException(e.getMessage(), e);
    }
  }
  
  /**
   * Records stateId as the last step, so once this returns null the id passed in is the final
   * processed step whose properties getTestResult reads. It should be called after each executed
   * step.
   */
  public StateRecord getNextState(String stateId) throws DDFHealthTestException
  {
    lastHealthStepID = stateId;
    try
    {
      return activeScanFlow.getNextState(stateId);
    }
    catch (Exception e)
    {
      throw new DDFHealthTestException(e);
    }
  }

  public StateRecord getState(String stateId)
  {
    return activeScanFlow.getState(stateId);
  }
  
  
  // get the 'result' for this health-step
  private String lastHealthStepID;
  /**
   * Performs the same final reads as processFlow, keyed by the step id last given to getNextState:
   * status is set from ".status", currentErrIDs from ".error_ids", and the parsed ".result" is
   * returned, or null when it is missing or unparsable.
   */
  public IDDFHealthTestResult getTestResult()
  {
    // If unable to get the test status, set it to 'unknown', but don't fail.
    
    StateRecordProperty statusProp = activeScanFlow.getFlowProperty(lastHealthStepID+".status");
    if ( statusProp != null )
    {
      String statusStr = statusProp.getSimpleValue();
      try
      {
        status = TEST_STATUS.valueOf(statusStr);
      }
      catch(Exception e)
      {
        MYLOGGER.log(Level.WARNING, "unable to parse test-status from '"+statusStr+"'", e);
        status = TEST_STATUS.UNKNOWN;
      }
    }
    else
    {
      status = TEST_STATUS.NONE;
    }

    StateRecordProperty errorsProp = activeScanFlow.getFlowProperty(lastHealthStepID+".error_ids");
    if ( errorsProp != null )
    {
      String errorsStr = errorsProp.getSimpleValue();
      try
      {
        currentErrIDs = parseErrorIDs(errorsStr);
      }
      catch(Exception e)
      {
        MYLOGGER.log(Level.WARNING, "unable to parse error-ids from '"+errorsStr+"'", e);
      }
    }
    else
    {
      currentErrIDs = null;
    }
    
    // If unable to parse the result, return null, but don't fail
    IDDFHealthTestResult result = null;
    StateRecordProperty resultProp = activeScanFlow.getFlowProperty(lastHealthStepID+".result");
    if ( resultProp != null )
    {
      String resultStr = resultProp.getSimpleValue();
      try
      {
        result = parseResult(resultStr);
      }
      catch(Exception e)
      {
        MYLOGGER.log(Level.WARNING, "unable to parse test-result from '"+resultStr+"'", e);
      }
    }

    return result;
  }
}
