package com.ibm.ddf.health;

import com.ibm.ddf.pd.PDProblemDescriptor;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordUpdate;

import java.util.List;

/**
 * Provides the health-check services of DDF: the defined health tests, their runs (whole or step by
 * step) and the fix problems suggested by a test's last run.
 */
public interface IDDFHealth {

	public DDFHealthTestList getHealthTestList() throws DDFHealthTestException;

	public IDDFHealthTest getHealthTest(String testId) throws DDFHealthTestException;

	public IDDFHealthTestResult executeHealthTest(String testId) throws DDFHealthTestException;

	public void stopHealthTest(String testId) throws DDFHealthTestException;

	public List<PDProblemDescriptor> getTestFixList(String testId) throws DDFHealthTestException;

	public void reloadHealthTestsDefinition() throws DDFHealthTestException;

	public String startExecuteTest(String testId) throws DDFHealthTestException;

	public StateRecord getInitState(String testId) throws DDFHealthTestException;

	public void executeStep(String testId, StateRecordUpdate update) throws DDFHealthTestException;

	public StateRecord getNextState(String testId, String stateId) throws DDFHealthTestException;

	public StateRecord getState(String testId, String stateId) throws DDFHealthTestException;

	public IDDFHealthTestResult getTestResult(String testId) throws DDFHealthTestException;
}
