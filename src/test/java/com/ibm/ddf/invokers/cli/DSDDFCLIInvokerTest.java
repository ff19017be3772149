/*
 * Builds a server folder once for the whole class. In it, bin/smcli is a shell script that prints
 * a prepared file chosen by its command, and DDFCache's user preferences point ds.path, the user
 * name and the password at that folder. DCMRetreive, wrapped around a DSDDFCLIInvoker with a
 * DDFLocalClient, runs the script as a local process, parses what it prints and applies a
 * FilterRecord that combines property conditions, a relationship and an inner resource. A second
 * test checks what MERetreive returns when nothing matches.
 */
package com.ibm.ddf.invokers.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RelationshipRecord;
import com.ibm.ddf.consistency.rule.ResourceRecord;
import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.MERetreive;
import com.ibm.ddf.invokers.localexec.DDFLocalClient;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFProperties;

/**
 * A rule's filter applied by the DCM invoker, through a local command client running a small
 * smcli script in a server folder (ds.path).
 */
public class DSDDFCLIInvokerTest {

	@ClassRule
	public static TemporaryFolder ds = new TemporaryFolder();

	@BeforeClass
	public static void serverFolder() throws Exception {
		// A ClassRule folder is made once and shared by both tests, then deleted after the class
		// has run.
		File bin = ds.newFolder("bin");
		File smcli = new File(bin, "smcli");
		// smcli -user u -pw p <command> <args>: answers from the files beside it
		write(smcli, "#!/bin/sh\nshift 4\ncd \"$(dirname \"$0\")\"\ncase \"$1\" in\n"
				+ "ddf_lsresources) cat \"$2.out\" ;;\n"
				+ "lsrelationships2) cat \"$5.out\" ;;\n"
				+ "esac\n");
		// Without the executable bit the local client could not start the script.
		smcli.setExecutable(true);
		// Three servers and srv3 is down, so the Status condition alone keeps srv1 and srv2.
		write(new File(bin, "Server.out"), resource("srv1", "0A01", "up") + resource("srv2", "0A02", "up")
				+ resource("srv3", "0A03", "down"));
		// imm1 has subtype imm2 and imm2 has subtype rsa, so only imm1 passes the inner condition.
		write(new File(bin, "ManagementController.out"),
				"Instance 1: Type: ManagementController Name: imm1 Id: 0C01 Exists: true\n"
				+ "\tProperty: Name: ControllerSubtype Type: string Value: imm2\n\n"
				+ "Instance 2: Type: ManagementController Name: imm2 Id: 0C02 Exists: true\n"
				+ "\tProperty: Name: ControllerSubtype Type: string Value: rsa\n\n");
		// imm1 controls srv1 and srv3, and imm2 controls srv2. srv3 is down, so srv1 is the only
		// server that is up and controlled by a controller of subtype imm2, which gives the single
		// result asserted below.
		write(new File(bin, "controls.out"), controls("0C01", "0A01") + controls("0C02", "0A02")
				+ controls("0C01", "0A03"));

		DDFProperties prefs = new DDFProperties();
		prefs.setProperty("ds.path", ds.getRoot().getAbsolutePath());
		prefs.setProperty("ds.username", "u");
		prefs.setProperty("ds.password", "p");
		DDFCache.setUserPrefsProps(prefs);
		DDFCache.setLongTimeout(30);
		DDFCache.setMediumTimeout(30);
	}

	@Test
	public void filterAppliesPropertiesRelationshipAndInnerResource() throws Exception {
		// Servers that are up and controlled by a ManagementController of subtype imm2
		ResourceRecord inner = new ResourceRecord("ManagementController",
				conditions("ControllerSubtype", "imm2"), null, 2);
		FilterRecord filter = new FilterRecord(conditions("Status", "up"), new RelationshipRecord("controls",
				RelationshipRecord.ResourceTypeKey.ResourceType_2, RelationshipRecord.ResourceTypeKey.ResourceType_1),
				inner);
		// The filter and the Server record point at each other: the outer record wraps this same
		// filter.
		filter.setExtResource(new ResourceRecord("Server", filter, null, 1));

		ResourceInstance[] servers = new DCMRetreive(new DSDDFCLIInvoker(new DDFLocalClient()))
				.getFilteredResources(false, 1, "Server", filter, null);

		assertEquals(1, servers.length);
		assertEquals("srv1", servers[0].getResourceName());
		assertEquals("up", servers[0].getProperty("Status").getValue());
	}

	@Test
	public void noMatchingManagedEndpointsGivesNull() throws Exception {
		// The script has no answer for OperatingSystem, so the retrieval returns null rather than
		// an empty array.
		assertNull(new MERetreive(new DSDDFCLIInvoker(new DDFLocalClient()))
				.getFilteredResources(false, 1, "OperatingSystem", null, null));
	}

	/**
	 * One condition set holding one list with a single condition: the named property, typed
	 * string, with the given value.
	 */
	private static Set<List<Condition>> conditions(String name, String value) throws Exception {
		return new HashSet<List<Condition>>(Collections.singleton(
				Arrays.asList(new Condition(new ResourceProperty(name, value, "string")))));
	}

	/**
	 * Each block ends with a blank line, which keeps concatenated blocks apart just as in the
	 * parser's input.
	 */
	private static String resource(String name, String guid, String status) {
		return "Instance 1: Type: Server Name: " + name + " Id: " + guid + " Exists: true\n"
				+ "\tProperty: Name: Status Type: string Value: " + status + "\n\n";
	}

	/**
	 * Every source is a ManagementController and every target a Server. The names mc and s match
	 * no listed resource, so the filter can only join the ends to the resources through their Ids.
	 */
	private static String controls(String src, String tgt) {
		return "Relationship 1:\nType: controls Id: 1 Exists: true\n"
				+ "SourceReference: Type: ManagementController Name: mc Id: " + src + "\n"
				+ "TargetReference: Type: Server Name: s Id: " + tgt + "\n";
	}

	private static void write(File f, String text) throws Exception {
		// Writes the text as UTF-8 bytes and replaces any earlier content of the file.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}
}
