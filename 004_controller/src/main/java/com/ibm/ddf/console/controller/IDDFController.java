package com.ibm.ddf.console.controller;

import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.HealthTestList;
import com.ibm.ddf.console.model.health.HealthTestResult;
import com.ibm.ddf.console.model.health.exceptions.DDFHealthException;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ProblemList;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;
import java.util.Properties;

/**
 * The DDF controller interface has API that is used by clients to access DDF services
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public interface IDDFController {

	/**
	 * Sets user preferences.
	 * @param props
	 */
	public void setPreferences(Properties props);

	/**
	 * Initiates connection to the director
	 */
	public int connectToDirector();
	/**
	 * DDFController.getInstance reads this right after construction. An empty string means
	 * initialization succeeded. Any other text is treated as an error and shown to the user, so
	 * implementations should return an empty string rather than descriptive text when nothing went
	 * wrong.
	 */
	public String getStatusMessage();
	/**
	 * Initiates problem resolution workflow.
	 * @param problem	The problem to start diagnosing
	 * @return first resolution step output representation
	 * @throws DDFProblemResolutionException
	 */
	abstract ResolutionStep startProblemResolution(
			ProblemDescriptor problem) throws DDFProblemResolutionException;

	/**
	 * Continues problem resolution workflow.
	 * @return next resolution step output representation or null when no next step exists
	 * @throws DDFProblemResolutionException
	 */
	abstract ResolutionStep getNextStep()
			throws DDFProblemResolutionException;

	/**
	 * Executes resolution step input provided by caller.
	 * 
	 * @param stepOutput
	 * @throws DDFProblemResolutionException
	 */
	abstract void executeStep(ResolutionStep stepOutput)
			throws DDFProblemResolutionException;

	/**
	 * Gets all occurred problems.
	 * 
	 * @return problems occurrences instances
	 */
	abstract ProblemList getProblemList() throws DDFProblemResolutionException;

	/**
	 * Gets list of all problems occurred since given timestamp.
	 * 
	 * @param timestamp
	 *            - age of problems to be retrieved
	 * @return - list of occurred problems
	 * @throws DDFProblemResolutionException
	 */
	public List<ProblemDescriptor> getProblemList(String timestamp)
			throws DDFProblemResolutionException;

	/////// HEALTH //////////

	/**
	 * Returns list of available health tests and their properties.
	 * 
	 * @return list of health tests
	 * @throws DDFHealthException
	 */
	public HealthTestList getHealthTestList() throws DDFHealthException;

	/**
	 * Initiates execution of given test.
	 * 
	 * @param test
	 * @throws DDFHealthException
	 */
	public void executeHealthTest(HealthTest test) throws DDFHealthException;

	/**
	 * Stops execution of testId.
	 * 
	 * @param testId
	 * @throws DDFHealthException
	 */
	public void stopHealthTest(String testId) throws DDFHealthException;

	/**
	 * Returns most recent result of health test identified by testId.
	 * 
	 * @param testId
	 * @return the test result
	 * @throws DDFHealthException
	 */
	public HealthTestResult getTestResult(String testId)
			throws DDFHealthException;

	/**
	 * Begins execution of Health test identified by <code>test</code>. System
	 * workflow is executed back and forth until the last step is reached
	 * interacting with user. After an Health test has been started steps are 
	 * retrieved and executed successively in the same manner as 
	 * <code>startProblemResolution()</code> begins the execution of ProblemResolution flow 
	 * @param test	The Health test to start
	 * @return first resolution step output representation
	 * @throws DDFHealthException
	 */
	public ResolutionStep startExecuteHealthTest(HealthTest test)
			throws DDFHealthException;

	/**
	 * Executes Health step specified by <code>step</code> on appropriate component.
	 * @param step
	 * @throws DDFHealthException
	 */
	public void executeHealthStep(ResolutionStep step)
			throws DDFHealthException;

	/**
	 * Continues the Health workflow execution execution. Returns the next
	 * step.
	 * @param step - the step  which is considered to be completed and returned
	 * @return the next step or null 
	 * @throws DDFHealthException
	 */
	public ResolutionStep getNextHealthStep(ResolutionStep step)
			throws DDFHealthException;

	/////// HEALTH FORCED RESULTS //////////
	/** 
	 * Sets a forced Health test result.
	 * @param result - forced Health Test result
	 * @throws DDFHealthException
	 */
	public void setHealthTestResult(HealthTest result)
			throws DDFHealthException;

}
