package com.ibm.ddf.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ddf.StandIns;
import com.ibm.ddf.utils.DDFCache;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.slp.SlpResponder;

/**
 * The problems of the server-side and endpoint steps, each run as a user runs it: DDFCLI -pd -run <id> in its own
 * process from the repo root, the answers typed on its input, against the server stand-ins (stubs/ds,
 * communication=local; the imports reach the server over the sshd of stubs/sshd/start.sh). The Linux endpoint is the
 * sshd that start.sh runs on port 22 of ddf.endpoint.host (127.0.0.2; started here when it is not up and this is
 * root), the Windows one the stand-in folder stubs/windows-host; the tests that need an sshd are skipped when it does
 * not answer.
 */
public class PDProblemFlowsTest {

	private static final File DS = new File("stubs/ds").getAbsoluteFile();
	private static final String LOGIN = "ds.username=ddfadmin,ds.password=ddfpass";
	private static final String EP = System.getProperty("ddf.endpoint.host", "127.0.0.2");
	private static final String EP_DIR = System.getProperty("ddf.endpoint.dir", "/tmp/ddf-sshd-ep");
	/**
	 * User and password are joined by a newline, so one answer fills both prompts.
	 */
	private static final String EP_LOGIN = System.getProperty("ddf.ssh.user", "ddftest") + "\n"
			+ System.getProperty("ddf.ssh.password", "ddftest-pw");
	private static final String WINDOWS = new File("stubs/windows-host").getAbsolutePath();
	private static HttpsServer rest;
	private static SlpResponder slp;
	private static boolean epStarted;
	/**
	 * The port and login part of the settings; each run puts its own ds.path in front.
	 */
	private static String server;
	/**
	 * Output of the latest run, overwritten by each call to run; has and the pattern checks read
	 * it.
	 */
	private static String out;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startRest() throws Exception {
		rest = StandIns.rest(DS);
		server = "ds.port=" + rest.getAddress().getPort() + "," + LOGIN;
		epStarted = StandIns.startSshd(EP, 22, Map.of("DDF_SSHD_DIR", EP_DIR));
		try {
			// The constructor binds the port; if it throws IOException, slp stays null and
			// teardown does nothing for it.
			slp = new SlpResponder("127.0.0.1", 427);
			new Thread(slp).start();
		} catch (IOException e) {
			// one answers there already, or the port is not ours to bind: the SLP check tells
		}
	}

	@AfterClass
	public static void stop() throws IOException {
		rest.stop(0);
		if (slp != null) {
			slp.close();
		}
		if (epStarted) {
			StandIns.stopSshd(new File(EP_DIR));
		}
	}

	/**
	 * Binds a free port and closes the socket before returning its number, so nothing listens
	 * there when the test uses it.
	 */
	private static int closedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Runs problem id from dir with the settings conf, typing the answers, the Windows host stand-in at
	 * stubs/windows-host; returns the exit code, output in out.
	 */
	private static int run(File dir, String conf, String id, String... answers) throws Exception {
		StandIns.Run run = StandIns.cli(dir, List.of(), Map.of("DDF_WINDOWS_ROOT", WINDOWS),
				String.join("\n", answers) + "\n", "-conf", conf, "-pd", "-run", id);
		// Stored before the caller checks the exit code, so a failed assertion can show the
		// output.
		out = run.out;
		return run.rc;
	}

	private static void runOn(File ds, String id, String... answers) throws Exception {
		// Runs from the repo root, with ds.path first and then the port and login.
		assertEquals(out, 0, run(new File("."), "ds.path=" + ds + "," + server, id, answers));
		// The leading newline means "finished" must start a line.
		assertTrue(out, out.contains("\nfinished"));
	}

	private static void run(String id, String... answers) throws Exception {
		runOn(DS, id, answers);
	}

	private static void has(String... texts) {
		for (String text : texts) {
			assertTrue(out, out.contains(text));
		}
	}

	/** A copy of the server stand-in whose data gives os1 and srv1, and no other, the address 10.3.0.2. */
	private File dsWithAddresses() throws IOException {
		// A named folder, so a test can make only one such copy; a second newFolder("ds") in the
		// same test would fail.
		File ds = StandIns.copy(DS, tmp.newFolder("ds"));
		addresses(new File(ds, "data/OperatingSystem.tsv"), "os1.lab.local");
		addresses(new File(ds, "data/Server.tsv"), "srv1");
		return ds;
	}

