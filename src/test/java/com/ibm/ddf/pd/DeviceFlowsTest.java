package com.ibm.ddf.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ddf.StandIns;
import com.sun.net.httpserver.HttpsServer;


/**
 * The IMM and V7000 problems (-pd -run 8.1, 8.2) as a user answers them on the command line, against the device
 * stand-ins stubs/imm and stubs/v7000 behind their own sshds on 127.0.0.3:22 and 127.0.0.4:22 (started here, from a
 * copy of the stand-in under their DDF_SSHD_DIR, when not up and this is root; skipped when they do not answer).
 */
public class DeviceFlowsTest {

	private static final String IMM = "127.0.0.3";
	private static final String V7000 = "127.0.0.4";
	private static final List<File> started = new ArrayList<File>();
	private static HttpsServer rest;
	private static String server;

	@BeforeClass
	public static void startStandIns() throws Exception {
		File ds = new File("stubs/ds").getAbsoluteFile();
		rest = StandIns.rest(ds);
		server = "ds.path=" + ds + ",ds.port=" + rest.getAddress().getPort() + ",ds.username=ddfadmin,ds.password=ddfpass";
		startDevice(IMM, "imm", "ddfimm", "usbeth.sh", "usbeth.txt");
		startDevice(V7000, "v7000", "ddfv7000", "cli.sh", "users.txt");
	}

	/** Starts the device's sshd and removes the copy of its data that earlier runs changed. */
	private static void startDevice(String host, String name, String user, String script, String data)
			throws Exception {
		if (!"root".equals(System.getProperty("user.name"))) {
			return;
		}
		new File("/home/" + user, data).delete();
		File dir = new File("/tmp/ddf-sshd-" + name);
		File copy = StandIns.copy(new File("stubs", name), new File(dir, name));
		if (StandIns.startSshd(host, 22, Map.of("DDF_SSHD_DIR", dir.getPath(), "DDF_SSH_USER", user, "DDF_SSH_PASSWORD",
				user + "-pw", "DDF_SSHD_FORCE_COMMAND", "sh " + new File(copy, script)))) {
			started.add(dir);
		}
	}

	@AfterClass
	public static void stopStandIns() throws IOException {
		rest.stop(0);
		for (File dir : started) {
			StandIns.stopSshd(dir);
		}
	}

	private static boolean listening(String host) {
		return StandIns.listening(host, 22);
	}

	/** Runs -pd -run id, typing the answers (one a line); gives the step outputs, one a line. */
	private static String runProblem(String host, String id, String answers) throws Exception {
		Assume.assumeTrue("no device sshd on " + host + ":22", listening(host));
		StandIns.Run run = StandIns.cli(answers.replace(' ', '\n').concat("\n"), "-conf", server, "-pd", "-run", id);
		String outputs = StandIns.stepOutputs(run.out);
		assertEquals(outputs, 0, run.rc);
		return outputs;
	}

	@Test
	public void immLanOverUsbQueriedDisabledAndEnabled() throws Exception {
		String out = runProblem(IMM, "8.1", IMM + " ddfimm ddfimm-pw 1 yes 3 yes 1 yes 2 no");
		assertEquals("LAN over USB is enabled\nLAN over USB set to disabled\nLAN over USB is disabled\n"
				+ "LAN over USB set to enabled\nCompleted successfully\n", out);
	}

	@Test
	public void v7000UserLookedUpRemovedAndGone() throws Exception {
		String out = runProblem(V7000, "8.2", V7000 + " ddfv7000 ddfv7000-pw svcadmin yes");
		assertEquals("The V7000 at 127.0.0.4 answers\nManagement address (port 1): 192.0.2.10\n"
				+ "User svcadmin: group Administrator, SSH key yes\nUser svcadmin removed\nUser svcadmin is gone\n"
				+ "Completed successfully\n", out);
	}

	@Test
	public void refusedLoginAndAnAccountTheSystemLacks() throws Exception {
		String out = runProblem(IMM, "8.1", IMM + " ddfimm wrong 1");
		assertTrue(out, out.startsWith("The IMM at 127.0.0.3 refused the user name or password\n"));
		out = runProblem(V7000, "8.2", V7000 + " ddfv7000 ddfv7000-pw nobody");
		assertTrue(out, out.contains("The storage system has no user nobody\nCompleted successfully"));
	}
}
