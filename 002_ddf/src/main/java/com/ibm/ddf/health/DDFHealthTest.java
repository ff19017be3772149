package com.ibm.ddf.health;

import com.ibm.ddf.consistency.rule.RuleParserException;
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

/**
 * This class represents a DDF health test. 
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class DDFHealthTest implements IDDFHealthTest {	
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Ends with a separator because callers append the flow file name directly, e.g. getFixList
	 * opens DIR_OF_HEALTH_SCAN_FLOWS + pathScanFlow.
	 */
	private static final String DIR_OF_HEALTH_SCAN_FLOWS = DDFConstants.DDF_HEALTH_FOLDER + File.separator + "flows" + File.separator;
	
	private final String id, name, scanDetails, helpPage, pathScanFlow;
	
	private PDFlowManager activeScanFlow = null;
				
	private TEST_STATUS status = TEST_STATUS.NONE;	
	
	private Timestamp completeTime = null;
	
	private List<PDProblemDescriptor> fullFixList = null; // the full list of fix issues (if any) associated with this health test.
	
	/**
	 * Null means the last result named no error IDs, so getFixList returns every fix defined for
	 * the test instead of a filtered subset.
	 */
	private List<String> currentErrIDs = null;
	
	/**
	 * Set on every getNextState call. getTestResult reads the step properties keyed by this ID, so
	 * it must hold the final step's ID when the result is read.
	 */
	private String lastHealthStepID;
	
	public DDFHealthTest(String id, String name, String scanId, String scanDetails, String help) {
		this.id = id;
		this.name = name;
		this.pathScanFlow = scanId.trim();
		this.scanDetails = scanDetails;
		this.helpPage = help;
	}
	
	/**
	 * Executes this health test by performing the following steps:
	 * <br>1. load the designated flow-definition file. The file name derived from the 'scanId'.
	 * <br>2. process all the steps in the loaded flow until there are no more steps to process.  
	 * <br>3. return the 'result' of the test.
	 * <br>Throws DDFHealthTestException upon any abnormal termination of test execution.
	 * (Currently this method done in a 'synchronous' way. That is, may take quite a long time to return.
	 *  Timing of execution will depend of what test it is.)
	 */
	@Override
	@Deprecated
	public IDDFHealthTestResult execute() throws DDFHealthTestException {
		// A second call while the status is BUSY returns null instead of starting another run.
		if(TEST_STATUS.BUSY.equals(status)) {
			// TODO return a meaningful returnable
			return null;
		}
		
    	MYLOGGER.info(">>> starting health-test: " + name);
    	status = TEST_STATUS.BUSY;
    	
		IDDFHealthTestResult result = null;
    	try {
    		initScanFlow();
    		result = processFlow();
    	} catch(DDFHealthTestException x) {
    		if(!TEST_STATUS.FAIL.equals(status)) {
    			status = TEST_STATUS.UNKNOWN;
    		}
    		completeTime = new Timestamp(System.currentTimeMillis());
        	MYLOGGER.severe("<<< abnormal termination of health-test: " + name + "\n");
        	throw x;
    	}
			
    	completeTime = new Timestamp(System.currentTimeMillis());
    	MYLOGGER.info("<<< finished executing health-test: " + name + "\n");

    	return result;
	}
	
	private void initScanFlow() throws DDFHealthTestException {
		try {
			// `init` the flow manager based on the given flow-definition file path.
			activeScanFlow = new PDFlowManager(DIR_OF_HEALTH_SCAN_FLOWS, this.pathScanFlow);
		} catch(Exception x) {
			MYLOGGER.log(Level.SEVERE, x.getMessage(), x);
			throw new DDFHealthTestException(x.getMessage(), x);
		}
	}
	
	@Deprecated
	private IDDFHealthTestResult processFlow() throws DDFHealthTestException {
		String msg = null;
		
		StateRecord state = activeScanFlow.getCurrentState();
		String lastStepId = null;

		// The loop processes the current state before testing it, so the flow must have a non-null
		// start state.
		do {
			// display step prior to processing
			lastStepId = state.getId();
			msg = "step id: " + state.getId() + ", function name: " + state.getClassName();			
			MYLOGGER.log(Level.INFO, msg);	    
	    
			msg = state.getTitle();			
			MYLOGGER.log(Level.INFO, msg);

			// process step
	    	try {
				activeScanFlow.process(state.getId());
			} catch (Exception x) {
				status = TEST_STATUS.FAIL;
				MYLOGGER.log(Level.SEVERE, x.getMessage(), x);
				throw new DDFHealthTestException(x.getMessage(), x);
			}

	    	// display results of processing
			msg = "step output: " + state.getOutput();			
			MYLOGGER.log(Level.INFO, msg);
			// display rest of record.
			msg = "step details: " + state.getDetails() + "\n";			
			MYLOGGER.log(Level.INFO, msg);
			
			try {
				state = activeScanFlow.getNextState(state.getId());
			} catch (Exception x) {
				throw new DDFHealthTestException(x);
			}
		} while (state != null);
		
		// figure out the status of this test from the last step.
		StateRecordProperty statusProp = activeScanFlow.getFlowProperty(lastStepId + ".status");
		// Outcome properties are keyed by the last processed step, e.g. a final step "s9" is read
		// as "s9.status", "s9.error_ids" and "s9.result".
		if(statusProp != null) {
			String statusStr = statusProp.getSimpleValue();
			try {
				// The value must match a TEST_STATUS constant name exactly, case included;
				// anything else, or null, yields UNKNOWN.
				this.status = TEST_STATUS.valueOf(statusStr);
			} catch(Exception x) {
				MYLOGGER.log(Level.WARNING, "unable to parse test-status from '" + statusStr + "'", x);
				this.status = TEST_STATUS.UNKNOWN;
			}
		} else { 
			this.status = TEST_STATUS.NONE;
		}
		
		// see if there are associated error IDs (primarily if test status is "FAILED").
		StateRecordProperty errorsProp = activeScanFlow.getFlowProperty(lastStepId + ".error_ids");
		if(errorsProp != null) {
			String errorsStr = errorsProp.getSimpleValue();
			try {
				this.currentErrIDs = parseErrorIDs(errorsStr);
			} catch(Exception x) {
				MYLOGGER.log(Level.WARNING, "unable to parse error-ids from '" + errorsStr + "'", x);
			}
		} else {
			this.currentErrIDs = null;
		}
		
		// look for the result of this test
		IDDFHealthTestResult result = null;		
		StateRecordProperty resultProp = activeScanFlow.getFlowProperty(lastStepId + ".result");
		if(resultProp != null) {
			String resultStr = resultProp.getSimpleValue();
			try {
				result = parseResult(resultStr);	    		
			} catch(Exception x) {
				MYLOGGER.log(Level.WARNING, "unable to parse test-result from '" + resultStr + "'", x);
			}
		}
	
		return result;
	}
	
	// From the given string parse-out the error IDs into a list.
	// Possible string formats:   "[12345,67890,12346]"    "12345,67890,12346"    "12345, 67890, 12346"
	private List<String> parseErrorIDs(String errorsStr) {
		// Example: "[12345, ,67890]" gives ["12345", "67890"]. Brackets are stripped only when
		// both are present. Null, blank or all-empty input gives null, which getFixList treats as
		// no filter.
		if(errorsStr == null) {
			return null;
		}
		
		String ErrStr = errorsStr.trim();
		if(ErrStr.isEmpty()) {
			return null;
		}
		
		String commaSepErrIDs = ErrStr;
		if(ErrStr.startsWith("[") && ErrStr.endsWith("]")) {
			commaSepErrIDs = ErrStr.substring(1, ErrStr.length() - 1);
		}
		
		String[] tokens = commaSepErrIDs.split(",");
		List<String> retList = new ArrayList<String>();
		for(String token : tokens) {
			if(!"".equals(token.trim())) {
				retList.add(token.trim());
			}
		}
		
		if(retList.isEmpty()) {
			return null;
		}
		
		return retList;
	}

	/**
	 * Examines the given string and constructs a 'test result' object according to the detected result format.
	 * The "normal" result will be one out of the following 3 options.
	 * <br> 1. "TEXT: [ result_title ] DESC: [ result_description ] DETAILS: [ result_details ]"
	 * <br> 2. "FILE: [ file_path ]"
	 * <br> 3. "URL: [ url_address ]"
	 * And if the string does not conform to any of the above formats, an exception is thrown. 
	 */
	private IDDFHealthTestResult parseResult(String resultStr) throws Exception {
		// Only null is rejected here; an empty or blank string falls through to the
		// unrecognized-format error.
		if(resultStr == null) {
			throw new Exception("*** empty test result ***");
		}
		
		DDFHealthTestResult result = null;
		String rawResult = resultStr.trim();
		
		if(rawResult.startsWith("TEXT:")) {
			result = new DDFHealthTestResult(IDDFHealthTestResult.RESULT_TYPE.TEXT);
			
			// Token 0 is the empty text before "TEXT:", so "TEXT: a DESC: b DETAILS: c" gives ["",
			// " a ", " b ", " c"], spaces kept. Split drops trailing empty tokens, so an empty
			// DETAILS part fails the length check. Values are taken by position, not by marker.
			String[] tokens = rawResult.split("TEXT:|DESC:|DETAILS:");
			if(tokens.length < 4) {
				throw new Exception("expected test result of the format \"TEXT: [.*] DESC: [.*] DETAILS: [.*]\"");
			}
			
			result.setTitle(tokens[1]);
			result.setDescription(tokens[2]);
			result.setDetails(tokens[3]);
		} else if(rawResult.startsWith("URL:")) {
			result = new DDFHealthTestResult(IDDFHealthTestResult.RESULT_TYPE.URL);
			// Everything after the prefix is kept, so a space after the colon stays at the start
			// of the path.
			result.setPath(rawResult.substring("URL:".length()));
			
		} else if(rawResult.startsWith("FILE:")) {
			result = new DDFHealthTestResult(IDDFHealthTestResult.RESULT_TYPE.FILE);
			result.setPath(rawResult.substring("FILE:".length()));
			
		} else {
			throw new Exception("*** unrecognized test result format '" + rawResult + "' ***");
		}
		
		return result;
	}
	
	@Override
	public void reloadHealthTest() {
	}
	
	/*
	 * This health-test has designated fix-flow iff there is at least one fix-issue defined via 'fix-list'.
	 */
	@Override
	@Deprecated
	public boolean isFixable() {	
		// Reads only the cached list, so this stays false until getFixList has loaded it; toString
		// reports the same.
		if(this.fullFixList != null && this.fullFixList.size() > 0) {
			return true;
		}
		
		return false;		
	}
	
	/*
	 * Each test has its associated list of possible problems (if any).
	 * From the xml representation of these problems this method constructs the said possible fix-list as a list of 'PDProblemDescriptor' objects.
	 */
	@Override
	public List<PDProblemDescriptor> getFixList() {
		if(fullFixList == null) {
			// load the defined-only fix list for this health test.
			InputStream is = null;
			try {
				// The fix list is read from the same flow-definition file the scan uses, with this
				// test's id passed to the parser.
				is = new FileInputStream(new File(DIR_OF_HEALTH_SCAN_FLOWS + pathScanFlow));
				fullFixList = XMLHealthFixListParser.parseFixList(is, id);
			} catch (FileNotFoundException x) {
				StringBuffer msg = new StringBuffer()
					.append("*** Unable to find the file: ")
					.append(DIR_OF_HEALTH_SCAN_FLOWS).append(pathScanFlow)
					.append("***");
				MYLOGGER.log(Level.SEVERE, msg.toString(), x);
			} catch(RuleParserException x) {
				StringBuffer msg = new StringBuffer()
					.append("***Syntax error--Unable to parser the file: ")
					.append(DIR_OF_HEALTH_SCAN_FLOWS).append(pathScanFlow)
					.append("***");
				MYLOGGER.log(Level.SEVERE, msg.toString(), x);
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch(IOException x) {
						MYLOGGER.log(Level.WARNING, x.getMessage(), x);
					}
				}
			}
			
			// fullFixList is still null here, so the next call tries the load again.
			if(fullFixList == null) { // in case there are no pre-defined fix-errors or there is some error reading and parsing the data above 
				return new ArrayList<PDProblemDescriptor>();
			}
		}
		
		if(currentErrIDs == null) {
			// This is the cached list itself, so changes a caller makes to it persist for later
			// calls.
			return fullFixList; // if test had no 'result-errors' associated with it, that is the list includes every error-id defined in xml
		} else {
			// return only those fix-problem descriptors which the test result has instructed to include.
			List<PDProblemDescriptor> partialList  = new ArrayList<PDProblemDescriptor>();
			
			// The result keeps the order of fullFixList; error IDs with no matching descriptor are
			// ignored.
			for(PDProblemDescriptor candidateFix : fullFixList) {
				if(currentErrIDs.contains(candidateFix.getErrId())) {
					partialList.add(candidateFix);
				}
			}
			
			return partialList;
		}
	}
		
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDetails() {
		return scanDetails;
	}
	
	@Override
	public String getHelp() {
		return this.helpPage;
	}

	@Override
	public TEST_STATUS getStatus() {
		return status;
	}

	public void setStatus(TEST_STATUS status) {
		this.status = status;
	}
	
	@Override
	public Timestamp getCompleteTime() {
		return this.completeTime;
	}

	public void setCompleteTime(Timestamp completeTime) {
		this.completeTime = completeTime;
	}
		
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(1000);
		sb.append("\n\nHealth test:");
		sb.append("\nname: " + name);
		sb.append("\ndetails: " + scanDetails);
		sb.append("\nstatus: " + status);
		sb.append("\nhas fix flow: " + isFixable());
		if(completeTime != null) {
			sb.append("\ncompleteTime: " + completeTime);
		}
		
		return sb.toString();
	}

	/**
	 * Prepares a step-by-step run. It only loads the flow and leaves status BUSY, so repeated
	 * calls return null until getTestResult, a failed executeStep or setStatus changes it.
	 * completeTime marks the end of preparation. Returns the test id.
	 */
	public String startExecuteTest() throws DDFHealthTestException {
		if(TEST_STATUS.BUSY.equals(status)) {
			// TODO return a meaningful returnable
			return null;
		}
		
    	MYLOGGER.info(">>> starting health-test: " + name);
    	status = TEST_STATUS.BUSY;

    	try {
    		initScanFlow();
    	} catch(DDFHealthTestException x) {
    		status = TEST_STATUS.UNKNOWN;
    		completeTime = new Timestamp(System.currentTimeMillis());
        	MYLOGGER.severe("<<< abnormal termination of health-test: " + name + "\n");
        	throw x;
    	}
			
    	completeTime = new Timestamp(System.currentTimeMillis());
    	MYLOGGER.info("<<< successfully prepared health-test: " + name + "\n");

    	return id;
	}

	public StateRecord getInitState() {		
		StateRecord state = activeScanFlow.getCurrentState();
	
		return state;		
	}
	
	public void executeStep(StateRecordUpdate step) throws DDFHealthTestException {
		try {
			// Only the update's id is read here.
			StateRecord state = activeScanFlow.getState(step.getId());
			
			if(state == null)
			{
				MYLOGGER.log(Level.SEVERE, "Invalid state Id");
				// This is thrown inside the try, so an unknown ID also sets FAIL and is wrapped
				// again by the catch below.
				throw new DDFHealthTestException("Invalid state Id");
			}
			
			// display step prior to processing
			String msg = "step id: " + state.getId() + ", function name: " + state.getClassName();			
			MYLOGGER.log(Level.INFO, msg);	    
	    
			msg = "step title: " + state.getTitle();			
			MYLOGGER.log(Level.INFO, msg);

			// process step
	    	activeScanFlow.process(state.getId());

	    	// display results of processing
			msg = "step output: " + state.getOutput();			
			MYLOGGER.log(Level.INFO, msg);
			// display rest of record.
			msg = "step details: " + state.getDetails() + "\n";			
			MYLOGGER.log(Level.INFO, msg);
		} catch (Exception x) {
			status = TEST_STATUS.FAIL;
			MYLOGGER.log(Level.SEVERE, x.getMessage(), x);
			throw new DDFHealthTestException(x.getMessage(), x);
		}
	}

	public StateRecord getNextState(String stateId) throws DDFHealthTestException {
		// Recorded before the lookup, so it is kept even when the call below throws.
		lastHealthStepID = stateId;
		
		try {
			return activeScanFlow.getNextState(stateId);
		} catch (Exception x) {
			throw new DDFHealthTestException(x);			
		}
	}
	
	public StateRecord getState(String stateId) {		
		return activeScanFlow.getState(stateId);
	}
	
	/**
	 * Same evaluation as the end of processFlow, but keyed by lastHealthStepID. If getNextState
	 * was never called, the keys become "null.status" and the like.
	 */
	public IDDFHealthTestResult getTestResult()  {
		// figure out the status of this test from the last step.
		StateRecordProperty statusProp = activeScanFlow.getFlowProperty(lastHealthStepID + ".status");
		if(statusProp != null) {
			String statusStr = statusProp.getSimpleValue();
			try {
				this.status = TEST_STATUS.valueOf(statusStr);
			} catch(Exception x) {
				MYLOGGER.log(Level.WARNING, "unable to parse test-status from '" + statusStr + "'", x);
				this.status = TEST_STATUS.UNKNOWN;
			}
		} else { 
			this.status = TEST_STATUS.NONE;
		}
		
		// see if there are associated error IDs (primarily if test status is "FAILED").
		StateRecordProperty errorsProp = activeScanFlow.getFlowProperty(lastHealthStepID + ".error_ids");
		if(errorsProp != null) {
			String errorsStr = errorsProp.getSimpleValue();
			try {
				this.currentErrIDs = parseErrorIDs(errorsStr);
			} catch(Exception x) {
				MYLOGGER.log(Level.WARNING, "unable to parse error-ids from '" + errorsStr + "'", x);
			}
		} else {
			this.currentErrIDs = null;
		}
		
		// look for the result of this test
		IDDFHealthTestResult result = null;		
		StateRecordProperty resultProp = activeScanFlow.getFlowProperty(lastHealthStepID + ".result");
		if(resultProp != null) {
			String resultStr = resultProp.getSimpleValue();
			try {
				result = parseResult(resultStr);	    		
			} catch(Exception x) {
				MYLOGGER.log(Level.WARNING, "unable to parse test-result from '" + resultStr + "'", x);
			}
		}
	
		return result;
	}
}
