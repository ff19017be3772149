package com.ibm.ddf.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ddf.DDFCLILauncher;
import com.sun.net.httpserver.HttpsServer;

import standin.ds.DirectorREST;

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
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File ds = new File("stubs/ds").getAbsoluteFile();
		rest = DirectorREST.start(port, new File(ds, "smcli.properties"));
		server = "ds.path=" + ds + ",ds.port=" + port + ",ds.username=ddfadmin,ds.password=ddfpass";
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
		if (listening(host) || !new File("/usr/sbin/sshd").canExecute()) {
			return;
		}
		File dir = new File("/tmp/ddf-sshd-" + name);
		File copy = new File(dir, name);
		copy.mkdirs();
		for (File f : new File("stubs", name).listFiles()) {
			Files.copy(f.toPath(), new File(copy, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ProcessBuilder pb = new ProcessBuilder("sh", "stubs/sshd/start.sh").inheritIO();
		pb.environment().put("DDF_SSHD_HOST", host);
		pb.environment().put("DDF_SSHD_PORT", "22");
		pb.environment().put("DDF_SSHD_DIR", dir.getPath());
		pb.environment().put("DDF_SSH_USER", user);
		pb.environment().put("DDF_SSH_PASSWORD", user + "-pw");
		pb.environment().put("DDF_SSHD_FORCE_COMMAND", "sh " + new File(copy, script));
		pb.start().waitFor();
		started.add(dir);
		for (int i = 0; i < 30 && !listening(host); i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stopStandIns() throws IOException {
		rest.stop(0);
		for (File dir : started) {
			File pid = new File(dir, "sshd.pid");
			if (pid.isFile()) {
				ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim())).ifPresent(ProcessHandle::destroy);
			}
		}
	}

	private static boolean listening(String host) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, 22), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs -pd -run id, typing the answers (one a line); gives the step outputs, one a line. */
	private static String runProblem(String host, String id, String answers) throws Exception {
		Assume.assumeTrue("no device sshd on " + host + ":22", listening(host));
		List<String> cmd = List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DDFCLILauncher.class.getName(), "-conf", server, "-pd", "-run", id);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(answers.replace(' ', '\n').concat("\n").getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder outputs = new StringBuilder();
		try (InputStream out = p.getInputStream()) {
			for (String line : new String(out.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (line.startsWith("step output [") && line.length() > 14) {
					outputs.append(line, 13, line.length() - 1).append('\n');
				}
			}
		}
		assertEquals(outputs.toString(), 0, p.waitFor());
		return outputs.toString();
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
