/*
 * Drives the controller that ControllerManager returns, which is asserted to be a
 * ConsoleSimulator, through health tests and problem resolutions in the same call order the
 * console's executors use. listed fetches a health test by id from a list that must hold six
 * entries. runSteps performs the single-step start, execute, next and set-result sequence and
 * returns the step, whose status each test then checks. The tests cover a run that ends in ALERT
 * with its result page and fixes, a run that passes, a run aborted by stopHealthTest from another
 * thread, and a seven-step problem resolution that starts by asking for input.
 */
package com.ibm.ddf.console.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ddf.console.controller.simulator.ConsoleSimulator;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.HealthTest.HEALTH_STATUS;
import com.ibm.ddf.console.model.health.HealthTestList;
import com.ibm.ddf.console.model.health.HealthTestResult;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep.STATUS;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.junit.Test;

/**
 * The console's controller paths in SIMULATION mode (DDFConsole.properties), as the health and
 * problem-resolution executors call them, without a display.
 */
public class ConsoleSimulatorTest {

	/**
	 * Every call re-reads the list and asserts its size of six, then searches it linearly by id;
	 * an unknown id fails with an AssertionError.
	 */
	private HealthTest listed(IDDFController controller, String id) throws Exception {
		HealthTestList list = controller.getHealthTestList();
		assertEquals(6, list.size());
		for (HealthTest test : list) {
			if (test.getId().equals(id)) {
				return test;
			}
		}
		throw new AssertionError(id + " not listed");
	}

	/** One step-wise run as StartHealthTestsStepsExecutor makes it; the step that ends the run. */
	private ResolutionStep runSteps(IDDFController controller, HealthTest test) throws Exception {
		// The order matters: start returns the first step, titled with the test's name, which is
		// executed before the next step is requested, and setHealthTestResult comes last so that
		// the test's status and complete time are set.
		ResolutionStep step = controller.startExecuteHealthTest(test);
		assertNotNull(step);
		assertEquals(test.getName(), step.getTitle());
		controller.executeHealthStep(step);
		// A null next step means the run consists of this one step.
		assertNull(controller.getNextHealthStep(step));
		controller.setHealthTestResult(test);
		return step;
	}

	@Test
	public void healthTestRunsStepwiseToAlertWithItsResultPageAndFixes() throws Exception {
		IDDFController controller = ControllerManager.getController();
		assertTrue(controller instanceof ConsoleSimulator);
		HealthTest test = listed(controller, "CONSISTENCY");
		assertEquals(HEALTH_STATUS.UNKNOWN, test.getStatus());

		ResolutionStep step = runSteps(controller, test);
		assertEquals(STATUS.RESOLUTION_COMPLETE_OK, step.getStatus());
		// The step's output carries the outcome as text, and it matches the health status set on
		// the test.
		assertEquals("ALERT", step.getOutput());
		assertEquals(HEALTH_STATUS.ALERT, test.getStatus());
		assertNotNull(test.getCompleteTime());

		HealthTestResult result = controller.getTestResult(test.getId());
		assertEquals(HealthTestResult.RESULT_TYPE.URL, result.getType());
		// The result path is a URI, and new File(URI) accepts only file URIs, so this also checks
		// that the page is local.
		assertTrue(new File(new URI(result.getPath())).isFile()); // the report page was copied

		List<ProblemDescriptor> fixes = controller.getProblemList(test.getId());
		assertEquals(6, fixes.size());
		assertEquals("CONSISTENCYRule1", fixes.get(0).getId());

		// a fix runs as a problem resolution: one step that completes it
		ResolutionStep fixStep = controller.startProblemResolution(fixes.get(0));
		assertEquals("FixingDirectorInconsistency", fixStep.getId());
		controller.executeStep(fixStep);
		assertEquals(STATUS.RESOLUTION_COMPLETE_OK, fixStep.getStatus());
		assertEquals("Inconsistency fixed", fixStep.getDetails());
	}

	@Test
	public void otherHealthTestPasses() throws Exception {
		IDDFController controller = ControllerManager.getController();
		HealthTest test = listed(controller, "DISK_SPACE");
		assertEquals(STATUS.RESOLUTION_COMPLETE_OK, runSteps(controller, test).getStatus());
		assertEquals(HEALTH_STATUS.PASS, test.getStatus());
	}

	@Test
	public void stopDuringTheStepAbortsTheTest() throws Exception {
		final IDDFController controller = ControllerManager.getController();
		HealthTest test = listed(controller, "MEMORY");
		// After one second the thread stops MEMORY; this relies on the MEMORY step still running
		// by then, so the step ends as STEP_NOT_COMPLETED.
		Thread abort = new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					controller.stopHealthTest("MEMORY");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		abort.start();
		ResolutionStep step = runSteps(controller, test);
		// Joined before the assertions, so the stop call has returned before the statuses are
		// read.
		abort.join();
		assertEquals(STATUS.STEP_NOT_COMPLETED, step.getStatus());
		assertEquals(HEALTH_STATUS.ABORT, test.getStatus());
		assertNull(test.getCompleteTime());
	}

	@Test
	public void problemResolutionAsksForInputThenRunsToItsEnd() throws Exception {
		IDDFController controller = ControllerManager.getController();
		// The first problem of the first group of the unfiltered problem list.
		ProblemDescriptor dp1 = controller.getProblemList().get(0).getProblem(0);
		assertEquals("DP1", dp1.getId());

		ResolutionStep step = controller.startProblemResolution(dp1);
		assertEquals(STATUS.STEP_USER_INPUT, step.getStatus());
		assertEquals("ip", step.getStepProperties().get(0).getKey());
		// Counts executed steps: the loop executes a step, stops at RESOLUTION_COMPLETE_OK,
		// otherwise fetches the next one with getNextStep(), which takes no argument unlike
		// getNextHealthStep; seven steps end at Validation.
		int steps = 1;
		while (true) {
			controller.executeStep(step);
			if (step.getStatus() == STATUS.RESOLUTION_COMPLETE_OK) {
				break;
			}
			step = controller.getNextStep();
			steps++;
		}
		assertEquals("Validation", step.getId());
		assertEquals(7, steps);
	}
}
