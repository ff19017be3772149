/*
 * Runs RemoteExecutor and RemoteExecutorEP as separate JVMs on this test's class path, passing
 * key=value arguments, and compares the summary line each one prints. startSshd tries to start the
 * sshd once per class and records whether it did, so that stopSshd stops only a daemon that was
 * started here. Tests that need ssh call assumeSshd and are skipped when nothing listens on the
 * configured host and port. The other tests use local server sockets, an SLP responder,
 * windows-protocol arguments and zip files built in a temporary folder.
 */
package com.ibm.ddf.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.slp.SlpResponder;

import com.ibm.ddf.StandIns;

/**
 * The remote executor and the endpoint checker, each run as its own program the way the core
 * starts them, reading the summary line they print. The ssh operations use the sshd that
 * stubs/sshd/start.sh runs (started here when it is not up and this is root; skipped without it);
 * ddf.sshd.host, ddf.sshd.port, ddf.ssh.user and ddf.ssh.password point at it.
 */
public class RemoteExecutorTest {

	/**
	 * Host, port and login come from system properties, with local defaults when they are unset.
	 */
	private static final String HOST = System.getProperty("ddf.sshd.host", "127.0.0.1");
	private static final String PORT = System.getProperty("ddf.sshd.port", "2222");
	private static final String USER = System.getProperty("ddf.ssh.user", "ddftest");
	private static final String PASSWORD = System.getProperty("ddf.ssh.password", "ddftest-pw");
	/**
	 * Arguments for the windows protocol; the trailing space lets an operation be appended
	 * directly.
	 */
	private static final String WIN = "ipaddress=" + HOST + " protocol=windows username=Administrator password=pw ";
	/**
	 * The backslashes are escaped Java backslashes, and the path ends with one so that a value
	 * name can be appended.
	 */
	private static final String UID_PATH = "SYSTEM\\CurrentControlSet\\Control\\ComputerName\\ComputerName\\";

	/**
	 * startSshd is public and static and can run more than once, so |= keeps the flag true once
	 * any call has started the daemon.
	 */
	private static boolean sshdStarted;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startSshd() throws Exception {
		sshdStarted |= StandIns.startSshd(HOST, Integer.parseInt(PORT),
				Map.of("DDF_SSH_USER", USER, "DDF_SSH_PASSWORD", PASSWORD));
	}

	@AfterClass
	public static void stopSshd() throws IOException {
		if (sshdStarted) {
			// The daemon's folder comes from DDF_SSHD_DIR, falling back to /tmp/ddf-sshd.
			StandIns.stopSshd(new File(System.getenv().getOrDefault("DDF_SSHD_DIR", "/tmp/ddf-sshd")));
		}
	}

	private static void assumeSshd() {
		// A failed assumption marks the test as skipped instead of failed.
		Assume.assumeTrue("no sshd on " + HOST + ":" + PORT, StandIns.listening(HOST, Integer.parseInt(PORT)));
	}

	private static String ssh(String args) {
		// Puts the login arguments ahead of the operation's own arguments.
		return "ipaddress=" + HOST + " port=" + PORT + " username=" + USER + " password=" + PASSWORD + " " + args;
	}

	/** Runs the program with the arguments (space-separated, the last may hold spaces after command_args=). */
	private static String run(String main, String args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("com.ibm.ddf.exec." + main);
		// Splitting traced: "ipaddress=h port=1 operation=exec command_args=echo hi; exit 3"
		// becomes ipaddress=h, port=1 and operation=exec, plus one argument "command_args=echo hi;
		// exit 3"; empty tokens are dropped, so exec("") passes no arguments.
		int ca = args.indexOf("command_args=");
		for (String a : (ca < 0 ? args : args.substring(0, ca)).trim().split(" ")) {
			if (!a.isEmpty()) {
				cmd.add(a);
			}
		}
		if (ca >= 0) {
			cmd.add(args.substring(ca));
		}
		// stderr is discarded, so only stdout is read and the child cannot block on an unread
		// error pipe.
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try (InputStream in = p.getInputStream()) {
			// stdout is read to end of stream before waitFor, so the child cannot stall on a full
			// pipe; the exit code is not used.
			String out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			p.waitFor();
			// Output that does not start with "remoteexec" (a prefix "remoteexec_ep" also has) is
			// labelled and returned whole, so the failing assertion shows what the program
			// printed.
			return out.startsWith("remoteexec") ? out.trim() : "no summary line: " + out;
		}
	}

