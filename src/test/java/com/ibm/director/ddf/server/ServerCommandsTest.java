/*
 * Drives the plug-in's ddf_* commands through ServerHost.run over a copy of the data set in
 * stubs/ds/data, then checks each exit code and the captured output. copyData runs before every
 * test, so each test starts from the unchanged files even though error injection rewrites them.
 * run leaves stdout and stderr in the out and err fields, which the assertions read until the next
 * call, and file reads a copied data file back as UTF-8 text.
 */
package com.ibm.director.ddf.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ddf.invokers.cli.DSCLIParser;
import com.ibm.ddf.resource.ResourceInstance;

import standin.ds.ServerHost;

/**
 * The plug-in's ddf_* commands (ConsistencyCLI, ErrorInjectionCLI) as the server stand-in's host runs them: OSGi,
 * the plug-in's Activator and its services, over a copy of the stand-in's data set.
 */
public class ServerCommandsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data;
	private String out, err;

	@Before
	public void copyData() throws Exception {
		data = tmp.newFolder("data");
		// The folder is resolved against the working directory; if it is missing, listFiles gives
		// null and the loop fails the test with a NullPointerException.
		for (File f : new File("stubs/ds/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
	}

	private int run(String... command) throws Exception {
		StringWriter o = new StringWriter(), e = new StringWriter();
		// An empty reader is given as input, so any command that reads it meets end of input at
		// once.
		int rc = ServerHost.run(data, command, o, e, new StringReader(""));
		out = o.toString();
		err = e.toString();
		return rc;
	}

	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void listingsAsDDFReadsThemAndTheirMistakes() throws Exception {
		assertEquals(0, run("ddf_lsver"));
		assertEquals("1.1", out);

		assertEquals(0, run("ddf_lsresources", "OperatingSystem", "AccessState"));
		// DDF's own smcli parser reads the listing back, which checks that the output has the
		// layout DDF expects, not just the right words.
		List<ResourceInstance> os = DSCLIParser.parseResources(new BufferedReader(new StringReader(out)), null,
				ResourceInstance.ResourceLayer.DCM);
		assertEquals(7, os.size());
		assertEquals("os2.lab.local", os.get(1).getResourceName());
		assertEquals("Locked", os.get(1).getProperty("AccessState").getValue());
		// Only the property named on the command line is listed, so AccessState is the resource's
		// single property.
		assertEquals(1, os.get(1).getProperties().length);

		assertEquals(0, run("ddf_lsmeresource", "202"));
		assertTrue(out, out.contains("Name: srv2  Id: 1B2C3D4E5F60718293A4B5C6D7E8F902"));
		assertEquals(0, run("ddf_lsmeresources", "Server", "MachineType"));
		assertTrue(out, out.contains("Property:  Name: OID Type: long Value: 201"));

		// A missing argument gives exit code 8 and the syntax line on stdout.
		assertEquals(8, run("ddf_lsresource"));
		assertTrue(out, out.contains("Syntax: ddf_lsresource <resourceId>"));
		// A non-numeric id gives 125, with the number-format message on stderr rather than stdout.
		assertEquals(125, run("ddf_lsmeresource", "srv2"));
		assertTrue(err, err.contains("not from the desired number format"));
	}

	@Test
	public void errorInjectionChangesTheDataSet() throws Exception {
		// rule 4: the servers of the unlocked operating systems go, with their relationships
		assertEquals(0, run("ddf_errorinject", "-rule", "4", "-verbose", "true"));
		assertFalse(file("Server.tsv"), file("Server.tsv").contains("srv1"));
		assertTrue(file("Server.tsv"), file("Server.tsv").contains("srv2"));
		// Removing a server also removes its relationships, so the server's id no longer appears
		// in relationships.tsv.
		assertFalse(file("relationships.tsv"), file("relationships.tsv").contains("1B2C3D4E5F60718293A4B5C6D7E8F901"));

		// rule 5: every operating system's access state becomes "dummy"
		// a later run without -verbose is not verbose
		assertEquals(0, run("ddf_errorinject", "-rule", "4"));
		// Running rule 4 again on the already changed data still returns 0.
		assertFalse(out, out.contains("Verbose:"));

		assertEquals(0, run("ddf_errorinject", "-rule", "5"));
		// Reading the resource back through another command shows that the change was written to
		// the data set, not just reported.
		assertEquals(0, run("ddf_lsresource", "0A1B2C3D4E5F60718293A4B5C6D7E802"));
		assertTrue(out, out.contains("Name: AccessState Type: string Value: dummy"));

		assertEquals(125, run("ddf_errorinject", "-rule"));
		// A -rule with no value gives 125, and the usage text goes to stdout.
		assertTrue(out, out.contains("Usage: smcli ddf_errorinject"));
	}
}
