/*
 * Resolves health tests by ID and delegates each operation to the matching DDFHealthTest, loading
 * the test definitions from an XML list file. The list is read on the first getHealthTestList call
 * or on reloadHealthTestsDefinition, sorted by name, and kept in one field that every lookup
 * scans; until one of these has run, lookups return null, so the delegating methods throw and
 * stopHealthTest does nothing. A step-wise run goes startExecuteTest, getInitState, then
 * executeStep and getNextState for each step, and getTestResult last, which reads the properties
 * of the step most recently passed to getNextState.
 */
package com.ibm.ddf.health;

import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.PDProblemDescriptor;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordUpdate;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The main point of access for all health-check services offered by the Individual Health module.
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class HealthModule implements IDDFHealth {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
		
//  TODO keep in config props file all the following settings (i.e. the path to health test list file, the name of this file)	
	private static final String PATH_TO_HEALTH_LIST = DDFConstants.DDF_HEALTH_FOLDER + File.separator;
	/**
	 * Which of these two names is opened depends on the simulationOnly configuration property,
	 * resolved in loadDefinedTests.
	 */
	private static final String HEALTH_LIST_FILENAME = "test-list.xml";
	private static final String HEALTH_LIST_SIM_FILENAME = "test-list-sim.xml";
	 
	/** The list of health tests the health module contains. */
	private DDFHealthTestList list = null;
	
	@Override
	public DDFHealthTestList getHealthTestList() throws DDFHealthTestException {
		// Loading happens only while the field is null; afterwards the same list object is
		// returned, so a list left empty by a failed reload is not retried here.
		if(list == null) {
			try {
				loadDefinedTests();
			} catch(FileNotFoundException x) {
				MYLOGGER.log(Level.SEVERE, x.getMessage(), x);
				// Both load failures are wrapped so callers see only DDFHealthTestException, with
				// the original exception kept as the cause.
				throw new DDFHealthTestException(x.getMessage(), x);
			} catch (RuleParserException x) {
				MYLOGGER.log(Level.SEVERE, x.getMessage(), x);
				throw new DDFHealthTestException(x.getMessage(), x);
			}	
		}
		
		return list;
	}
	
	@Override
	public IDDFHealthTest getHealthTest(String testId) throws DDFHealthTestException {
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			return test;			
		}		
	}

	@Override
	public IDDFHealthTestResult executeHealthTest(String testId) throws DDFHealthTestException {
		// Unlike getHealthTestList, this does not load the list; with no list loaded the lookup
		// yields null and the ID is reported as not found.
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			// Runs the whole flow synchronously and returns null without running it if the test is
			// already BUSY.
			return test.execute();			
		}		
	}

	@Override
	public void stopHealthTest(String testId) throws DDFHealthTestException {
		// Runs are driven by the caller (executeHealthTest returns when done, a step-wise run
		// stops when its caller stops), so stopping ends a busy run: the test is ABORT and can
		// be started again.
		DDFHealthTest test = getTestById(testId);
		// An unknown ID, or a test in any state other than BUSY, is left unchanged, and a missing
		// test raises no exception, unlike the other lookups.
		if(test != null && IDDFHealthTest.TEST_STATUS.BUSY.equals(test.getStatus())) {
			test.setStatus(IDDFHealthTest.TEST_STATUS.ABORT);
			test.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
		}
	}
	
	@Override
	public List<PDProblemDescriptor> getTestFixList(String testId) throws DDFHealthTestException {
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			// The fix list is narrowed to the error IDs recorded by the test's latest result, if
			// there are any.
			return test.getFixList();
		}
	}

	@Override
	public void reloadHealthTestsDefinition() throws DDFHealthTestException {		
		if(list != null) {
			// Clearing empties the same object that earlier getHealthTestList callers hold; if the
			// load below throws, this emptied list stays in the field and every lookup finds
			// nothing.
			list.clear(); // clear out any existing list
		}
		
		// reread from file, re-parse, re-create the health-tests definition
		try {
			loadDefinedTests();
		} catch(FileNotFoundException x) {
			MYLOGGER.log(Level.SEVERE, x.getMessage(), x);
			throw new DDFHealthTestException(x.getMessage(), x);
		} catch (RuleParserException x) {
			MYLOGGER.log(Level.SEVERE, x.getMessage(), x);
			throw new DDFHealthTestException(x.getMessage(), x);
		}				
	}
	
	// reading data from configuration property file to determine whether this a simulation run or a "regular" run, besides loading the file
	private void loadDefinedTests() throws FileNotFoundException, RuleParserException {
		// Boolean.parseBoolean is true only for "true" in any letter case; a missing property or
		// any other value selects the regular list.
		boolean simulatorOnly = Boolean.parseBoolean(DDFCache.getDdfConfigurationProps().getProperty("simulationOnly"));
		String filename = simulatorOnly ? HEALTH_LIST_SIM_FILENAME : HEALTH_LIST_FILENAME;

		InputStream isr = new FileInputStream(PATH_TO_HEALTH_LIST + filename);
		// The parsed list replaces the field outright rather than refilling the cleared one.
		list = XMLHealthListParser.parseHealthTests(isr);
		
		// sort the results of parsing by name
		Collections.sort(list, new Comparator<IDDFHealthTest>() {
            @Override
            public int compare(IDDFHealthTest test1, IDDFHealthTest test2) {
                // String.compareTo orders by character code, so uppercase names sort before
                // lowercase ones, for example "Zeta" before "alpha".
                return test1.getName().compareTo(test2.getName());
            }
        });
	}
	
	/**
	 * A null ID or an unloaded list gives null; otherwise this is a linear scan, and if two tests
	 * share an ID the one whose name sorts first wins.
	 */
	private DDFHealthTest getTestById(String testId) {
		if(testId == null) {
			return null;
		}
		
		if(list == null) {
			MYLOGGER.log(Level.SEVERE, "*** health-test list is null ***");
			return null;
		}
		
		for(DDFHealthTest test : list) {
			if(testId.equals(test.getId())) {
				return test;
			}
		}
		
		return null;
	}
	
	@Override
	public String startExecuteTest(String testId) throws DDFHealthTestException {
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			// Only creates the flow manager and returns the test ID, or null if the test is
			// already BUSY; the steps are then driven through executeStep and getNextState.
			return test.startExecuteTest();			
		}
	}
	
	@Override
	public StateRecord getInitState(String testId)
			throws DDFHealthTestException {
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			// Reads the flow manager that startExecuteTest or execute creates, so one of them must
			// have run for this test first.
			return test.getInitState();			
		}
	}
	
	@Override	
	public void executeStep(String testId, StateRecordUpdate update) throws DDFHealthTestException 
	{
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			// Any failure inside the step marks the test FAIL before the wrapped exception reaches
			// the caller.
			test.executeStep(update);			
		}		
	}
	
	@Override
	public StateRecord getNextState(String testId, String healthCurrentStateId) throws DDFHealthTestException {
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			// Besides returning the next step, this records the given ID as the step whose
			// properties getTestResult later reads; a null result ends the flow, as in the
			// synchronous loop.
			return test.getNextState(healthCurrentStateId);			
		}
	}
	
	@Override
	public StateRecord getState(String testId, String healthCurrentStateId) throws DDFHealthTestException {
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			return test.getState(healthCurrentStateId);			
		}
	}

	@Override
	public IDDFHealthTestResult getTestResult(String testId) throws DDFHealthTestException {
		DDFHealthTest test = getTestById(testId);
		
		if(test == null) {
			String errMsg = "*** could not locate health-test by the ID '" + testId + "' ***";
			MYLOGGER.log(Level.SEVERE, errMsg);
			throw new DDFHealthTestException(errMsg);			
		} else {
			// Also overwrites the test's status and current error IDs from that step's status and
			// error_ids properties, so the status and the narrowed fix list reflect whichever step
			// was last passed to getNextState.
			return test.getTestResult();			
		}	
	}

}
