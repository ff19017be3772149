package com.ibm.ddf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsServer;

import com.ibm.ddf.exec.RemoteExecutorTest;


/**
 * The command line as a user starts it (DDFCLILauncher in its own process, from the repo root), connected to the
 * server stand-ins: smcli in stubs/ds (on this machine, over SSH, or in the Windows host stand-in over DCOM) and the
 * REST service on a free loopback port.
 */
public class DDFCLITest {

	/**
	 * Absolute so it stays valid when a run starts from another working folder, and so replace()
	 * finds this exact text inside server when swapping in a copy's path.
	 */
	private static final File DS = new File("stubs/ds").getAbsoluteFile();
	/**
	 * Host and port of the sshd come from the system properties ddf.sshd.host and ddf.sshd.port,
	 * defaulting to loopback port 2222.
	 */
	private static final String SSH_HOST = System.getProperty("ddf.sshd.host", "127.0.0.1");
	private static final String SSH_PORT = System.getProperty("ddf.sshd.port", "2222");
	private static HttpsServer rest;
	/**
	 * Set only by sshServer and cleared after each test by removeSshDs, so a test without SSH
	 * finds it null and deletes nothing.
	 */
	private File sshDs;
	private static String server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startRest() throws Exception {
		rest = StandIns.rest(DS);
		server = "ds.path=" + DS + ",ds.port=" + rest.getAddress().getPort();
	}

	@AfterClass
	public static void stopRest() throws IOException {
		// A delay of 0 stops the server at once without waiting for open exchanges.
		rest.stop(0);
		RemoteExecutorTest.stopSshd();
	}

	@After
	public void removeSshDs() throws Exception {
		if (sshDs != null) {
			// Waits for rm to finish so the folder is gone before the next test starts.
			new ProcessBuilder("rm", "-rf", sshDs.getPath()).start().waitFor();
			sshDs = null;
		}
	}

	private static String out;

	private static int run(File dir, String... args) throws Exception {
		// No JVM options, no extra environment and empty input; only the working folder and
		// arguments vary.
		StandIns.Run run = StandIns.cli(dir, List.of(), Map.of(), "", args);
		out = run.out;
		return run.rc;
	}

	private static int run(String... args) throws Exception {
		// The working folder of the test JVM, the repo root, where the command line finds conf and
		// resources.
		return run(new File("."), args);
	}

	@Test
	public void connectsToTheServerAndHandsOverToThePDModule() throws Exception {
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass", "-pd", "-list_flows");
		assertEquals(out, 0, rc);
		assertTrue(out, out.contains("Automatic Health Tests"));
	}