	private static String exec(String args) throws Exception {
		return run("RemoteExecutor", args);
	}

	/**
	 * Binds an ephemeral port and closes it when the try block ends, so the returned port is
	 * expected to refuse connections.
	 */
	private static int closedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
			return s.getLocalPort();
		}
	}

	@Test
	public void checkConnTellsOpenFromClosedPort() throws Exception {
		// The socket stays bound for the whole try block, so check_conn finds the port open.
		try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
			assertEquals("remoteexec_RC=success,command_RC=0,result=success",
					exec("ipaddress=" + HOST + " port=" + open.getLocalPort() + " operation=check_conn"));
		}
		assertEquals("remoteexec_RC=success,command_RC=0,result=fail",
				exec("ipaddress=" + HOST + " port=" + closedPort() + " operation=check_conn"));
	}

	@Test
	public void checkSlpUdpConnGetsTheAgentsReply() throws Exception {
		SlpResponder agent;
		try {
			// 427 is the standard SLP port, and binding it can need privileges; the return after
			// the assumption is only there so that agent is definitely assigned.
			agent = new SlpResponder(HOST, 427);
		} catch (IOException e) {
			Assume.assumeNoException("SLP port 427 not free to bind here", e);
			return;
		}
		new Thread(agent).start();
		try {
			assertEquals("remoteexec_RC=success,command_RC=0,result=success",
					exec("ipaddress=" + HOST + " operation=check_slp_udp_conn"));
		} finally {
			agent.close();
		}
	}

	@Test
	public void getFingerprintReadsTheHostKey() throws Exception {
		assumeSshd();
		// The SHA-256 fingerprint is 32 bytes, which is 43 base64 characters without padding.
		assertTrue(exec("ipaddress=" + HOST + " port=" + PORT + " operation=get_fingerprint").matches(
				"remoteexec_RC=success,command_RC=0,result=success,ssh_fingerprint=SHA256:[A-Za-z0-9+/]{43}"));
		assertEquals("remoteexec_RC=fail", exec("ipaddress=" + HOST + " port=" + closedPort() + " operation=get_fingerprint"));
	}

	@Test
	public void execWaitsForTheExitStatus() throws Exception {
		assumeSshd();
		// output closed before the command ends
		assertEquals("remoteexec_RC=success,command_RC=0,hi",
				exec(ssh("operation=exec command_args=echo hi; exec 1>&- 2>&-; sleep 1; exit 0")));
		assertEquals("remoteexec_RC=fail", exec(ssh("operation=exec command_args=echo hi; exit 3")));
	}

	@Test
	public void copyMakesTheTargetFolderAndAnExecutableScript() throws Exception {
		assumeSshd();
		File src = tmp.newFolder();
		Files.writeString(new File(src, "s.sh").toPath(), "echo copied\n");
		// nanoTime makes the top folder unique, and the nested a/ does not exist yet, so copy has
		// to create both.
		String target = "/tmp/ddf-copy-" + System.nanoTime() + "/a/";
		assertEquals("remoteexec_RC=success",
				exec(ssh("operation=copy script=s.sh source_path=" + src + "/ target_path=" + target)));
		assertEquals("remoteexec_RC=success,command_RC=0,copied", exec(ssh("operation=exec command_args=" + target + "s.sh")));
		// Cuts "a/" and the slash before it from the target, for example "/tmp/ddf-copy-123/a/"
		// becomes "/tmp/ddf-copy-123", which is then removed.
		exec(ssh("operation=exec command_args=rm -r " + target.substring(0, target.length() - 3)));
	}

	/**
	 * The timeout turns a copy that hangs into a failure instead of a stalled build.
	 */
	@Test(timeout = 60000)
	public void copyThatFailsEndsWithItsFailLine() throws Exception {
		assumeSshd();
		File src = tmp.newFolder();
		Files.writeString(new File(src, "s.sh").toPath(), "echo copied\n");
		// a folder the login user cannot write
		assertEquals("remoteexec_RC=fail", exec(ssh("operation=copy script=s.sh source_path=" + src + "/ target_path=/")));
	}

	@Test
	public void removeNeedsAValidLogin() throws Exception {
		assumeSshd();
		assertEquals("remoteexec_RC=success", exec(ssh("operation=remove")));
		// The same remove with the password replaced must fail.
		assertEquals("remoteexec_RC=fail", exec(ssh("operation=remove").replace("password=" + PASSWORD, "password=wrong")));
	}

	@Test
	public void readRegistryOverWindowsGivesTheUidInHex() throws Exception {
		// The quoted path is read as one argument; a value name that does not exist gives
		// twg_uid=notfound rather than a failure.
		assertEquals("remoteexec_RC=success,command_RC=0,result=success,twg_uid=1b6d4f2105e3c8a",
				exec(WIN + "operation=read_registry source_path=\"" + UID_PATH + "TWGMachineID\""));
		assertEquals("remoteexec_RC=success,command_RC=0,result=success,twg_uid=notfound",
				exec(WIN + "operation=read_registry source_path=" + UID_PATH + "NoSuchValue"));
	}

	@Test
	public void execOverWindows() throws Exception {
		assertEquals("remoteexec_RC=success,command_RC=0,on windows", exec(WIN + "operation=exec command_args=echo on windows"));
	}

	@Test
	public void unzipMakesParentFoldersAndRefusesEntriesOutsideTheTarget() throws Exception {
		File zip = tmp.newFile("nodirs.zip");
		// The zip has no directory entries and the target folder new/out does not exist, so unzip
		// has to create every parent itself.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("d/e/f.txt"));
			z.write("one".getBytes(StandardCharsets.UTF_8));
		}
		File target = new File(tmp.getRoot(), "new/out");
		assertEquals("remoteexec_RC=success", exec("operation=unzip source_path=" + zip + " target_path=" + target));
		assertEquals("one", Files.readString(new File(target, "d/e/f.txt").toPath()));

		File slip = tmp.newFile("slip.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(slip))) {
			// The entry resolves outside the target folder, so the whole unzip must fail and write
			// nothing into the parent folder.
			z.putNextEntry(new ZipEntry("../evil.txt"));
		}
		assertEquals("remoteexec_RC=fail", exec("operation=unzip source_path=" + slip + " target_path=" + target));
		assertTrue(!new File(target.getParentFile(), "evil.txt").exists());
	}

	@Test
	public void wrongArgumentsFail() throws Exception {
		// Each call must fail: no arguments, an unknown key, a value that contains '=', an
		// operation name in the wrong case, and exec without a username.
		assertEquals("remoteexec_RC=fail", exec(""));
		assertEquals("remoteexec_RC=fail", exec("ipaddress=" + HOST + " port=1 operation=check_conn colour=red"));
		assertEquals("remoteexec_RC=fail", exec("ipaddress=" + HOST + " port=1=2 operation=check_conn"));
		assertEquals("remoteexec_RC=fail", exec("ipaddress=" + HOST + " port=1 operation=Check_conn"));
		assertEquals("remoteexec_RC=fail", exec("ipaddress=" + HOST + " port=1 password=x operation=exec command_args=id"));
	}

	@Test
	public void endpointCheckConnBothWays() throws Exception {
		// The endpoint checker prints _ep keys; besides check_conn on an open and a closed port,
		// it is expected to fail on exec and on a missing ipaddress.
		try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
			assertEquals("remoteexec_ep_RC=success,command_ep_RC=0,result_ep=success",
					run("RemoteExecutorEP", "operation=check_conn ipaddress=" + HOST + " port=" + open.getLocalPort()));
		}
		assertEquals("remoteexec_ep_RC=success,command_ep_RC=0,result_ep=fail",
				run("RemoteExecutorEP", "operation=check_conn ipaddress=" + HOST + " port=" + closedPort()));
		assertEquals("remoteexec_ep_RC=fail", run("RemoteExecutorEP", "operation=exec ipaddress=" + HOST + " port=1"));
		assertEquals("remoteexec_ep_RC=fail", run("RemoteExecutorEP", "operation=check_conn port=1"));
	}
}
