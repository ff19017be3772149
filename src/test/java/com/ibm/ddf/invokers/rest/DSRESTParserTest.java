/*
 * Gives DSRESTParser JSON strings shaped like the server's REST answers and checks the ME-layer
 * objects it builds. parseResources turns each element of the resources array into a
 * ResourceInstance and types its properties by name, using the property-types table in DDFCache.
 * parseRelations links the two ends of each relation through OID-to-Guid maps that the caller
 * supplies.
 */
package com.ibm.ddf.invokers.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFProperties;

/** The REST (ME layer) answers of the server, read as the REST invoker reads them. */
public class DSRESTParserTest {

	@Test
	public void resourcesTakeGuidAsIdAndTypesFromPropertyTypes() throws Exception {
		// Only Cores gets a declared type, so its text 8 becomes an Integer value object.
		DDFProperties types = new DDFProperties();
		types.setProperty("Cores", "int");
		DDFCache.setConfPropertyTypesProps(types);
		// The second resource has Guid zz, which is not hex, so it is dropped; the first also
		// carries a list value and a null value.
		String json = "{\"resources\":[{\"Name\":\"srv1\",\"ObjectType\":\"Server\",\"OID\":\"11\","
				+ "\"Properties\":{\"Guid\":\"0A01\",\"Cores\":\"8\",\"IPv4Address\":[\"10.0.0.1\",\"10.0.0.2\"],\"Note\":null}},"
				+ "{\"Name\":\"bad\",\"ObjectType\":\"Server\",\"Properties\":{\"Guid\":\"zz\"}}]}";

		ResourceInstance[] res = DSRESTParser.parseResources(json, false);

		assertEquals(1, res.length);
		assertEquals("srv1", res[0].getResourceName());
		assertEquals("0A01", res[0].getResourceId());
		assertEquals(ResourceInstance.ResourceLayer.ME, res[0].getResourceLayer());
		assertNull("Guid is the id, not a property", res[0].getProperty("Guid"));
		assertEquals(Integer.valueOf(8), res[0].getProperty("Cores").getValueObject());
		// A JSON array value becomes an array value object, with its order kept.
		assertArrayEquals(new String[] { "10.0.0.1", "10.0.0.2" },
				(Object[]) res[0].getProperty("IPv4Address").getValueObject());
		// A property whose JSON value is null is not kept at all.
		assertNull(res[0].getProperty("Note"));
	}

	@Test
	public void relationsMapBothOidsToGuids() throws Exception {
		// Each element's RelatedSystemOID is looked up in src for the source Guid, and its OID in
		// trg for the target Guid: 11 gives 0A01 and 21 gives 0B01.
		Map<String, String> src = new HashMap<String, String>();
		src.put("11", "0A01");
		Map<String, String> trg = new HashMap<String, String>();
		trg.put("21", "0B01");
		trg.put("22", "0B02");
		// The second relation points at OID 99, which src does not hold, so it is left out and
		// only one relation remains.
		String json = "{\"resources\":[{\"OID\":\"21\",\"RelatedSystemOID\":\"11\"},"
				+ "{\"OID\":\"22\",\"RelatedSystemOID\":\"99\"}]}";

		RelationshipInstance[] rels = DSRESTParser.parseRelations(json, src, trg, "hosts", "Server", "OperatingSystem");

		assertEquals(1, rels.length);
		assertEquals("0A01", rels[0].getSrcGuid());
		assertEquals("0B01", rels[0].getTgtGuid());
	}
}
