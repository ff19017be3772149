/*
 * Checks health tests in two ways and reads their status, result and fix list. The first test
 * parses the test list in the health/test-list.xml resource, then runs the second kept entry
 * twice: once all at once, and once step by step the way the console does it. The step-by-step run
 * calls startExecuteTest, then getInitState, then executeStep on each state, moving on with
 * getNextState until it returns null. The second test replaces the configuration shared through
 * DDFCache with one that sets simulationOnly, and puts the old one back in a finally block so
 * later tests see the usual settings.
 */
package com.ibm.ddf.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.ddf.health.IDDFHealthTest.TEST_STATUS;
import com.ibm.ddf.pd.PDProblemDescriptor;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordUpdate;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFProperties;

import java.util.List;

import org.junit.Test;

public class DDFHealthTestTest {

	@Test
	public void listedTestRunsToItsStatusResultAndFixes() throws Exception {
		DDFHealthTestList list = XMLHealthListParser.parseHealthTests(getClass().getResourceAsStream("/health/test-list.xml"));
		assertEquals(2, list.size()); // the test without a flow file is left out
		// Index 1 is the second of the two kept entries; the name, help and fix checks below
		// depend on how test-list.xml describes it.
		DDFHealthTest test = list.get(1);
		assertEquals("Alpha check", test.getName());
		assertEquals("Help page", test.getHelp());

		// execute runs the whole flow in one call and leaves the test in the FAIL state, with a
		// plain text result.
		IDDFHealthTestResult result = test.execute();
		assertEquals(TEST_STATUS.FAIL, test.getStatus());
		assertEquals(IDDFHealthTestResult.RESULT_TYPE.TEXT, result.getType());
		assertEquals("E2 failed", result.getDescription().trim());

		// error ids [E2] select the one fix for E2 that has a flow file
		List<PDProblemDescriptor> fixes = test.getFixList();
		assertEquals(1, fixes.size());
		PDProblemDescriptor fix = fixes.get(0);
		assertEquals("ok.fix.2", fix.getId());
		assertEquals("fix-b.xml", fix.getFlowName());
		assertEquals("About E2", fix.getDetailsTitle());
		assertEquals("E2", fix.getFreeData().getProperty("rule"));

		// the same test run step by step, as the console does
		assertEquals("ok", test.startExecuteTest());
		assertNull(test.startExecuteTest()); // busy
		StateRecord state = test.getInitState();
		while (state != null) {
			// A null update passes each step without input; the loop ends once getNextState finds
			// no state after the last one.
			test.executeStep(new StateRecordUpdate(state.getId(), null));
			state = test.getNextState(state.getId());
		}
		assertEquals("see log", test.getTestResult().getDetails().trim());
		assertEquals(TEST_STATUS.FAIL, test.getStatus());
	}

	@Test
	public void shippedSimulatedListLoadsAndAStoppedTestStartsAgain() throws Exception {
		// The current configuration is kept so that the finally block can restore it, whether or
		// not the asserts pass.
		DDFProperties before = (DDFProperties) DDFCache.getDdfConfigurationProps();
		DDFProperties conf = new DDFProperties();
		conf.setProperty("simulationOnly", "TRUE");
		DDFCache.setDdfConfigurationProps(conf);
		try {
			IDDFHealth health = new HealthModule();
			String id = health.getHealthTestList().get(0).getId();
			assertEquals("ds-consistency", id);
			assertEquals(id, health.startExecuteTest(id));
			assertNull(health.startExecuteTest(id)); // busy
			// Stopping sets the status to ABORT and frees the test, so the start below no longer
			// gets null.
			health.stopHealthTest(id);
			assertEquals(IDDFHealthTest.TEST_STATUS.ABORT, health.getHealthTest(id).getStatus());
			assertNotNull(health.startExecuteTest(id));
		} finally {
			DDFCache.setDdfConfigurationProps(before);
		}
	}
}
