/*
 * Feeds literal smcli output to DSCLIParser's two static readers and checks the objects they
 * build. parseResources takes the output, a set of wanted property names and a layer, and makes
 * one ResourceInstance from each Instance block together with its typed Property lines.
 * parseRelationships makes one RelationshipInstance from each Relationship block, whose Source and
 * Target references give its two ends.
 */
package com.ibm.ddf.invokers.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;

/** The smcli answers of ddf_lsresources and lsrelationships2, read as the DCM invoker reads them. */
public class DSCLIParserTest {

	/**
	 * Wraps the text so the parsers read it line by line, as they would read a process's output.
	 */
	private static BufferedReader reader(String text) {
		return new BufferedReader(new StringReader(text));
	}

	@Test
	public void resourcesKeepRequestedTypedPropertiesAndSkipBadGuids() throws Exception {
		// Three instances: srv1 has two wanted properties and one that was not asked for, the
		// second has an Id that is not hex, and srv3 has a single property with an empty value.
		String out = "Instance 1: Type: Server Name: srv1 Id: 0A01 Exists: true\n"
				+ "\tProperty: Name: Status Type: string Value: up\n"
				+ "\tProperty: Name: Cores Type: int Value: 8\n"
				+ "\tProperty: Name: Model Type: string Value: x3650\n"
				+ "\n"
				+ "Instance 2: Type: Server Name: bad Id: not-hex Exists: true\n"
				+ "\tProperty: Name: Status Type: string Value: down\n"
				+ "\n"
				+ "Instance 3: Type: Server Name: srv3 Id: 0A03 Exists: true\n"
				+ "\tProperty: Name: Status Type: string Value:\n";
		List<ResourceInstance> res = DSCLIParser.parseResources(reader(out),
				new HashSet<String>(Arrays.asList("Status", "Cores")), ResourceInstance.ResourceLayer.DCM);

		// Two results, not three: the instance whose Id is not-hex is dropped and the others keep
		// their order, so srv3 is at index 1.
		assertEquals(2, res.size());
		ResourceInstance srv1 = res.get(0);
		assertEquals("srv1", srv1.getResourceName());
		assertEquals("0A01", srv1.getResourceId());
		assertEquals("Server", srv1.getResourceType());
		assertEquals("up", srv1.getProperty("Status").getValue());
		// The declared Type int turns the text 8 into an Integer value object.
		assertEquals(Integer.valueOf(8), srv1.getProperty("Cores").getValueObject());
		assertNull("not requested", srv1.getProperty("Model"));
		assertEquals("0A03", res.get(1).getResourceId());
		// The property is still created for an empty value, but its value object is null.
		assertNull("empty value", res.get(1).getProperty("Status").getValueObject());
	}

	@Test
	public void relationshipsCarryBothEnds() throws Exception {
		String out = "Relationship 1:\n"
				+ "Type: controls Id: 5 Exists: true\n"
				+ "SourceReference: Type: ManagementController Name: imm1 Id: 0C01\n"
				+ "TargetReference: Type: Server Name: srv1 Id: 0A01\n";
		List<RelationshipInstance> rels = DSCLIParser.parseRelationships(reader(out));

		assertEquals(1, rels.size());
		assertEquals("0C01", rels.get(0).getSrcGuid());
		assertEquals("imm1", rels.get(0).getSrcName());
		assertEquals("0A01", rels.get(0).getTgtGuid());
	}
}
