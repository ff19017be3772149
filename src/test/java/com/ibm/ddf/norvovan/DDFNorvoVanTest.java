/*
 * Runs DDFNorvoVan.main inside this JVM on log folders from the test resources and compares the
 * single result line it prints, either ddfld_RC=success followed by per-protocol codes or
 * ddfld_RC=fail. analyse builds the shared arguments for one operation's folder, with timestamp 0
 * and -suppress, and appends each test's own selector such as -ip or -oid. One test copies a
 * folder, appends a record to one of its logs and runs without -suppress, then checks the HTML,
 * XML and SVG report written into a norvovan folder beside the logs.
 */
package com.ibm.ddf.norvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The log analyser's command line on small logs in the product's log format (test resources norvovan/). */
public class DDFNorvoVanTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs main and returns what it prints on stdout (the result line); stderr is dropped. */
	private static String run(String... args) {
		// The streams are swapped for the call and restored in finally, so a main that throws does
		// not leave later tests with System.out captured.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
		try {
			DDFNorvoVan.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Trimming drops the trailing line break, so the line can be compared with assertEquals.
		return buffer.toString().trim();
	}

	private static File logs(String name) throws Exception {
		// File(URI) needs a file: URI, so the resources have to be plain folders on disk.
		return new File(DDFNorvoVanTest.class.getResource("/norvovan/" + name).toURI());
	}

	private static String analyse(String operation, String... more) throws Exception {
		// The operation name is also the name of the resource folder: discovery reads
		// /norvovan/discovery.
		String[] args = { "-directory", logs(operation).getPath(), "-operation", operation, "-timestamp", "0", "-suppress" };
		// The extra arguments come after the fixed seven: analyse("access", "-ip", x) gives 7 + 2
		// = 9 arguments.
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return run(all);
	}

	@Test
	public void discoveryReportsEachAddressOwnProtocols() throws Exception {
		assertEquals("ddfld_RC=success,ssh_RC=OK", analyse("discovery", "-ip", "10.0.0.5"));
		String noAnswer = analyse("discovery", "-ip", "10.0.0.6");
		assertTrue(noAnswer, noAnswer.startsWith("ddfld_RC=success,"));
		assertTrue(noAnswer, noAnswer.contains("ssh_RC=NO_RSP") && noAnswer.contains("cas_RC=SLP_NO_RSP"));
		// 10.0.0.7 is only in the rotated XML log error-log-0.xml.1
		assertEquals("ddfld_RC=success,ssh_RC=NO_RSP", analyse("discovery", "-ip", "10.0.0.7"));
		assertEquals("ddfld_RC=fail", analyse("discovery", "-ip", "10.0.0.9"));
	}

	@Test
	public void accessReportsEachProtocolOfTheEndpointAccess() throws Exception {
		assertEquals("ddfld_RC=success,ssh_RC=1,ssh_innerRC=SSH_AUTH_ERROR,cim_RC=0", analyse("access", "-ip", "10.0.0.5"));
	}

	@Test
	public void accessOfTheSystemGivenByIp() throws Exception {
		// the log also holds the access of 10.0.0.5 (above), which comes first
		assertEquals("ddfld_RC=success,ssh_RC=0,ssh_innerRC=OK", analyse("access", "-ip", "10.0.0.6"));
		assertEquals("ddfld_RC=fail", analyse("access", "-ip", "10.0.0.50"));
	}

	@Test
	public void inventoryOfAnAgentRunThatCompletedWithErrors() throws Exception {
		// With only agent results, the expected line contains an empty field between two commas.
		assertEquals("ddfld_RC=success,,agent.RC=COMPLETED_WITH_ERROR_UNKNOWN", analyse("inventory", "-oid", "9012"));
	}

	@Test
	public void inventoryOfAnOidWithAgentlessAndAgentRuns() throws Exception {
		assertEquals("ddfld_RC=success,,agentless.RC=NOT_APPLICABLE,agent.RC=OK", analyse("inventory", "-oid", "3456"));
	}

	@Test
	public void inventoryReportsAgentlessFailureAndAgentSuccess() throws Exception {
		String agentless = analyse("inventory", "-oid", "1234");
		assertTrue(agentless, agentless.startsWith("ddfld_RC=success,,agentless.RC=COMPLETED_WITH_ERROR_CIM_CONN_FAILED,"
				+ "agentless.FailesLR=CIM Client initialization failed for host 10.0.0.5"));
		assertEquals("ddfld_RC=success,,agent.RC=OK", analyse("inventory", "-oid", "5678"));
	}

	@Test
	public void reportWritesTreePagesAndGapAfterItsStartRecord() throws Exception {
		File dir = tmp.newFolder("logs");
		for (File f : logs("discovery").listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		}
		// a last record that comes after a gap
		File xml = new File(dir, "error-log-0.xml.1");
		// Replacing the closing log tag adds one last record at millis 1298970009000. The report
		// must then show a 4.400 seconds gap before it, since the record before it is at
		// 1298970004.600.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath())).replace("</log>",
				"<record><millis>1298970009000</millis><logger>com.ibm.sysmgmt.utils</logger><level>FINE</level><class>com.ibm.sysmgmt.utils.UnicastThreadPool</class><method>afterExecute</method>"
				+ "<thread>11</thread><message>SSHDiscoveryModule: Number complete 4, Cancelled? false, Terminating? false</message></record></log>").getBytes());
		// The static field keeps its value across main calls in this JVM, so it is cleared before
		// this run, which is made without -suppress and writes the report.
		DDFNorvoVan.suppresArg = false;
		assertEquals("ddfld_RC=success,ssh_RC=OK",
				run("-directory", dir.getPath(), "-operation", "discovery", "-ip", "10.0.0.5", "-timestamp", "0"));
		File report = new File(dir, "norvovan");
		for (String name : new String[] { "index.html", "norvovan.xml", "file_0.html", "file_1.html" }) {
			assertTrue(name, new File(report, name).isFile());
		}
		assertTrue(report.list((d, n) -> n.endsWith(".svg")).length > 0);
		assertTrue(new String(Files.readAllBytes(new File(report, "norvovan.xml").toPath())).contains("ssh_discovery"));
		String index = new String(Files.readAllBytes(new File(report, "index.html").toPath()));
		// Times are shown as seconds with three decimals. The 2.100 seconds gap has to sit between
		// the records at 1298970000.800 and 1298970002.900, because 2.900 − 0.800 = 2.1.
		int gapStart = index.indexOf(">1298970000.800<"), gap = index.indexOf("2.100 seconds gap"), gapEnd = index.indexOf(">1298970002.900<");
		assertTrue(index, 0 < gapStart && gapStart < gap && gap < gapEnd);
		String file1 = new String(Files.readAllBytes(new File(report, "file_1.html").toPath()));
		for (String page : new String[] { index, file1 }) {
			// The appended record and the gap before it have to appear, in that order, on both the
			// index page and file_1.html.
			assertTrue(page, page.indexOf("4.400 seconds gap") < page.lastIndexOf(">1298970009.000<"));
		}
	}

	@Test
	public void badArgumentsAndMissingDirectoryPrintFail() throws Exception {
		// -directory with no value, a folder that does not exist and an unknown operation each
		// print fail, and main returns without throwing.
		assertEquals("ddfld_RC=fail", run("-operation", "discovery", "-directory"));
		assertEquals("ddfld_RC=fail", run("-directory", new File(tmp.getRoot(), "none").getPath(), "-operation", "access", "-timestamp", "0"));
		assertEquals("ddfld_RC=fail", run("-directory", logs("access").getPath(), "-operation", "unknown", "-timestamp", "0"));
	}
}
