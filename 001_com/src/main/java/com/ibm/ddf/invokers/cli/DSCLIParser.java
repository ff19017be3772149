/*
 * Turns the text output of directory commands into ResourceInstance and RelationshipInstance
 * objects, reading a BufferedReader line by line. Each public scanner looks for a header prefix
 * (MEP:, Instance or Relationship), splits fields with a regular-expression alternation of labels,
 * and hands the same reader to a helper that consumes the lines of that entry. Because scanner and
 * helper share one reader, lines a helper has read are never scanned again for headers. Bad ME and
 * resource entries are logged and skipped, a bad relationship entry aborts the whole parse, and
 * read errors become InvokerException.
 */
package com.ibm.ddf.invokers.cli;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSCLIParser {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();


	private static final String RESOURCE_HEADER_STANZA = "Instance";
	/**
	 * The stanza strings are regular expressions for String.split: each alternative is a label,
	 * the text between labels becomes a token, and token 0 holds whatever comes before the first
	 * label.
	 */
	private static final String RESOURCE_STANZA = "Type:|Name:|Id:|Exists:";
	private static final String PROPERTY_STANZA = "Property:|Name:|Type:|Value:";

	private static final String RELATIONHISP_HEADER_STANZA = "Relationship";
	private static final String RELATIONHISP_STANZA = "Type:|Id:|Exists:";
	private static final String RELATIONHISP_SRC_STANZA = "SourceReference:|Type:|Name:|Id:";
	private static final String RELATIONHISP_TGT_STANZA = "TargetReference:|Type:|Name:|Id:";

	private static final String MEP_STANZA = "MEP:";
	/**
	 * The backslash makes the parenthesis literal, so the split matches the text "(resource
	 * name:".
	 */
	private static final String MEP_HEADER = "MEP:|\\(resource name:";
	private static final String OID_STANZA = "OID:";
	private static final String GUID_STANZA = "GUID:";
	private static final String RESOURCETYPE_STANZA = "ResourceType";


	public static List<ResourceInstance> parseMEs(BufferedReader pReader)
			throws InvokerException {

		List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
		try {
			String line;
			while ((line = pReader.readLine()) != null) {
				if (line.startsWith(MEP_STANZA)) {
					try {
						
						// Parsing MEP header
						line = line.trim();
						// "MEP: x (resource name: y)" splits into "", " x " and " y)", so the name
						// is x; a line with no "(resource name:" gives fewer than three tokens and
						// is rejected.
						String[] tokens = line.split(MEP_HEADER);
						if (tokens.length != 3) {
							throw new InvokerException("*** Unable to parse MEP line: " + line + " ***");
						} 
						
						String name = tokens[1].trim();
						// parseME reads the next three lines; if it fails part way, the lines it
						// already read are lost to this scan.
						ResourceInstance resource = parseME(name, pReader);
						
						resources.add(resource);
					} catch (InvokerException e) {
						MYLOGGER.log(Level.SEVERE,
								"*** Error in parsing property ***", e);
					}
				}
			}
			return resources;
		} catch (IOException e) {
			throw new InvokerException(
					"*** Error occurred when reading from BufferedReader ***", e);
		}
	}
	
	private static ResourceInstance parseME(String name, BufferedReader pReader) throws InvokerException{
		// Id and type start empty and are filled in from the GUID and ResourceType lines; the
		// layer is always ME.
		ResourceInstance resource = new ResourceInstance(name, "", "", ResourceInstance.ResourceLayer.ME);
		String line = null;
		String[] tokens;
		try{
			line = pReader.readLine();
			if(line == null){
				throw new InvokerException("*** Encountered empty line while parsing ME " + name + " ***");
			}
			line = line.trim();
			// "OID: 42" splits into "" and " 42", hence exactly two tokens; an empty value leaves
			// too few tokens. The three lines must come in the order OID, GUID, ResourceType.
			tokens = line.split(OID_STANZA);
			if (tokens.length != 2) {
				throw new InvokerException("*** Unable to parse MEP line: " + line + " ***");
			} 
			try {
				resource.setProperty(new ResourceProperty("OID", tokens[1].trim(), "long"));
			} catch (ResourceException e) {
				throw new InvokerException("*** Unable to set OID property into MEP: " + name + " ***", e);
			}
			
			line = pReader.readLine();
			if(line == null){
				throw new InvokerException("*** Encountered empty line while parsing ME " + name + " ***");
			}
			line = line.trim();
			tokens = line.split(GUID_STANZA);
			if (tokens.length != 2) {
				throw new InvokerException("*** Unable to parse MEP line: " + line + " ***");
			} 
			try {
				// The GUID serves both as the resource id and as a string Guid property.
				resource.setResourceId(tokens[1].trim());
				resource.setProperty(new ResourceProperty("Guid", tokens[1].trim(), "string"));
			} catch (ResourceException e) {
				throw new InvokerException("*** Unable to set Guid property into MEP: " + name + " ***", e);
			}
			
			line = pReader.readLine();
			if(line == null){
				throw new InvokerException("*** Encountered empty line while parsing ME " + name + " ***");
			}
			line = line.trim();
			tokens = line.split(RESOURCETYPE_STANZA);
			if (tokens.length != 2) {
				throw new InvokerException("*** Unable to parse MEP line: " + line + " ***");
			} 
			resource.setResourceType(tokens[1].trim());
		} catch (IOException e) {
			throw new InvokerException("*** Unable to read from BufferedReader while parsing ME: " + name + " ***", e);
		}

		return resource;
	}

	public static List<ResourceInstance> parseResources(BufferedReader pReader,
			Set<String> propIds, ResourceInstance.ResourceLayer layer) throws InvokerException {

		List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
		try {
			String line;
			while ((line = pReader.readLine()) != null) {
				if (line.startsWith(RESOURCE_HEADER_STANZA)) {
					try {
						// Parsing resource header
						line = line.trim();
						// Tokens 1 to 3 hold the text after Type:, Name: and Id:, and the Exists:
						// text, when present, is left unused; fewer than four tokens means Id: or
						// its value is missing.
						String[] tokens = line.split(RESOURCE_STANZA);
						if (tokens.length < 4) {
							throw new InvokerException(
									"*** Unable to parse resource line: " + line
									+ " ***");
						} 
						
						// At this level of parsing the following are expected
						// to be available on the header:
						// (Type: *, Name: *, Id: *, Exists: *)
						String type = tokens[1].trim();
						String name = tokens[2].trim();
						String guid = tokens[3].trim();
						
						// A non-hex GUID rejects the entry before its property lines are read, so
						// those lines go back to the outer loop, which ignores any that do not
						// start with Instance.
						if (!DDFUtilities.isHexadecimal(guid)){
							throw new InvokerException("*** GUID " + guid + " should be in hexadecimal format ***");
						}

						ResourceInstance resource = parseResource(pReader,
								name, guid, type, propIds, layer);
						resources.add(resource);
					} catch (InvokerException e) {
						MYLOGGER.log(Level.SEVERE,
								"*** Error in parsing resource ***", e);
					}
				}
			}
			return resources;
		} catch (IOException e) {
			throw new InvokerException(
					"*** Error occurred when reading from BufferedReader ***", e);
		}
	}

	public static ResourceInstance parseResource(BufferedReader pReader,
			String pName, String pGuid, String pType, Set<String> pPropIds, ResourceInstance.ResourceLayer layer)
					throws InvokerException {
		ResourceInstance resource = new ResourceInstance(pName, pGuid, pType, layer);

		String line;
		ResourceProperty prop;

		// Parsing properties
		try {
			while ((line = pReader.readLine()) != null) {
				// Only an exactly empty line, or end of input, ends the property block; the test
				// runs before trim, so a whitespace-only line reaches parseProperty, fails there
				// and is logged.
				if (line.equals("")) {
					break;
				} else {
					try {
						line = line.trim();
						prop = parseProperty(line, pName);
						// A null pPropIds keeps every property; otherwise properties missing from
						// the set are dropped without a log entry.
						if (prop != null && 
								(pPropIds == null || pPropIds.contains(prop.getName()))) {
							resource.setProperty(prop);
						}
					} catch (InvokerException e) {
						// A bad property line is logged and skipped, and the resource is still
						// returned with its other properties.
						MYLOGGER.log(Level.SEVERE,
								"*** Error in parsing property ***", e);
					} catch (ResourceException e) {
						MYLOGGER.log(Level.SEVERE,
								"*** Error in parsing property ***", e);
					}
				}
			}
		} catch (IOException e) {
			throw new InvokerException(
					"*** Error occurred when reading from BufferedReader ***", e);
		}

		MYLOGGER.log(Level.FINEST, "\n" + resource.toString());

		return resource;
	}

	private static ResourceProperty parseProperty(String line, String name) throws InvokerException {
		String[] tokens = line.split(PROPERTY_STANZA);

		ResourceProperty prop = null;

		// Token 0 is text before Property: and token 1 the Property: text. A line ending in an
		// empty Value: loses its trailing empty token to split, giving four tokens and a null
		// value; a value that contains one of the labels adds tokens and fails this check.
		if (tokens.length != 5 && tokens.length != 4) {
			throw new InvokerException(
					"*** Unable to parse property line: " + line
					+ "for resource " + name);
		} 

		// Parsing property
		String propName = tokens[2].trim();
		String propType = tokens[3].trim();
		String propVal = (tokens.length == 5 ? tokens[4].trim() : null);

		try {
			prop = new ResourceProperty(propName, propVal, propType);
		} catch (ResourceException e) {
			throw new InvokerException("*** Unable to set property "
					+ propName + " ***", e);
		}

		return prop;
	}

	public static List<RelationshipInstance> parseRelationships(BufferedReader pReader)
			throws InvokerException {

		List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();
		try {
			String line;
			while((line = pReader.readLine()) != null){
				// The Relationship line itself carries nothing that is kept; parseRelationship
				// reads the three lines after it.
				if(line.startsWith(RELATIONHISP_HEADER_STANZA)){
					RelationshipInstance relationship = parseRelationship(pReader);
					if(relationship != null){
						relationships.add(relationship);
					}
				}
			}
			return relationships;
		} catch (IOException e) {
			throw new InvokerException("*** Error occurred when reading from BufferedReader ***", e);
		}
	}

	private static RelationshipInstance parseRelationship(
			BufferedReader pReader) throws InvokerException {

		try {
			// Parsing relationship header
			String line = pReader.readLine();
			if (line == null) {
				throw new InvokerException(
						"*** Encountered empty line when parsing a relationship ***");
			}
			// Exactly four tokens are required, and only token 1, the type, is kept; the Id and
			// Exists text is discarded.
			String[] tokens = line.split(RELATIONHISP_STANZA);
			if (tokens.length != 4) {
				throw new InvokerException(
						"*** Unable to parse relationship header line: "
								+ line + " ***");
			} 
			String type = tokens[1].trim();

			// Parsing source of the relationship
			line = pReader.readLine();
			if (line == null) {
				throw new InvokerException(
						"*** Encountered empty line while parsing relationship ***");
			}
			line = line.trim();
			// Five tokens: text before SourceReference:, text after it, then the source's type,
			// name and id.
			tokens = line.split(RELATIONHISP_SRC_STANZA);
			if (tokens.length != 5) {
				throw new InvokerException(
						"*** Unable to parse relationship source line: " + line
						+ " ***");
			}											   
			String srcType = tokens[2].trim();
			String srcName = tokens[3].trim();
			String srcGuid = tokens[4].trim();

			// Parsing target of the relationship
			line = pReader.readLine();
			if (line == null) {
				throw new InvokerException(
						"*** Encountered empty line while parsing relationship ***");
			}
			line = line.trim();
			tokens = line.split(RELATIONHISP_TGT_STANZA);
			if (tokens.length != 5) {
				throw new InvokerException(
						"*** Unable to parse relationship target line: " + line
						+ " ***");
			}
			String tgtType = tokens[2].trim();
			String tgtName = tokens[3].trim();
			String tgtGuid = tokens[4].trim();

			// The constructor takes each end's Guid before its name.
			return new RelationshipInstance(type, srcType, srcGuid, srcName, tgtType, tgtGuid, tgtName);
		} catch (IOException e) {
			throw new InvokerException("*** Error occurred when reading from BufferedReader ***", e);
		}
	}
}
