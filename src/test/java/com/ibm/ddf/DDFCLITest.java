package com.ibm.ddf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsServer;

import standin.ds.DirectorREST;

/**
 * The command line as a user starts it (DDFCLILauncher in its own process, from the repo root), connected to the
 * server stand-ins: smcli in stubs/ds and the REST service on a free loopback port.
 */
public class DDFCLITest {

	private static final File DS = new File("stubs/ds").getAbsoluteFile();
	private static HttpsServer rest;
	private static String server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startRest() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		rest = DirectorREST.start(port, new File(DS, "smcli.properties"));
		server = "ds.path=" + DS + ",ds.port=" + port;
	}

	@AfterClass
	public static void stopRest() {
		rest.stop(0);
	}

	private static String out;

	private static int run(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DDFCLILauncher.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
		try (InputStream in = p.getInputStream()) {
			out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return p.waitFor();
	}

	private static int run(String... args) throws Exception {
		return run(new File("."), args);
	}

	@Test
	public void connectsToTheServerAndHandsOverToThePDModule() throws Exception {
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass", "-pd", "-list_flows");
		assertEquals(out, 0, rc);
		assertTrue(out, out.contains("Automatic Health Tests"));
	}

	@Test
	public void consistencyReportsTheOperatingSystemThatRunsOnNoServer() throws Exception {
		File reports = tmp.newFolder("reports");
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass", "-consistency", "-opath",
				reports.getPath());
		assertEquals(out, 0, rc);
		File[] text = reports.listFiles((dir, name) -> name.endsWith("_rules.txt"));
		assertEquals(out, 1, text.length);
		String report = new String(Files.readAllBytes(text[0].toPath()), StandardCharsets.UTF_8);
		// stubs/ds/data: os3 has no runsOn relationship (rule 4)
		assertTrue(report, report.contains("Error Id: 4000_0A1B2C3D4E5F60718293A4B5C6D7E803 Name: os3.lab.local"));
	}

	@Test
	public void pdFlagRunsTheHealthTestThatChecksConsistency() throws Exception {
		File reports = tmp.newFolder("reports");
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass", "-pd", "-run", "1.1", "-opath",
				reports.getPath());
		assertEquals(out, 0, rc);
		assertEquals(out, 1, reports.listFiles((dir, name) -> name.endsWith("_rules.txt")).length);
	}

	@Test
	public void queriesOfTheQueryFileAndTheirReport() throws Exception {
		File reports = tmp.newFolder("reports");
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass,query=true", "-consistency", "-opath",
				reports.getPath());
		assertEquals(out, 0, rc);
		File[] text = reports.listFiles((dir, name) -> name.endsWith("_queries.txt"));
		assertEquals(out, 1, text.length);
		String report = new String(Files.readAllBytes(text[0].toPath()), StandardCharsets.UTF_8);
		// resources/consistency/query.properties over stubs/ds/data: os2 is locked, both servers are 7915
		assertTrue(report, report.contains("Query 1: Operating systems that are locked Resources found: 1"));
		assertTrue(report, report.contains("Name: os2.lab.local Type: OperatingSystem"));
		assertTrue(report, report.contains("Query 2: Servers of machine type 7915 Resources found: 2"));
	}

	@Test
	public void queryFileThatCannotBeRead() throws Exception {
		File root = tmp.getRoot();
		for (String d : new String[] { "conf", "resources" }) {
			try (Stream<Path> files = Files.walk(new File(d).toPath())) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Files.copy(f, root.toPath().resolve(f.toString()));
				}
			}
		}
		// a line that is not text
		Files.write(new File(root, "resources/consistency/query.properties").toPath(),
				"Description := x\nResourceType := Server\nQuery := Name = \u00ff\n".getBytes(StandardCharsets.ISO_8859_1));
		int rc = run(root, "-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass,query=true", "-consistency");
		assertEquals(out, 9, rc);
		assertTrue(out, out.contains("query.properties"));
	}

	@Test
	public void unknownOptionOfAModule() throws Exception {
		int rc = run("-conf", server + ",ds.username=ddfadmin,ds.password=ddfpass", "-consistency", "-bogus");
		assertEquals(out, 12, rc);
		assertTrue(out, out.contains("-bogus"));
	}

	@Test
	public void confKeyTheSettingsLack() throws Exception {
		int rc = run("-conf", "no.such.key=1", "-pd", "-list_flows");
		assertEquals(out, 12, rc);
	}

	@Test
	public void missingCredentials() throws Exception {
		int rc = run("-conf", server, "-pd", "-list_flows");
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
		for (String f : new String[] { "bin/smcli", "smcli.properties" }) {
			Files.copy(new File(DS, f).toPath(), new File(ds, f).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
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
		for (String f : new String[] { "conf/smdfConfiguration.properties", "resources/property_types.properties",
				"resources/version.properties" }) {
			Files.copy(new File(f).toPath(), new File(root, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		int rc = run(root, "-pd", "--help");
		assertEquals(out, 2, rc);
		assertTrue(out, out.contains("CLI_userPrefs.properties"));

		// a settings file missing from conf/ is taken from the working folder
		Files.copy(new File("conf/CLI_userPrefs.properties").toPath(), new File(root, "CLI_userPrefs.properties").toPath());
		rc = run(root, "-pd", "--help");
		assertEquals(out, 0, rc);
	}
}
