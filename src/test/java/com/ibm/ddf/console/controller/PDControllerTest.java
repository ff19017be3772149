package com.ibm.ddf.console.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ddf.StandIns;
import com.ibm.ddf.console.controller.nls.Messages;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.HealthTest.HEALTH_STATUS;
import com.ibm.ddf.console.model.health.HealthTestList;
import com.ibm.ddf.console.model.health.HealthTestResult;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep.STATUS;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepProperty;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;

import com.ibm.ddf.exec.RemoteExecutorTest;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsServer;


/**
 * PDController (ONLINE mode) over the core, connected locally to a copy of the server stand-in
 * (stubs/ds) and its REST service on a free loopback port, as the console's executors and
 * preference pages call it, without a display. The preference store needs the OSGi platform, so
 * the settings it would hold are handed in where the controller reads them.
 */
public class PDControllerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HttpsServer rest;
	private static int port;
	private static File ds;

	/** What the preference store holds when the controller is created. */
	private static Properties stored;

	@BeforeClass
	public static void startServer() throws Exception {
		ds = StandIns.copy(new File("stubs/ds"), tmp.newFolder("ds"));
		rest = StandIns.rest(ds);
		port = rest.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		rest.stop(0);
	}

	/** The store as the pages leave it for a local server; unset keys read back as their names. */
	private static Properties settings(String password) {
		Properties p = new Properties();
		for (String key : new String[] { "SSH_PORT", "SSH_USER", "SSH_PASSWORD", "DCOM_USER", "DCOM_PASSWORD",
				"CMM_IP", "CMM_CIM_PORT", "CMM_SSH_PORT", "CMM_USERNAME", "CMM_PASSWORD" }) {
			p.put(key, key);
		}
		p.put("COMMUNICATION", "local");
		p.put("IP", "localhost");
		p.put("LOCAL_PATH", ds.getPath());
		p.put("PORT", String.valueOf(port));
		p.put("USER", "ddfadmin");
		p.put("PASSWORD", password);
		return p;
	}

	private static PDController controller(Properties settings) {
		stored = settings;
		return new PDController() {
			@Override
			public Properties getStoredProperties() {
				return stored;
			}
		};
	}

	private static void assertAllTyped(ResolutionStep step) {
		for (ResolutionStepProperty p : step.getStepProperties()) {
			assertNotNull(step.getId() + "." + p.getKey(), p.getType());
		}
	}

	@Test
	public void consistencyHealthTestRunsStepwiseToAlertWithItsReportAndFixes() throws Exception {
		PDController controller = controller(settings("ddfpass"));
		assertEquals("", controller.getStatusMessage());

		HealthTestList tests = controller.getHealthTestList();
		assertEquals(1, tests.size());
		HealthTest test = tests.get(0);
		assertEquals("ds-consistency", test.getId());

		// as StartHealthTestsStepsExecutor runs it
		List<String> ran = new ArrayList<String>();
		ResolutionStep step = controller.startExecuteHealthTest(test);
		while (step != null && step.getStatus() != STATUS.RESOLUTION_COMPLETE_OK) {
			controller.executeHealthStep(step);
			assertEquals(step.getId(), STATUS.STEP_COMPLETE_OK, step.getStatus());
			ran.add(step.getId());
			step = controller.getNextHealthStep(step);
		}
		assertEquals("[check, result]", ran.toString());
		controller.setHealthTestResult(test);

		// stubs/ds/data: rules 4 (os3 runs on no server) and 5 (os2 is locked) fail
		assertEquals(HEALTH_STATUS.ALERT, test.getStatus());
		assertNotNull(test.getCompleteTime());
		HealthTestResult result = controller.getTestResult(test.getId());
		assertEquals(HealthTestResult.RESULT_TYPE.URL, result.getType());
		File page = new File(URI.create(result.getPath()));
		assertTrue(page.getPath(), page.getName().endsWith("_rules.html") && page.isFile());

		List<String> fixes = new ArrayList<String>();
		for (ProblemDescriptor fix : controller.getProblemList(test.getId())) {
			fixes.add(fix.getId());
		}
		assertEquals("[run_all, ds-consistency.fix.1.DCM_ME, ds-consistency.fix.4.DCM_DCM, ds-consistency.fix.5.DCM_DCM]", fixes.toString());
	}

	/** The fix the Health perspective offers for rule 5 fixes rule 5: only its confirmation is asked. */
	@Test
	public void fixOfferedForARuleFixesThatRuleWithOnlyItsConfirmation() throws Exception {
		File own = StandIns.copy(new File("stubs/ds"), tmp.newFolder("ds-fix"));
		HttpsServer ownRest = StandIns.rest(own);
		try {
			Properties settings = settings("ddfpass");
			settings.put("LOCAL_PATH", own.getPath());
			settings.put("PORT", String.valueOf(ownRest.getAddress().getPort()));
			PDController controller = controller(settings);
			HealthTest test = controller.getHealthTestList().get(0);
			ProblemDescriptor fix = null;
			for (ProblemDescriptor offered : controller.getProblemList(test.getId())) {
				if ("Fix rule 5.DCM_DCM".equals(offered.getName())) {
					fix = offered;
				}
			}

			// as StartProblemResolutionExecutor runs it, the one dialog answered
			List<String> ran = new ArrayList<String>();
			ResolutionStep step = controller.startProblemResolution(fix);
			while (step != null) {
				assertAllTyped(step);
				if (step.getStatus() == STATUS.STEP_USER_INPUT_YN) {
					assertEquals("Confirm the fix of rule 5.DCM_DCM", step.getTitle());
					step.getStepProperties().get(0).setSimpleValue(com.ibm.ddf.console.problemresolution.nls.Messages.YES);
				} else if (step.getId().equals("fix")) {
					// the reference to the given rule is no input: shown, not sent back
					assertEquals(ResolutionStepProperty.TYPE.LABEL, step.getStepProperties().get(0).getType());
				}
				controller.executeStep(step);
				ran.add(step.getId() + "=" + step.getStatus());
				if (step.getId().equals("fix")) {
					assertTrue(step.getDetails(), step.getDetails().contains("_fixes.txt"));
				}
				step = controller.getNextStep();
			}
			assertEquals("[rule=STEP_COMPLETE_OK, confirm=STEP_COMPLETE_OK, fix=STEP_COMPLETE_OK, end=STEP_COMPLETE_OK]",
					ran.toString());
			// rule 5's fixer removes the locked os2; rule 1's would have left it
			String os = new String(java.nio.file.Files.readAllBytes(new File(own, "data/OperatingSystem.tsv").toPath()), "UTF-8");
			assertTrue(!os.contains("os2.lab.local") && os.contains("os3.lab.local"));
		} finally {
			ownRest.stop(0);
		}
	}

	@Test
	public void stepTheFlowDoesNotHoldFailsWithTheCoreError() throws Exception {
		PDController controller = controller(settings("ddfpass"));
		ProblemDescriptor problem = controller.getProblemList().get(0).getProblem(0);
		assertNotNull(controller.startProblemResolution(problem));
		ResolutionStep wrong = new ResolutionStep("no-such-state");
		try {
			controller.executeStep(wrong);
			fail();
		} catch (DDFProblemResolutionException e) {
			assertEquals(STATUS.UNKNOWN, wrong.getStatus());
		}
	}

	@Test
	public void connectionSettingsAreCheckedAndAChangeTakesEffect() throws Exception {
		Properties missing = settings("ddfpass");
		missing.put("USER", "USER");
		PDController controller = controller(missing);
		assertEquals(Messages.MISSING_DIRECTOR_PARAMETERS, controller.getStatusMessage());

		// as the preference store's listener hands changed settings over, then the pages' OK
		controller.setPreferences(settings("wrong"));
		assertEquals(15, controller.connectToDirector());
		assertEquals("Failed to initialize DDF. Invalid Systems Director credentials (return code 15)",
				controller.getStatusMessage());
		ProblemDescriptor problem = controller.getProblemList().get(0).getProblem(0);
		try {
			controller.startProblemResolution(problem);
			fail();
		} catch (DDFProblemResolutionException e) {
			assertEquals(controller.getStatusMessage(), e.getMessage());
		}

		controller.setPreferences(settings("ddfpass"));
		assertEquals(0, controller.connectToDirector());
		assertEquals("", controller.getStatusMessage());
		ResolutionStep ask = controller.startProblemResolution(problem);
		assertEquals("ask", ask.getId());
		assertEquals(STATUS.STEP_USER_INPUT, ask.getStatus());
		assertEquals(ResolutionStepProperty.TYPE.SINGLE_SELECTION, ask.getStepProperties().get(0).getType());
	}

	/** The SSH page's settings: checked, then the server over the sshd of stubs/sshd (skipped when it does not answer). */
	@Test
	public void overSshTheSshPageSettingsAreCheckedAndUsed() throws Exception {
		Properties ssh = settings("ddfpass");
		ssh.put("COMMUNICATION", "ssh");
		ssh.put("IP", System.getProperty("ddf.sshd.host", "127.0.0.1"));
		PDController controller = controller(ssh);
		assertEquals(Messages.MISSING_SSH_PARAMETERS, controller.getStatusMessage());

		RemoteExecutorTest.startSshd();
		String port = System.getProperty("ddf.sshd.port", "2222");
		Assume.assumeTrue("no sshd on " + ssh.getProperty("IP") + ":" + port,
				StandIns.listening(ssh.getProperty("IP"), Integer.parseInt(port)));
		// the sshd's user reads the copy of the server
		tmp.getRoot().setReadable(true, false);
		tmp.getRoot().setExecutable(true, false);
		ssh.put("SSH_PORT", port);
		ssh.put("SSH_USER", System.getProperty("ddf.ssh.user", "ddftest"));
		ssh.put("SSH_PASSWORD", System.getProperty("ddf.ssh.password", "ddftest-pw"));
		controller.setPreferences(ssh);
		assertEquals(controller.getStatusMessage(), 0, controller.connectToDirector());
		assertEquals("ask", controller.startProblemResolution(controller.getProblemList().get(0).getProblem(0)).getId());
	}
}
