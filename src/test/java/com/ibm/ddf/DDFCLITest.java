package com.ibm.ddf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void fixRemovesTheOperatingSystemThatRunsOnNoServer() throws Exception {
		// a copy of the server stand-in, whose host runs from this repo
		File ds = tmp.newFolder("ds");
		for (String f : new String[] { "bin", "data" }) {
			new File(ds, f).mkdir();
			for (File file : new File(DS, f).listFiles()) {
				Files.copy(file.toPath(), new File(ds, f + "/" + file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		Files.copy(new File(DS, "version.srv").toPath(), new File(ds, "version.srv").toPath());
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
		File[] fixes = reports.listFiles((dir, name) -> name.endsWith("_fixes.txt"));
		assertTrue(out, read(fixes[0]).contains("Rule 4.DCM_DCM: Each operating system runs on a server - scanned: 3, errors left: 0"));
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
