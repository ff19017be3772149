package com.ibm.ddf.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.derby.tools.ij;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ddf.StandIns;
import com.sun.net.httpserver.HttpsServer;


/**
 * The managed-endpoint and database problems (-pd -run 5.1 to 5.6) as a user answers them on the command line, each
 * against its own copy of the server stand-in (stubs/ds) and the Derby database built from stubs/ds/db/tioadmin.sql.
 */
public class EndpointFlowsTest {

	/**
	 * Absolute, so the ds.path handed to the child process and the copies taken from it do not
	 * depend on a working directory.
	 */
	private static final File DS = new File("stubs/ds").getAbsoluteFile();

	/**
	 * A class rule, so the folder lives for the whole class and holds the database and every
	 * per-test copy; it is deleted after the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HttpsServer rest;
	private static int port;
	/**
	 * Shared by all tests, but only the database-latency test passes it on, as db.derbypath.
	 */
	private static File db;

	@BeforeClass
	public static void startStandIns() throws Exception {
		rest = StandIns.rest(DS);
		port = rest.getAddress().getPort();
		db = new File(tmp.getRoot(), "tioadmin");
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + db + ";create=true", "tioadmin", "x");
				InputStream sql = new FileInputStream(new File(DS, "db/tioadmin.sql"))) {
			// ij.runScript returns how many statements failed, so 0 means the whole script ran.
			assertEquals(0, ij.runScript(c, sql, "UTF-8", OutputStream.nullOutputStream(), "UTF-8"));
		}
		try {
			// Derby lets one JVM at a time boot a database, so this JVM must let go of it before
			// the child process opens it.
			DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
		} catch (SQLException shutDown) {
			// Derby tells a shut-down database by this exception; the command line opens it next
		}
	}

	@AfterClass
	public static void stopRest() {
		rest.stop(0);
	}

	/** A copy of the server stand-in whose host runs from this repo. */
	private static File copy() throws Exception {
		// newFolder makes a new, uniquely named folder on each call, so two copies in one class
		// never collide.
		File ds = StandIns.copy(DS, tmp.newFolder());
		// Without CREATE among the options, the append fails if smcli.properties is missing from
		// the copy; the trailing newline ends the added line.
		Files.writeString(new File(ds, "smcli.properties").toPath(), "ddf.root=" + new File(".").getAbsolutePath()
				+ "\n", StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.APPEND);
		return ds;
	}

	private static String read(File ds, String data) throws Exception {
		return Files.readString(new File(ds, "data/" + data).toPath());
	}

	/** Runs -pd -run id on the server copy, typing the answers (one a line); gives the step outputs, one a line. */
	private static String runProblem(File ds, String settings, String id, String... answers) throws Exception {
		// Joined one a line with a final newline so the last prompt gets its answer too; settings
		// starts with its own comma, and an empty string leaves the settings as they are.
		StandIns.Run run = StandIns.cli(String.join("\n", answers) + "\n", "-conf", "ds.path=" + ds + ",ds.port=" + port
				+ ",ds.username=ddfadmin,ds.password=ddfpass" + settings, "-pd", "-run", id);
		String outputs = StandIns.stepOutputs(run.out);
		// The step outputs are the failure message, so a non-zero exit shows what the steps
		// printed.
		assertEquals(outputs, 0, run.rc);
		return outputs;
	}

	@Test
	public void clonedEndpointsBySSHFingerprintAndTWGUid() throws Exception {
		File ds = copy();
		String out = runProblem(ds, "", "5.1", "192.0.2.21", "SHA256:q3pW1cZB7x0Ue9yT4kLm2NvR8sHdJfA6oGiC5tXbE0Y",
				"notfound", "notfound", "done");
		assertTrue(out, out.startsWith("Endpoints that share these keys: "));
		for (String s : new String[] { "clone-a.lab.local", "clone-b.lab.local", "192.0.2.22", "192.0.2.20" }) {
			assertTrue(out, out.contains(s));
		}
		// Same copy again with other keys; the third run types no "done", since it ends on the
		// no-match path.
		out = runProblem(ds, "", "5.1", "192.0.2.30", "SHA256:none", "notfound", "5E6F708192A3B4C5D6E7F80910111213", "done");
		assertTrue(out, out.contains("clone-b.lab.local"));
		out = runProblem(ds, "", "5.1", "192.0.2.30", "SHA256:none", "notfound", "notfound");
		assertEquals("No endpoint shares these keys\nCompleted successfully\n", out);
	}

	@Test
	public void endpointConsistentMissingAndUnknown() throws Exception {
		File ds = copy();
		assertEquals("The operating system at 192.0.2.21 has its managed endpoint\nCompleted successfully\n",
				runProblem(ds, "", "5.2", "192.0.2.21"));
		assertTrue(runProblem(ds, "", "5.2", "192.0.2.25").startsWith("The operating system at 192.0.2.25 has no managed endpoint"));
		// An unknown address ends in "Completed with errors" yet the run still exits with 0, as
		// runProblem requires.
		assertEquals("Completed with errors\nCompleted successfully\n", runProblem(ds, "", "5.2", "192.0.2.99"));
	}

	@Test
	public void fixRemovesTheOperatingSystemWithoutEndpoint() throws Exception {
		File ds = copy();
		String out = runProblem(ds, "", "5.3", "192.0.2.25", "yes");
		assertTrue(out, out.startsWith("The operating system at 192.0.2.25 was removed"));
		assertFalse(read(ds, "OperatingSystem.tsv").contains("legacy-os"));
		// The removal must also drop the relationships row that carries this key, not only the
		// operating system row.
		assertFalse(read(ds, "relationships.tsv").contains("0A1B2C3D4E5F60718293A4B5C6D7E807"));
	}

	@Test
	public void removalOfTheEndpointsSharingAnAddress() throws Exception {
		File ds = copy();
		// The second run on the same copy finds no endpoints at the address, because the first one
		// removed them.
		assertEquals("Endpoint removed\nCompleted successfully\n", runProblem(ds, "", "5.4", "192.0.2.20", "yes"));
		String os = read(ds, "OperatingSystem.tsv");
		assertFalse(os, os.contains("clone-a") || os.contains("clone-b"));
		assertTrue(os, os.contains("os1.lab.local"));
		// a second run finds none
		assertEquals("The endpoints at 192.0.2.20 could not be removed\nCompleted successfully\n",
				runProblem(ds, "", "5.4", "192.0.2.20", "yes"));
	}

	@Test
	public void agentRemovedAfterARefusedPassword() throws Exception {
		File ds = copy();
		// The refused password leaves agents.txt as it was; only the second run, with the right
		// password, removes the agent.
		assertEquals("The agent manager refused the toolkit password\nCompleted successfully\n",
				runProblem(ds, "", "5.5", "192.0.2.22", "wrong", "yes"));
		assertEquals("No agent at 192.0.2.22 is left in the agent manager\nCompleted successfully\n",
				runProblem(ds, "", "5.5", "192.0.2.22", "agentpw", "yes"));
		String agents = read(ds, "agents.txt");
		assertFalse(agents, agents.contains("192.0.2.22"));
		assertTrue(agents, agents.contains("192.0.2.21"));
	}

	@Test
	public void databaseLatencyAndAWrongDatabasePath() throws Exception {
		File ds = copy();
		// The threshold 60000 ms is the answer; the pattern accepts any measured time.
		String out = runProblem(ds, ",db.derbypath=" + db, "5.6", "60000");
		assertTrue(out, out.matches("The database answered in \\d+ ms: within 60000 ms\nCompleted successfully\n"));
		// The "-none" suffix names a database that does not exist; the expected text includes
		// Derby's not-found message.
		out = runProblem(ds, ",db.derbypath=" + db + "-none", "5.6", "60000");
		assertTrue(out, out.startsWith("No answer from the database (settings db.*): Database '" + db + "-none' not found."));
	}
}
