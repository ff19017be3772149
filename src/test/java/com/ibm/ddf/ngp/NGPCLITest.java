/*
 * Runs the command-line product as a separate Java process with -DSMDF=ngp_validator and checks
 * its exit codes, printed output and written reports. Before the class it starts a local HTTPS
 * REST server over stubs/ds and a CIM server on the CMM host. If nothing answers on port 22 while
 * sshd is present and the user is root, it also runs stubs/cmm/start.sh and waits for it. Tests
 * that need the SSH side call assumeCmm first, so they are skipped rather than failed when that
 * side is absent. The static field out holds the output of the latest run.
 */
package com.ibm.ddf.ngp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ddf.StandIns;
import com.ibm.ddf.ngp.invokers.DDFCimClient;
import com.sun.net.httpserver.HttpsServer;

import standin.cmm.CimServer;

/**
 * The chassis product (-DSMDF=ngp_validator) as a user starts it, connected to the stand-ins: the server's (stubs/ds),
 * the CMM command line behind the sshd of stubs/cmm/start.sh on 127.0.0.5:22 (started here when this is root; the
 * tests that need it are skipped when it does not answer) and the CMM CIM server on 127.0.0.5:5989.
 */
public class NGPCLITest {

	private static final String CMM = "127.0.0.5";
	/**
	 * Passed to the child JVM; it opens java.base's sun.security.ssl package to code in the
	 * unnamed module.
	 */
	private static final String EXPORTS = "--add-exports=java.base/sun.security.ssl=ALL-UNNAMED";
	private static HttpsServer rest;
	private static HttpsServer cim;
	private static String settings;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startStandIns() throws Exception {
		rest = StandIns.rest(new File("stubs/ds"));
		// -conf takes comma-separated key=value pairs. Each test appends its own cmm.password, so
		// the right and the wrong password can both be tried with the same settings.
		settings = "ds.path=" + new File("stubs/ds").getAbsolutePath() + ",ds.port=" + rest.getAddress().getPort()
				+ ",ds.username=ddfadmin,ds.password=ddfpass,cmm.hostname=" + CMM + ",cmm.username=cmmadmin";
		try {
			// cim stays null when the port is already taken, which is why stopStandIns checks it
			// before stopping.
			cim = CimServer.start(CMM, 5989, new File("stubs/cmm"));
		} catch (BindException e) {
			// already started by hand
		}
		if (!listening() && new File("/usr/sbin/sshd").canExecute() && "root".equals(System.getProperty("user.name"))) {
			new ProcessBuilder("sh", "stubs/cmm/start.sh").inheritIO().start().waitFor();
			// Polls up to 30 times at 100 ms, about three seconds, then carries on either way; the
			// tests check again through assumeCmm.
			for (int i = 0; i < 30 && !listening(); i++) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopStandIns() {
		rest.stop(0);
		if (cim != null) {
			cim.stop(0);
		}
	}

	private static boolean listening() {
		return StandIns.listening(CMM, 22);
	}

	private static void assumeCmm() {
		Assume.assumeTrue("no CMM stand-in sshd on " + CMM + ":22", listening());
	}

	/**
	 * Static and overwritten by every run, so it only ever holds the latest run's output.
	 */
	private static String out;

	private static int run(String input, String... args) throws Exception {
		return run(new File("."), input, args);
	}

	private static int run(File dir, String input, String... args) throws Exception {
		// Starts the child in dir with the exports option and the product property, passes an
		// empty map, and feeds input as standard input.
		StandIns.Run run = StandIns.cli(dir, List.of(EXPORTS, "-DSMDF=ngp_validator"), Map.of(), input, args);
		out = run.out;
		return run.rc;
	}

	@Test
	public void versionAndNgpUsage() throws Exception {
		assertEquals(0, run("", "-version"));
		assertTrue(out, out.contains("DDF Version"));
		// only the chassis product takes a word after -consistency, and only "cmm"
		assertEquals(12, run("", "-consistency", "chassis"));
		assertTrue(out, out.contains("-consistency [cmm]"));
	}

	@Test
	public void consistencyOfTheChassisFailsRules1And5() throws Exception {
		assumeCmm();
		File reports = tmp.newFolder("reports");
		assertEquals(out, 0, run("", "-conf", settings + ",cmm.password=cmm-pw", "-consistency", "cmm", "-opath",
				reports.getPath()));
		// The text of the named report found in the reports folder, which the rule lines below are
		// matched against.
		String text = StandIns.onlyFile(reports, "cmm_cim_rules.txt", out);
		// stubs/cmm/cim-instances.txt: node03 has OperatingStatus 2, the switch's port the MAC 00:00:00:00:00:00
		assertTrue(text, text.contains("Rule 1.CMM_CIM: Each node reports an operating status of 7 or 16 - scanned: 3, errors: 1"));
		assertTrue(text, text.contains("OperatingStatus should either be set with 7 or 16 while set with: 2"));
		assertTrue(text, text.contains("PermanentAddress attribute not valid [00:00:00:00:00:00]"));
		// Each of rules 2, 3, 4 and 6 must have scanned between one and nine items with no errors;
		// (?s) lets .* run across line breaks, so the whole report is searched.
		for (int rule : new int[] { 2, 3, 4, 6 }) {
			assertTrue(text, text.matches("(?s).*Rule " + rule + "\\.CMM_CIM: [^\\n]* - scanned: [1-9], errors: 0.*"));
		}
		assertTrue(StandIns.onlyFile(reports, "cmm_cim_rules.html", out).contains("NODE0103"));
	}

	@Test
	public void wrongCmmPassword() throws Exception {
		assumeCmm();
		assertEquals(out, 21, run("", "-conf", settings + ",cmm.password=wrong", "-consistency", "cmm"));
	}

	@Test
	public void listsTheChassisProblemsAndRunsHealthTest15OnTheChassis() throws Exception {
		assumeCmm();
		// -pd -list_flows prints the problem groups and their numbered flows; 7.1 is the first
		// flow of the chassis group.
		assertEquals(out, 0, run("", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-list_flows"));
		assertTrue(out, out.contains("Chassis management module\n\t7.1) A chassis component cannot be reached"));
		File reports = tmp.newFolder("reports");
		// Health test 1.5 run with -cmm writes the same cmm_cim_rules.txt report as -consistency
		// cmm.
		assertEquals(out, 0, run("", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-run", "1.5", "-cmm", "-opath",
				reports.getPath()));
		StandIns.onlyFile(reports, "cmm_cim_rules.txt", out);
	}

	@Test
	public void componentFlowReadsTheBladeAndPingsIt() throws Exception {
		assumeCmm();
		// blade (1), bay 2
		assertEquals(out, 0, run("1\n2\n", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-run", "7.1"));
		assertTrue(out, out.contains("step output [One primary CMM]"));
		assertTrue(out, out.contains("step output [Model 8737AC1, serial NODE0102, service processor IMMv2]"));
		assertTrue(out, out.contains("step output [IPv4 10.5.0.12, IPv6 , link-local fe80::12]"));
		// The last step pings the IPv4 address that the step before it printed.
		assertTrue(out, out.contains("step output [10.5.0.12 answers]"));
	}

	@Test
	public void componentFlowOnABayTheChassisLacksOrWithoutAddress() throws Exception {
		assumeCmm();
		assertEquals(out, 0, run("1\n9\n", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-run", "7.1"));
		assertTrue(out, out.contains("step output [The chassis has no blade[9]]"));
		// With no blade in that bay the flow stops before it reaches the ifconfig step.
		assertTrue(out, !out.contains("step id: ifconfig"));
		// blade 3 has no address at all, blade 1 an IPv6 one besides IPv4
		run("1\n3\n", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-run", "7.1");
		assertTrue(out, out.contains("The component has no IP address"));
		// With no address to use, the ping step is never reached.
		assertTrue(out, !out.contains("step id: ping"));
	}

	@Test
	public void cimFlowsQueryThePortTheCmmGivesAndCheckTheCimData() throws Exception {
		assumeCmm();
		assertEquals(out, 0, run("", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-run", "7.2"));
		// 7.2 reads the CIM and SLP ports from the CMM and then queries the CIM server on the CIM
		// port it got.
		assertTrue(out, out.contains("step output [CIM on port 5989, SLP on port 427 (enabled: true)]"));
		assertTrue(out, out.contains("step output [The CIM server answers]"));
		assertEquals(out, 0, run("", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-run", "7.3"));
		// 7.3 reports the same two failed rules, 1 and 5, as the consistency run.
		assertTrue(out, out.contains("step output [Failed rules: [1.CMM_CIM, 5.CMM_CIM]; report: "));
	}

	@Test
	public void cimClientMain() throws Exception {
		// Runs the CIM client's main inside this JVM, so the right password must get through
		// without an exception.
		DDFCimClient.main(new String[] { CMM, "5989", "cmmadmin", "cmm-pw" });
		try {
			DDFCimClient.main(new String[] { CMM, "5989", "cmmadmin", "wrong" });
			fail("a wrong password is refused");
		} catch (Exception e) {
			// The access denial is two causes deep in the thrown exception, and its text has to
			// name CIM_ERR_ACCESS_DENIED.
			assertTrue(String.valueOf(e.getCause().getCause()), e.getCause().getCause().toString().contains("CIM_ERR_ACCESS_DENIED"));
		}
	}

	@Test
	public void simulatedChassisFlows() throws Exception {
		assumeCmm();
		File root = tmp.getRoot();
		for (String folder : new String[] { "conf", "resources" }) {
			// The copies let the child run from the temporary folder with an edited configuration,
			// while the working copy stays unchanged.
			StandIns.copy(new File(folder), new File(root, folder));
		}
		Path conf = root.toPath().resolve("conf/smdfConfiguration.properties");
		// Appending simulationOnly=true switches the flows to their simulated steps, so the flow
		// list then marks 7.3 as simulated.
		Files.write(conf, (new String(Files.readAllBytes(conf), StandardCharsets.UTF_8) + "\nsimulationOnly=true\n")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(out, 0, run(root, "", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-list_flows"));
		assertTrue(out, out.contains("7.3) Check the CIM data of the chassis (simulated)"));
		assertEquals(out, 0, run(root, "", "-conf", settings + ",cmm.password=cmm-pw", "-pd", "-run", "7.2"));
		// the simulated step's own output, not the one the step settings give a real run
		assertTrue(out, out.contains("step output [CIM on port 5989 and SLP on port 427]"));
	}
}
