/*
 * Checks that relationship records in the 6.3.3 output format are parsed into the expected source
 * and target GUIDs and names. The test stores version 6.3.3 in DDFCache and then calls a private
 * getRelationships. That method opens the relations file and passes a reader, together with the
 * requested relationship and endpoint types, to the inherited coreGetRelationships. The seven
 * results are checked by index, so the parsed order must match the order expected here.
 */
package test.ddf;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

import junit.framework.Assert;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class RelationshipFormat_6_3_3 extends ConsistencyTestCase {
	/** Resource input for unit test */
	private static final String RELATIONS = "TestPackage/unit_tests/rel_format_6.3.3/rel_os_rsap.out";
	/**
	 * These are the expected values for relationship 0; each RELn group is compared with rels[n]
	 * by position.
	 */
	private static final String REL0_SRC_GUID = "F3EAD1BB8DA13EEC9DA0546EE47B2590";
	private static final String REL0_SRC_NAME = "10.3.0.1";
	private static final String REL0_TGT_GUID = "CE19DFD4008D3284BE502F268F11B2D4";
	private static final String REL0_TGT_NAME = "https://10.3.0.1:15989/";
	/**
	 * Relationships 1 to 4 share one source GUID and name, and relationships 0 and 5 share
	 * another. So one source can appear in several entries, each with a different target.
	 */
	private static final String REL1_SRC_GUID = "3A254117A0853CED8917CA19E41FC2A3";
	private static final String REL1_SRC_NAME = "mgmt-host.example";
	private static final String REL1_TGT_GUID = "3465561712ED34DA8FFCC85BC5610970";
	private static final String REL1_TGT_NAME = "https://10.253.0.1:9510/";
	private static final String REL2_SRC_GUID = "3A254117A0853CED8917CA19E41FC2A3";
	private static final String REL2_SRC_NAME = "mgmt-host.example";
	private static final String REL2_TGT_GUID = "008F811465693C599CE6D02D52E727F2";
	private static final String REL2_TGT_NAME = "https://203.0.113.62:9510/";
	private static final String REL3_SRC_GUID = "3A254117A0853CED8917CA19E41FC2A3";
	private static final String REL3_SRC_NAME = "mgmt-host.example";
	private static final String REL3_TGT_GUID = "EEB0C851059C3E65A125685268A90DEB";
	private static final String REL3_TGT_NAME = "http://203.0.113.62/java/console";
	private static final String REL4_SRC_GUID = "3A254117A0853CED8917CA19E41FC2A3";
	private static final String REL4_SRC_NAME = "mgmt-host.example";
	private static final String REL4_TGT_GUID = "77C96780A3893D3A8245D18013EAB560";
	/**
	 * The target name for relationship 4 is the empty string. assertEquals with an empty string
	 * fails if the parsed name is null, so the parser must yield an empty string here.
	 */
	private static final String REL4_TGT_NAME = "";
	private static final String REL5_SRC_GUID = "F3EAD1BB8DA13EEC9DA0546EE47B2590";
	private static final String REL5_SRC_NAME = "10.3.0.1";
	private static final String REL5_TGT_GUID = "9A7CC49A66F737088534D58C61EB33FD";
	private static final String REL5_TGT_NAME = "https://10.3.0.1:22/";
	/**
	 * Relationship 6 has a source name with spaces and a bare address as its target name, unlike
	 * the URL-style targets of relationships 0 to 5.
	 */
	private static final String REL6_SRC_GUID = "737F8B3A1552301BA08FF4497BE58C19";
	private static final String REL6_SRC_NAME = "IBM 8731A1U 06ACTT7";
	private static final String REL6_TGT_GUID = "8C6E09CB553B3C8A82AE906733BEF6CF";
	private static final String REL6_TGT_NAME = "203.0.113.20";

	
	/*
	 * Test relationships
	 */
	public void testRelationshipFormat_6_3_3() throws Exception {
		// The director version is set in DDFCache before any relationships are read.
		DDFCache.setDirectorVersion(new VRMF("6.3.3"));
		// Requests accessedVia relationships from OperatingSystem to RemoteServiceAccesspoint; the
		// three types pass unchanged to coreGetRelationships.
		RelationshipInstance[] rels = getRelationships("accessedVia", "OperatingSystem", "RemoteServiceAccesspoint");
		// Exactly seven entries are expected. A file with more or fewer, or a parse that drops or
		// duplicates an entry, fails here before any field is checked.
		Assert.assertEquals(7, rels.length);
		
		// Each block checks the source GUID, source name, target GUID and target name of one
		// entry, so a shift in order fails on the first differing field.
		Assert.assertEquals(REL0_SRC_GUID, rels[0].getSrcGuid());
		Assert.assertEquals(REL0_SRC_NAME, rels[0].getSrcName());
		Assert.assertEquals(REL0_TGT_GUID, rels[0].getTgtGuid());
		Assert.assertEquals(REL0_TGT_NAME, rels[0].getTgtName());
		
		Assert.assertEquals(REL1_SRC_GUID, rels[1].getSrcGuid());
		Assert.assertEquals(REL1_SRC_NAME, rels[1].getSrcName());
		Assert.assertEquals(REL1_TGT_GUID, rels[1].getTgtGuid());
		Assert.assertEquals(REL1_TGT_NAME, rels[1].getTgtName());
		
		Assert.assertEquals(REL2_SRC_GUID, rels[2].getSrcGuid());
		Assert.assertEquals(REL2_SRC_NAME, rels[2].getSrcName());
		Assert.assertEquals(REL2_TGT_GUID, rels[2].getTgtGuid());
		Assert.assertEquals(REL2_TGT_NAME, rels[2].getTgtName());
		
		Assert.assertEquals(REL3_SRC_GUID, rels[3].getSrcGuid());
		Assert.assertEquals(REL3_SRC_NAME, rels[3].getSrcName());
		Assert.assertEquals(REL3_TGT_GUID, rels[3].getTgtGuid());
		Assert.assertEquals(REL3_TGT_NAME, rels[3].getTgtName());
		
		Assert.assertEquals(REL4_SRC_GUID, rels[4].getSrcGuid());
		Assert.assertEquals(REL4_SRC_NAME, rels[4].getSrcName());
		Assert.assertEquals(REL4_TGT_GUID, rels[4].getTgtGuid());
		Assert.assertEquals(REL4_TGT_NAME, rels[4].getTgtName());
		
		Assert.assertEquals(REL5_SRC_GUID, rels[5].getSrcGuid());
		Assert.assertEquals(REL5_SRC_NAME, rels[5].getSrcName());
		Assert.assertEquals(REL5_TGT_GUID, rels[5].getTgtGuid());
		Assert.assertEquals(REL5_TGT_NAME, rels[5].getTgtName());
		
		Assert.assertEquals(REL6_SRC_GUID, rels[6].getSrcGuid());
		Assert.assertEquals(REL6_SRC_NAME, rels[6].getSrcName());
		Assert.assertEquals(REL6_TGT_GUID, rels[6].getTgtGuid());
		Assert.assertEquals(REL6_TGT_NAME, rels[6].getTgtName());
	}
		
	/**
	 * Create a BufferedReader on the relations input file and invoke
	 * coreGetRelationships().
	 */
	private RelationshipInstance[] getRelationships(String relType, String srcType, String trgType) throws InvokerException {
		FileInputStream stream = null;
		try {
			// The path is relative, so it resolves against the working directory the test runs in.
			stream = new FileInputStream(RELATIONS);
		} catch (FileNotFoundException e) {
			// A missing file becomes an InvokerException that carries the original exception as
			// its cause.
			throw new InvokerException("*** Unable to open  " + RELATIONS + " ***", e);
		}
		InputStreamReader isr = new InputStreamReader(stream);
		BufferedReader reader = new BufferedReader(isr);
		// The type arguments are not used here; they go with the reader to coreGetRelationships,
		// whose array is returned as is.
		return coreGetRelationships(reader, relType, srcType, trgType);
	}
}