	/** Gives the resource name the address 10.3.0.2 and the others none, in an IPv4Address column (added if missing). */
	private static void addresses(File tsv, String name) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Stays -1 until the first line that is neither a comment nor empty, which is taken as the
		// header row.
		int col = -1;
		for (String line : Files.readAllLines(tsv.toPath())) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				// The -1 limit keeps trailing empty cells, so the columns do not shift.
				List<String> cells = new ArrayList<String>(Arrays.asList(line.split("\t", -1)));
				if (col < 0) {
					col = cells.indexOf("IPv4Address:string[]");
					if (col < 0) {
						// With no IPv4Address column, one is added at the end of the header: with
						// 5 header cells, col becomes 5.
						col = cells.size();
						cells.add("IPv4Address:string[]");
					}
				} else {
					// Data rows shorter than the header are padded with empty cells up to col, so
					// set cannot go out of range.
					while (cells.size() <= col) {
						cells.add("");
					}
					// The second cell is compared with name: the matching row gets the one
					// address, every other row an empty list.
					cells.set(col, cells.get(1).equals(name) ? "{ '10.3.0.2' }" : "{ }");
				}
				line = String.join("\t", cells);
			}
			// Comment and empty lines are written back unchanged.
			sb.append(line).append('\n');
		}
		// The whole file is rewritten in UTF-8, one line per newline.
		Files.write(tsv.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void serverInformation() throws Exception {
		run("3.1");
		has("step output [connection local]", "server 127.0.0.1, user ddfadmin", "Operating system type: LINUX");
	}

	@Test
	public void serverOlderThanTheAgentAsksForAnUpdate() throws Exception {
		run("3.2", "6.3.3.0", "done");
		has("The Director server is older than the agent",
				"Director server version: 6.3.2.0 and endpoint agent version: 6.3.3.0", "Update the Director server to version 6.3.3.0");
	}

	@Test
	public void freeDiskSpaceBelowTheThreshold() throws Exception {
		run("3.3", "999999999", "done");
		// (?s) lets .* cross newlines, and matches must cover the whole output.
		assertTrue(out, out.matches("(?s).*step output \\[\\d+ MB free: less than 999999999 MB\\].*"));
		has("Free at least 999999999 MB");

		// a server installed in a folder whose name has a space
		runOn(StandIns.copy(DS, tmp.newFolder("ds sp")), "3.3", "999999999", "done");
		assertTrue(out, out.matches("(?s).*step output \\[\\d+ MB free: less than 999999999 MB\\].*"));
	}

	@Test
	public void scriptRunOnTheServer() throws Exception {
		// this test runs in a process named java
		run("3.4", "java");
		assertTrue(out, out.matches("(?s).*step output \\[\\d+ process\\(es\\) java running\\].*"));
	}

	@Test
	public void fileAndFolderImportedOverSsh() throws Exception {
		String host = System.getProperty("ddf.sshd.host", "127.0.0.1");
		String port = System.getProperty("ddf.sshd.port", "2222");
		Assume.assumeTrue("no sshd answers", StandIns.listening(host, Integer.parseInt(port)));
		String ssh = "communication=ssh,ds.hostname=" + host + ",ssh.port=" + port + ",ssh.username="
				+ System.getProperty("ddf.ssh.user", "ddftest") + ",ssh.password=" + System.getProperty("ddf.ssh.password", "ddftest-pw")
				+ ",ds.path=" + DS + "," + server;
		// Relative to this JVM's working directory, the repo root, where the child also runs.
		File reports = new File("reports").getAbsoluteFile();
		assertEquals(out, 0, run(new File("."), ssh, "3.5", DS + "/version.srv"));
		has("Imported: " + reports + "/version.srv");
		assertTrue(new File(reports, "version.srv").isFile());

		// The trailing slash asks for a folder, whose contents come back under reports/data/.
		assertEquals(out, 0, run(new File("."), ssh, "3.6", DS + "/data/"));
		has("Imported: " + reports + "/data/");
		assertTrue(new File(reports, "data/relationships.tsv").isFile());

		// a file the server lacks
		assertEquals(out, 0, run(new File("."), ssh, "3.5", DS + "/no-such-file"));
		// A file that cannot be imported still exits with 0; only the message tells.
		has("Failed to import remote file");
	}

	@Test
	public void archiveOfTwoFilesUnpacked() throws Exception {
		File target = tmp.newFolder("unzip");
		// The target here ends with a separator; the second run passes a folder without one, and
		// both must unpack.
		run("3.7", "remoteexec-Linux.zip", target + "/");
		has("step output [Completed successfully]");
		assertTrue(new File(target, "remoteexec.sh").isFile());
		assertTrue(new File(target, "remoteexec_ep.sh").isFile());

		File bare = tmp.newFolder("no-separator");
		run("3.7", "remoteexec-Linux.zip", bare.getPath());
		has("step output [Completed successfully]");
		assertTrue(new File(bare, "remoteexec.sh").isFile());
	}

	@Test
	public void pivCheckNeedsTheFolderOnThisServerVersion() throws Exception {
		run("3.8", "/bin");
		has("Passed: Piv Check Can Apply To This Director Version: 6.3.2.0");
		// /no-piv does not exist, so the check fails and the flow asks for "done".
		run("3.8", "/no-piv", "done");
		has("Failed : Piv Check Can Not Apply To This Director Version: 6.3.2.0", "or the folder /no-piv is missing");
	}

	@Test
	public void everyKindOfAnswer() throws Exception {
		run("3.9", "amy", "192.0.2.10", "22", "2026-12-01", "secret", "2", "1,3", "yes", "done");
		has("Open a request for 192.0.2.10:22 (2 high, since 2026-12-01)?", "Call support as amy about 192.0.2.10:22, severity 2 high");
		// The "secret" answer must not appear anywhere in the printed output.
		assertTrue(out, !out.contains("secret"));
	}

	@Test
	public void consistencyCheckComparedWithAnEarlierReport() throws Exception {
		run("2.2", "2", "no", "done");
		// stubs/ds/data: os3 runs on no server (rule 4)
		assertTrue(out, out.matches("(?s).*step output \\[Rules \\[[^\\]]*4\\.DCM_DCM[^\\]]*\\] fail.*"));
		// Keeps only the path captured after "see "; if nothing matches, the whole output stays
		// and the isFile check fails.
		String earlier = out.replaceAll("(?s).*see (\\S+_rules\\.txt)\\].*", "$1");
		assertTrue(earlier, new File(earlier).isFile());

		// The second run answers differently and gives the earlier report to compare against.
		run("2.2", "1", "yes", earlier, "done");
		has("Rules-Difference report is being written", "report_rules_diff=");
	}

	@Test
	public void queryFindsTheOperatingSystemAndServerOfTheAddress() throws Exception {
		runOn(dsWithAddresses(), "2.3");
		has("One operating system and one server have the address");
		// Takes the query report path the same way as the rules report path.
		String report = out.replaceAll("(?s).*see (\\S+_queries\\.txt)\\].*", "$1");
		String text = new String(Files.readAllBytes(new File(report).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("contains 10.3.0.2 Resources found: 1"));
	}

	@Test
	public void ruleFixedOnTheServer() throws Exception {
		// Runs on a copy with the addresses set, because the fix changes the server data.
		runOn(dsWithAddresses(), "2.1", "3", "yes");
		has("Fix rule 4.DCM_DCM", "errors 1, sent to a fixer 1", "errors left 0", "_fixes.txt]");
	}

	@Test
	public void simulatedListRunsWithoutAServer() throws Exception {
		File root = tmp.getRoot();
		// Copies only these files into an empty root, so the child finds nothing else of the repo.
		for (String f : new String[] { "conf/CLI_userPrefs.properties", "resources/property_types.properties",
				"resources/version.properties", "resources/pd/problems/problems-list-sim.xml", "resources/pd/flows/ds-disk-space-sim.xml" }) {
			new File(root, f).getParentFile().mkdirs();
			Files.copy(new File(f).toPath(), new File(root, f).toPath());
		}
		String conf = new String(Files.readAllBytes(new File("conf/smdfConfiguration.properties").toPath()), StandardCharsets.UTF_8);
		// The copied settings turn on simulation, so the flow runs with no server behind it.
		Files.write(new File(root, "conf/smdfConfiguration.properties").toPath(),
				conf.replace("simulationOnly=false", "simulationOnly=true").getBytes(StandardCharsets.UTF_8));
		// Runs from the new root; ds.path points at a folder that does not exist, and the settings
		// have no ds.port.
		assertEquals(out, 0, run(root, "ds.path=" + root + "/none," + LOGIN, "3.3", "100"));
		has("step output [20480 MB free]", "\nfinished");
	}

	@Test
	public void flowForServerVersionsRefusedWhenNoVersionIsKnown() throws Exception {
		// Clears the cached Director version, so the flow manager has no version to match against
		// versions-flow.xml.
		DDFCache.setDirectorVersion(null);
		try {
			new PDFlowManager("src/test/resources/pd/", "versions-flow.xml");
			fail();
		} catch (PDException e) {
			// The PDException's first versioning message names the missing version as null.
			assertEquals("This flow does not support server version null.", e.getVersioningResult().getMessages().get(0));
		}
	}

	@Test
	public void endpointPortAndSlpServiceReachedFromTheServer() throws Exception {
		try (ServerSocket open = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			run("4.1", "127.0.0.1", String.valueOf(open.getLocalPort()));
			has("Port " + open.getLocalPort() + " of 127.0.0.1 answers", "The SLP service of 127.0.0.1 answers");
		}
		int closed = closedPort();
		// The closed port makes the flow ask for one more answer, "done".
		run("4.1", "127.0.0.1", String.valueOf(closed), "done");
		has("Port " + closed + " of 127.0.0.1 does not answer", "blocks TCP port " + closed);
	}

	private static void assumeEndpoint() {
		Assume.assumeTrue("no sshd answers on " + EP + ":22", StandIns.listening(EP, 22));
	}

	/** The steps copy to /tmp/ddf on the server and the endpoint: an endpoint sshd started without its own cannot take them. */
	private static void assumeEndpointOfItsOwn() throws IOException {
		assumeEndpoint();
		File pid = new File(EP_DIR, "sshd.pid");
		// Skipped only if the sshd's pid file exists and its process has the same mount namespace
		// as this JVM; with no pid file, the test goes on.
		Assume.assumeFalse("the sshd on " + EP + " shares this machine's /tmp/ddf (started before start.sh gave it its own)",
				pid.isFile() && Files.readSymbolicLink(new File("/proc/self/ns/mnt").toPath()).equals(Files.readSymbolicLink(
						new File("/proc/" + Files.readString(pid.toPath()).trim() + "/ns/mnt").toPath())));
	}

	@Test
	public void fingerprintIsTheOneSshKeyscanReads() throws Exception {
		assumeEndpoint();
		// ssh-keygen -lf - prints one line per key: bits, fingerprint, host and type.
		Process scan = new ProcessBuilder("sh", "-c", "ssh-keyscan -t ed25519 " + EP + " 2>/dev/null | ssh-keygen -lf -").start();
		// Field 1 of that line is the fingerprint; if the scan prints nothing, index 1 is out of
		// range and the test errors.
		String keyscan = new String(scan.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split(" ")[1];
		run("4.2", EP);
		has("step output [Fingerprint: " + keyscan + "]");
	}

	@Test
	public void endpointReachesAnAddressAndRefusesAWrongPassword() throws Exception {
		assumeEndpointOfItsOwn();
		try (ServerSocket open = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// EP_LOGIN types both user and password.
			run("4.3", EP, "1", EP_LOGIN, "127.0.0.1", String.valueOf(open.getLocalPort()));
			has(EP + " reaches 127.0.0.1:" + open.getLocalPort());
			// Splits EP_LOGIN to type the user followed by a wrong password.
			run("4.3", EP, "1", EP_LOGIN.split("\n")[0], "wrong-pw", "127.0.0.1", String.valueOf(open.getLocalPort()));
			has("step output [Failed]");
		}
	}

	@Test
	public void scriptRunOnALinuxEndpoint() throws Exception {
		assumeEndpointOfItsOwn();
		run("4.4", EP, "1", EP_LOGIN, "/tmp");
		assertTrue(out, out.matches("(?s).*step output \\[\\S+ \\(Linux \\S+\\): agent installed\\].*"));
	}

	@Test
	public void scriptRunOnAWindowsEndpoint() throws Exception {
		run("4.4", "127.0.0.1", "3", "Administrator", "pw", "C:\\no-agent", "done");
		has("step output [127.0.0.1 (Windows_NT AMD64): agent missing]", "No agent in C:\\no-agent on 127.0.0.1");
	}

	@Test
	public void machineIdReadFromTheWindowsRegistry() throws Exception {
		run("4.5", "127.0.0.1", "Administrator", "pw");
		// stubs/windows-host: REG_BINARY 8A3C5E10F2D4B601, read as a little-endian number
		has("step output [Machine id: 1b6d4f2105e3c8a]");
	}
}
