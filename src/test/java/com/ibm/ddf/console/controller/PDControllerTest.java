package com.ibm.ddf.console.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.HealthTest.HEALTH_STATUS;
import com.ibm.ddf.console.model.health.HealthTestResult;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep.STATUS;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepProperty;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ds.DirectorREST;

/**
 * The console's ONLINE controller over the core, connected locally to a copy of the server stand-in (stubs/ds) and
 * its REST service, as the executors call it. The preferences it would read from the workbench's store are given
 * directly (no OSGi, no display).
 */
public class PDControllerTest {

	private static File ds;
	private static HttpsServer rest;
	private static int port;
	private static Properties prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		ds = Files.createTempDirectory("ddf-console-ds").toFile();
		Path src = new File("stubs/ds").toPath();
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = ds.toPath().resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		rest = DirectorREST.start(port, new File(ds, "smcli.properties"));
	}

	@AfterClass
	public static void stopServer() {
		rest.stop(0);
	}

	/** The preference store's keys as the pages write them; unset ones read back as their own name. */
	private static PDController controller(String password) {
		prefs = new Properties();
		for (String key : new String[] { "SSH_PORT", "SSH_USER", "SSH_PASSWORD", "DCOM_USER", "DCOM_PASSWORD", "CMM_IP",
				"CMM_CIM_PORT", "CMM_SSH_PORT", "CMM_USERNAME", "CMM_PASSWORD" }) {
			prefs.put(key, key);
		}
		prefs.put("COMMUNICATION", "local");
		prefs.put("IP", "localhost"); // the page fixes it for a local connection
		prefs.put("LOCAL_PATH", ds.getPath());
		prefs.put("PORT", String.valueOf(port));
		prefs.put("USER", "ddfadmin");
		prefs.put("PASSWORD", password);
		return new PDController() {
			@Override
			public Properties getStoredProperties() {
				return prefs;
			}
		};
	}

	private static ResolutionStepProperty property(ResolutionStep step, String key) {
		for (ResolutionStepProperty p : step.getStepProperties()) {
			if (key.equals(p.getKey())) {
				return p;
			}
		}
		throw new AssertionError(key + " not in " + step);
	}

	@Test
	public void consistencyHealthTestRunsStepwiseToAlertWithItsReportAndFixes() throws Exception {
		PDController c = controller("ddfpass");
		assertEquals("", c.getStatusMessage());
		HealthTest test = c.getHealthTestList().get(0);
		assertEquals("ds-consistency", test.getId());

		// as StartHealthTestsStepsExecutor runs it
		ResolutionStep step = c.startExecuteHealthTest(test);
		List<String> titles = new ArrayList<String>();
		while (step != null) {
			titles.add(step.getTitle());
			c.executeHealthStep(step);
			if (step.getStatus() == STATUS.RESOLUTION_COMPLETE_OK) {
				break;
			}
			step = c.getNextHealthStep(step);
		}
		c.setHealthTestResult(test);
		assertEquals("Check the Director server consistency", titles.get(0));
		assertEquals(HEALTH_STATUS.ALERT, test.getStatus()); // rules 4 and 5 fail on the stand-in's data
		assertNotNull(test.getCompleteTime());

		HealthTestResult result = c.getTestResult(test.getId());
		assertEquals(HealthTestResult.RESULT_TYPE.URL, result.getType());
		assertTrue(result.getPath(), new File(new URI(result.getPath())).isFile());

		List<String> fixes = new ArrayList<String>();
		for (ProblemDescriptor fix : c.getProblemList(test.getId())) {
			fixes.add(fix.getId());
		}
		assertEquals("[run_all, ds-consistency.fix.4.DCM_DCM, ds-consistency.fix.5.DCM_DCM]", fixes.toString());
	}

	@Test
	public void problemRunsWithItsInputAndYesNoStepsToTheFix() throws Exception {
		PDController c = controller("ddfpass");
		ProblemDescriptor problem = c.getProblemList().get(0).getProblem(0);

		ResolutionStep step = c.startProblemResolution(problem);
		assertEquals(STATUS.STEP_USER_INPUT, step.getStatus());
		ResolutionStepProperty rule = property(step, "rule");
		assertEquals(ResolutionStepProperty.TYPE.SINGLE_SELECTION, rule.getType());
		rule.setSimpleValue("4.DCM_DCM");
		c.executeStep(step);
		assertEquals(STATUS.STEP_COMPLETE_OK, step.getStatus());

		step = c.getNextStep();
		assertEquals(STATUS.STEP_USER_INPUT_YN, step.getStatus());
		assertEquals("Confirm the fix of rule 4.DCM_DCM", step.getTitle());
		property(step, "question").setSimpleValue("Yes");
		c.executeStep(step);

		step = c.getNextStep();
		assertEquals("fix", step.getId());
		// a rel argument is shown as a label (not left without a type) and keeps its value
		assertEquals(ResolutionStepProperty.TYPE.LABEL, property(step, "rule").getType());
		c.executeStep(step);
		assertEquals(step.toString(), STATUS.STEP_COMPLETE_OK, step.getStatus());
		assertTrue(step.toString(), step.getDetails().contains("_fixes.txt")); // the fixer ran
		assertEquals("end", c.getNextStep().getId());
	}

	@Test
	public void stepOfNoStateFailsWithTheModulesError() throws Exception {
		PDController c = controller("ddfpass");
		c.startProblemResolution(c.getProblemList().get(0).getProblem(0));
		try {
			c.executeStep(new ResolutionStep("nosuch"));
			fail();
		} catch (DDFProblemResolutionException e) {
			// the engine's error, not a NullPointerException from reading a state that is not there
		}
	}

	@Test
	public void wrongPasswordRefusesTheRunsAndCorrectedPreferencesConnect() throws Exception {
		PDController c = controller("wrong");
		assertEquals("Failed to initialize DDF. Invalid Systems Director credentials (return code 15)", c.getStatusMessage());
		try {
			c.startProblemResolution(c.getProblemList().get(0).getProblem(0));
			fail();
		} catch (DDFProblemResolutionException e) {
			assertEquals(c.getStatusMessage(), e.getMessage());
		}

		// as PreferencesManager hands on a change of the store
		prefs.put("PASSWORD", "ddfpass");
		c.setPreferences(prefs);
		assertEquals(0, c.connectToDirector());
		assertEquals("", c.getStatusMessage());
	}
}
