package com.ibm.ddf.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ddf.StandIns;
import com.sun.net.httpserver.HttpsServer;


/**
 * The discovery and request-access flows (problems 6.1 and 6.2) as a user runs them: DDFCLI -pd -run in its own
 * process, on a copy of the server stand-in stubs/ds, whose smcli writes the server's log records that the flows'
 * ddfldcli scripts analyse. The endpoint is the Linux endpoint sshd stand-in on 127.0.0.2:22 (started here when this
 * is root and it is not up); nothing answers at 127.0.0.99.
 */
public class DiscoveryAccessFlowsTest {

	private static final String ENDPOINT = "127.0.0.2";
	private static HttpsServer rest;
	private static int port;
	private static boolean sshdStarted;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File ds;

	@BeforeClass
	public static void start() throws Exception {
		rest = StandIns.rest(new File("stubs/ds"));
		port = rest.getAddress().getPort();
		sshdStarted = StandIns.startSshd(ENDPOINT, 22, Map.of("DDF_SSHD_DIR", "/tmp/ddf-sshd-ep"));
	}

	@AfterClass
	public static void stop() throws IOException {
		rest.stop(0);
		if (sshdStarted) {
			StandIns.stopSshd(new File("/tmp/ddf-sshd-ep"));
		}
	}

	private static boolean listening() {
		return StandIns.listening(ENDPOINT, 22);
	}

	@Before
	public void copyServer() throws Exception {
		ds = StandIns.copy(new File("stubs/ds"), new File(tmp.getRoot(), "ds"));
	}

	/** Runs problem id with the given answers to its prompts; returns what it printed. */
	private String run(String id, String answers) throws Exception {
		StandIns.Run run = StandIns.cli(answers, "-conf", "ds.path=" + ds + ",ds.port=" + port
				+ ",ds.username=ddfadmin,ds.password=ddfpass", "-pd", "-run", id);
		assertEquals(run.out, 0, run.rc);
		return run.out;
	}

	private String systems() throws IOException {
		return Files.readString(new File(ds, "data/OperatingSystem.tsv").toPath());
	}

	@Test
	public void discoveryOfAnAddressWhereNothingAnswers() throws Exception {
		String out = run("6.1", "127.0.0.99\n");
		assertTrue(out, out.contains("step id: no_answer\nNothing answered at 127.0.0.99 (SSH NO_RSP, Windows NO_RSP, "
				+ "CAS SLP_NO_RSP, CIM SLP_NO_RSP)"));
		assertTrue(out, out.contains("step details [Processed discovery logs]"));
		assertTrue(systems(), !systems().contains("127.0.0.99"));
		// the step raised the server's loggers for the discovery and set them back
		String loggers = Files.readString(new File(ds, "lwi/loggers").toPath());
		assertTrue(loggers, !loggers.contains("com.ibm.usmi.systems="));
	}

	@Test
	public void accessWithAWrongThenTheRightPassword() throws Exception {
		Assume.assumeTrue("no endpoint sshd on " + ENDPOINT + ":22", listening());
		String out = run("6.2", ENDPOINT + "\nddftest\nwrong\n");
		assertTrue(out, out.contains("step id: auth_error\n" + ENDPOINT + " refused the user ddftest or its password"));
		assertTrue(systems(), systems().contains(ENDPOINT + "\t107\tLocked"));
		out = run("6.2", ENDPOINT + "\nddftest\nddftest-pw\n");
		assertTrue(out, out.contains("step id: granted\nThe server has access to " + ENDPOINT + " over SSH"));
		assertTrue(systems(), systems().contains(ENDPOINT + "\t107\tUnlocked"));
	}
}