	/** Runs the consistency check with these settings and checks its text report. */
	private void consistencyReportsTheOperatingSystemThatRunsOnNoServer(String conf) throws Exception {
		File reports = tmp.newFolder("reports");
		int rc = run("-conf", conf + ",ds.username=ddfadmin,ds.password=ddfpass", "-consistency", "-opath",
				reports.getPath());
		assertEquals(out, 0, rc);
		// onlyFile also asserts that exactly one report name ends with _rules.txt.
		String report = StandIns.onlyFile(reports, "_rules.txt", out);
		// the server's version.srv, read over the transport
		assertTrue(report, report.contains("Server version: 6.3.2.0"));
		// stubs/ds/data: os3 has no runsOn relationship (rule 4)
		assertTrue(report, report.contains("Error Id: 4000_0A1B2C3D4E5F60718293A4B5C6D7E803 Name: os3.lab.local"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void fixRemovesTheOperatingSystemThatRunsOnNoServer() throws Exception {
		// a copy of the server stand-in, whose host runs from this repo
		File ds = tmp.newFolder("ds");
		// Copies one level of bin and data; COPY_ATTRIBUTES keeps bin/smcli executable.
		for (String f : new String[] { "bin", "data" }) {
			new File(ds, f).mkdir();
			for (File file : new File(DS, f).listFiles()) {
				Files.copy(file.toPath(), new File(ds, f + "/" + file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		Files.copy(new File(DS, "version.srv").toPath(), new File(ds, "version.srv").toPath());
		// Appends ddf.root with the repo's absolute path to the copied smcli.properties.
		Files.write(new File(ds, "smcli.properties").toPath(), (read(new File(DS, "smcli.properties")) + "ddf.root="
				+ new File(".").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
		File reports = tmp.newFolder("reports");
		int rc = run("-conf", server.replace(DS.toString(), ds.toString()) + ",ds.username=ddfadmin,ds.password=ddfpass",
				"-consistency", "-fix", "rule=4.DCM_DCM", "-opath", reports.getPath());
		assertEquals(out, 0, rc);
		// rule 4's fixer removed os3 (it runs on no server) with its relationships, through smcli rmsys
		String os = read(new File(ds, "data/OperatingSystem.tsv"));
		assertFalse(os, os.contains("os3.lab.local"));
		assertTrue(os, os.contains("os1.lab.local"));
		String rels = read(new File(ds, "data/relationships.tsv"));
		assertFalse(rels, rels.contains("0A1B2C3D4E5F60718293A4B5C6D7E803"));
		// If no name ends with _fixes.txt, fixes[0] throws and the test fails.
		File[] fixes = reports.listFiles((dir, name) -> name.endsWith("_fixes.txt"));
		assertTrue(out, read(fixes[0]).contains("Rule 4.DCM_DCM: Each operating system runs on a server - scanned: 6, errors left: 0"));
	}

	@Test
	public void pdFlagRunsTheHealthTestThatChecksConsistency() throws Exception {
		File reports = tmp.newFolder("reports");
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass", "-pd", "-run", "1.1", "-opath",
				reports.getPath());
		assertEquals(out, 0, rc);
		// Exactly one rules report shows the health test ran the consistency check.
		assertEquals(out, 1, reports.listFiles((dir, name) -> name.endsWith("_rules.txt")).length);
	}

	@Test
	public void queriesOfTheQueryFileAndTheirReport() throws Exception {
		File reports = tmp.newFolder("reports");
		// query=true makes the check also write the _queries.txt report.
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass,query=true", "-consistency", "-opath",
				reports.getPath());
		assertEquals(out, 0, rc);
		String report = StandIns.onlyFile(reports, "_queries.txt", out);
		// resources/consistency/query.properties over stubs/ds/data: os2 is locked, both servers are 7915
		assertTrue(report, report.contains("Query 1: Operating systems that are locked Resources found: 1"));
		assertTrue(report, report.contains("Name: os2.lab.local Type: OperatingSystem"));
		assertTrue(report, report.contains("Query 2: Servers of machine type 7915 Resources found: 2"));
	}

	@Test
	public void queryFileThatCannotBeRead() throws Exception {
		// conf and resources are copied into the temporary root so the query file can be
		// overwritten without touching the repo's copy.
		File root = tmp.getRoot();
		for (String d : new String[] { "conf", "resources" }) {
			StandIns.copy(new File(d), new File(root, d));
		}
		// a line that is not text
		Files.write(new File(root, "resources/consistency/query.properties").toPath(),
				"Description := x\nResourceType := Server\nQuery := Name = \u00ff\n".getBytes(StandardCharsets.ISO_8859_1));
		// Running from root makes the command line read the copied files, including the broken
		// query file.
		int rc = run(root, "-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass,query=true", "-consistency");
		// An unreadable query file must end the run with exit code 9 and name the file.
		assertEquals(out, 9, rc);
		assertTrue(out, out.contains("query.properties"));
	}

	@Test
	public void consistencyReportsTheOperatingSystemThatRunsOnNoServer() throws Exception {
		consistencyReportsTheOperatingSystemThatRunsOnNoServer(server);
	}

	/**
	 * The server over SSH: the sshd of stubs/sshd/start.sh (started when it is not up and this is root; skipped when
	 * it does not answer), its user running a copy of stubs/ds that it can read.
	 */
	private String sshServer(String password) throws Exception {
		RemoteExecutorTest.startSshd();
		// A missing sshd turns the test into a skipped one instead of a failure.
		Assume.assumeTrue("no sshd on " + SSH_HOST + ":" + SSH_PORT, StandIns.listening(SSH_HOST, Integer.parseInt(SSH_PORT)));
		// rwxr-xr-x lets the SSH user, who does not own the folder, enter and list it.
		Path ds = Files.createTempDirectory("ddf-ds", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxr-xr-x")));
		// The trailing "/." copies the folder's contents, hidden files included, into ds rather
		// than nesting a ds folder inside it.
		new ProcessBuilder("cp", "-r", DS + "/.", ds.toString()).start().waitFor();
		// a+rX gives every user read access, and execute on folders and files that already had it.
		new ProcessBuilder("chmod", "-R", "a+rX", ds.toString()).start().waitFor();
		sshDs = ds.toFile();
		// Adds the transport keys; the SSH user comes from ddf.ssh.user, defaulting to ddftest.
		return server.replace(DS.toString(), ds.toString()) + ",communication=ssh,ds.hostname=" + SSH_HOST + ",ssh.port="
				+ SSH_PORT + ",ssh.username=" + System.getProperty("ddf.ssh.user", "ddftest") + ",ssh.password=" + password;
	}

	@Test
	public void consistencyOverSsh() throws Exception {
		consistencyReportsTheOperatingSystemThatRunsOnNoServer(sshServer(System.getProperty("ddf.ssh.password", "ddftest-pw")));
	}

	@Test
	public void sshPasswordTheServerRefuses() throws Exception {
		int rc = run("-conf", sshServer("wrong-pw") + ",ds.username=ddfadmin,ds.password=ddfpass", "-pd", "-list_flows");
		// A refused SSH login must exit with code 4 and say so.
		assertEquals(out, 4, rc);
		assertTrue(out, out.contains("SSH authentication failed"));
	}

	/** The server's install folder on drive C of the Windows host stand-in (stubs/windows-host). */
	@Test
	public void consistencyOverDcom() throws Exception {
		consistencyReportsTheOperatingSystemThatRunsOnNoServer(server.replace(DS.toString(), "C:\\Program Files\\IBM\\Director")
				+ ",communication=dcom,ds.hostname=127.0.0.1,dcom.username=Administrator,dcom.password=pw");
	}

	@Test
	public void unknownOptionOfAModule() throws Exception {
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass", "-consistency", "-bogus");
		// An option the module does not know exits with code 12 and names the option.
		assertEquals(out, 12, rc);
		assertTrue(out, out.contains("-bogus"));
	}

	@Test
	public void confKeyTheSettingsLack() throws Exception {
		int rc = run("-conf", "no.such.key=1", "-pd", "-list_flows");
		// A -conf key that the settings file lacks is also exit code 12.
		assertEquals(out, 12, rc);
	}

	@Test
	public void missingCredentials() throws Exception {
		int rc = run("-conf", server, "-pd", "-list_flows");
		// Missing credentials and refused ones both exit with code 15.
		assertEquals(out, 15, rc);
	}

	@Test
	public void credentialsTheServerRefuses() throws Exception {
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=wrong", "-pd", "-list_flows");
		assertEquals(out, 15, rc);
	}

	@Test
	public void serverWithoutAVersionLine() throws Exception {
		File ds = tmp.newFolder("ds");
		new File(ds, "bin").mkdir();
		// The copy has smcli and its properties but no data folder.
		for (String f : new String[] { "bin/smcli", "smcli.properties" }) {
			Files.copy(new File(DS, f).toPath(), new File(ds, f).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
		// version.srv holds only a build line, which must end the run with exit code 7.
		Files.write(new File(ds, "version.srv").toPath(), "build=1\n".getBytes(StandardCharsets.UTF_8));
		int rc = run("-conf", server.replace(DS.toString(), ds.toString()) + ",ds.username=ddfadmin,ds.password=ddfpass",
				"-pd", "-list_flows");
		assertEquals(out, 7, rc);
	}

	@Test
	public void missingPreferencesFileAndItsFallback() throws Exception {
		File root = tmp.getRoot();
		new File(root, "conf").mkdir();
		new File(root, "resources").mkdir();
		// CLI_userPrefs.properties is left out, so --help must exit with code 2 and name that
		// file.
		for (String f : new String[] { "conf/smdfConfiguration.properties", "resources/property_types.properties",
				"resources/version.properties" }) {
			Files.copy(new File(f).toPath(), new File(root, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		int rc = run(root, "-pd", "--help");
		assertEquals(out, 2, rc);
		assertTrue(out, out.contains("CLI_userPrefs.properties"));

		// a settings file missing from conf/ is taken from the working folder
		Files.copy(new File("conf/CLI_userPrefs.properties").toPath(), new File(root, "CLI_userPrefs.properties").toPath());
		// With the file now in the working folder, the same run exits with code 0.
		rc = run(root, "-pd", "--help");
		assertEquals(out, 0, rc);
	}
}
