package com.ibm.ddf.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ddf.DDFCLILauncher;
import com.ibm.ddf.utils.DDFCache;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ds.DirectorREST;

/**
 * The problems of the server-side steps, each run as a user runs it: DDFCLI -pd -run <id> in its own process from the
 * repo root, the answers typed on its input, against the server stand-ins (stubs/ds, communication=local; the imports
 * reach the server over the sshd of stubs/sshd/start.sh, and are skipped when it does not answer).
 */
public class PDServerFlowsTest {

	private static final File DS = new File("stubs/ds").getAbsoluteFile();
	private static final String LOGIN = "ds.username=ddfadmin,ds.password=ddfpass";
	private static HttpsServer rest;
	private static String server;
	private static String out;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startRest() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		rest = DirectorREST.start(port, new File(DS, "smcli.properties"));
		server = "ds.port=" + port + "," + LOGIN;
	}

	@AfterClass
	public static void stopRest() {
		rest.stop(0);
	}

	/** Runs problem id from dir with the settings conf, typing the answers; returns the exit code, output in out. */
	private static int run(File dir, String conf, String id, String... answers) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DDFCLILauncher.class.getName(), "-conf", conf, "-pd", "-run", id));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write((String.join("\n", answers) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream o = p.getInputStream()) {
			out = new String(o.readAllBytes(), StandardCharsets.UTF_8);
		}
		return p.waitFor();
	}

	private static void runOn(File ds, String id, String... answers) throws Exception {
		assertEquals(out, 0, run(new File("."), "ds.path=" + ds + "," + server, id, answers));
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

	/** A copy of the server stand-in whose data gives os1 and srv1 the address 10.3.0.2. */
	private File dsWithAddresses() throws IOException {
		File ds = tmp.newFolder("ds");
		try (Stream<Path> files = Files.walk(DS.toPath())) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = ds.toPath().resolve(DS.toPath().relativize(f));
				if (!Files.isDirectory(to)) {
					Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		addresses(new File(ds, "data/OperatingSystem.tsv"), "os1.lab.local");
		addresses(new File(ds, "data/Server.tsv"), "srv1");
		return ds;
	}

	private static void addresses(File tsv, String name) throws IOException {
		StringBuilder sb = new StringBuilder();
		boolean header = true;
		for (String line : Files.readAllLines(tsv.toPath())) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				line += "\t" + (header ? "IPv4Address:string[]" : line.contains("\t" + name + "\t") ? "{ '10.3.0.2' }" : "{ }");
				header = false;
			}
			sb.append(line).append('\n');
		}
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
		assertTrue(out, out.matches("(?s).*step output \\[\\d+ MB free: less than 999999999 MB\\].*"));
		has("Free at least 999999999 MB");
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
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, Integer.parseInt(port)), 1000);
		} catch (IOException e) {
			Assume.assumeNoException("no sshd answers", e);
		}
		String ssh = "communication=ssh,ds.hostname=" + host + ",ssh.port=" + port + ",ssh.username="
				+ System.getProperty("ddf.ssh.user", "ddftest") + ",ssh.password=" + System.getProperty("ddf.ssh.password", "ddftest-pw")
				+ ",ds.path=" + DS + "," + server;
		File reports = new File("reports").getAbsoluteFile();
		assertEquals(out, 0, run(new File("."), ssh, "3.5", DS + "/version.srv"));
		has("Imported: " + reports + "/version.srv");
		assertTrue(new File(reports, "version.srv").isFile());

		assertEquals(out, 0, run(new File("."), ssh, "3.6", DS + "/data/"));
		has("Imported: " + reports + "/data/");
		assertTrue(new File(reports, "data/relationships.tsv").isFile());

		// a file the server lacks
		assertEquals(out, 0, run(new File("."), ssh, "3.5", DS + "/no-such-file"));
		has("Failed to import remote file");
	}

	@Test
	public void archiveOfTwoFilesUnpacked() throws Exception {
		File target = tmp.newFolder("unzip");
		run("3.7", "remoteexec-Linux.zip", target + "/");
		has("step output [Completed successfully]");
		assertTrue(new File(target, "remoteexec.sh").isFile());
		assertTrue(new File(target, "remoteexec_ep.sh").isFile());
	}

	@Test
	public void pivCheckNeedsTheFolderOnThisServerVersion() throws Exception {
		run("3.8", "/bin");
		has("Passed: Piv Check Can Apply To This Director Version: 6.3.2.0");
		run("3.8", "/no-piv", "done");
		has("Failed : Piv Check Can Not Apply To This Director Version: 6.3.2.0", "or the folder /no-piv is missing");
	}

	@Test
	public void everyKindOfAnswer() throws Exception {
		run("3.9", "amy", "192.0.2.10", "22", "2026-12-01", "secret", "2", "1,3", "yes", "done");
		has("Open a request for 192.0.2.10:22 (2 high, since 2026-12-01)?", "Call support as amy about 192.0.2.10:22, severity 2 high");
		assertTrue(out, !out.contains("secret"));
	}

	@Test
	public void consistencyCheckComparedWithAnEarlierReport() throws Exception {
		run("2.2", "2", "no", "done");
		has("Rules [4.DCM_DCM, 5.DCM_DCM] fail");
		String earlier = out.replaceAll("(?s).*see (\\S+_rules\\.txt)\\].*", "$1");
		assertTrue(earlier, new File(earlier).isFile());

		run("2.2", "1", "yes", earlier, "done");
		has("Rules-Difference report is being written", "report_rules_diff=");
	}

	@Test
	public void queryFindsTheOperatingSystemAndServerOfTheAddress() throws Exception {
		runOn(dsWithAddresses(), "2.3");
		has("One operating system and one server have the address");
		String report = out.replaceAll("(?s).*see (\\S+_queries\\.txt)\\].*", "$1");
		String text = new String(Files.readAllBytes(new File(report).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("contains 10.3.0.2 Resources found: 1"));
	}

	@Test
	public void ruleFixedOnTheServer() throws Exception {
		runOn(dsWithAddresses(), "2.1", "3", "yes");
		has("Fix rule 4.DCM_DCM", "Rule 4.DCM_DCM: scanned 4, errors 1, sent to a fixer 1", "_fixes.txt]");
	}

	@Test
	public void simulatedListRunsWithoutAServer() throws Exception {
		File root = tmp.getRoot();
		for (String f : new String[] { "conf/CLI_userPrefs.properties", "resources/property_types.properties",
				"resources/version.properties", "resources/pd/problems/problems-list-sim.xml", "resources/pd/flows/ds-disk-space-sim.xml" }) {
			new File(root, f).getParentFile().mkdirs();
			Files.copy(new File(f).toPath(), new File(root, f).toPath());
		}
		String conf = new String(Files.readAllBytes(new File("conf/smdfConfiguration.properties").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(root, "conf/smdfConfiguration.properties").toPath(),
				conf.replace("simulationOnly=false", "simulationOnly=true").getBytes(StandardCharsets.UTF_8));
		assertEquals(out, 0, run(root, "ds.path=" + root + "/none," + LOGIN, "3.3", "100"));
		has("step output [20480 MB free]", "\nfinished");
	}

	@Test
	public void flowForServerVersionsRefusedWhenNoVersionIsKnown() throws Exception {
		DDFCache.setDirectorVersion(null);
		try {
			new PDFlowManager("src/test/resources/pd/", "versions-flow.xml");
			fail();
		} catch (PDException e) {
			assertEquals("This flow does not support server version null.", e.getVersioningResult().getMessages().get(0));
		}
	}
}
