/*
 * Reads a rules XML stream into RuleRecord objects. parseRules first has parseAndValidateRules
 * build a DOM, with external entities and XInclude off, and check it against rules.xsd in the
 * consistency folder. It then walks each direct rule child of the rules root, reading id, types,
 * flags, description, compatibility, resource blocks (filters, verifyer conditions, sync
 * properties) and an optional relations element. Condition blocks become a set of lists: each list
 * is an AND group, and RuleUtils.matchResource treats the set as OR. Most lookups use direct-child
 * helpers, so same-named elements deeper in the tree are not picked up by mistake.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Copyright(value =

		"\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor 2013 All Rights Reserved.\n\n"
				+ "US Government Users Restricted Rights - Use, duplication or\n" +
				"disclosure restricted by GSA ADP Schedule Contract with\n" +
				"Sample Vendor.\n\n\n"

		)
public class XMLRuleParser {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String XML_ROOT = "rules";
	private static final String XML_RULE = "rule";
	private static final String XML_RULE_DISABLED = "disabled";
	private static final String XML_RULE_EXPERIMENTAL = "experimental";
	private static final String XML_RULE_ID = "rule_id";
	private static final String XML_RULE_DESCRIPTION = "rule_description";
	private static final String XML_RULE_TYPE = "rule_type";
	/**
	 * This tag names the filter block under a resource, and parseResources also uses it to skip
	 * resource_type elements whose parent is a filter.
	 */
	private static final String XML_FILETR = "filter";
	private static final String XML_VERIFYER = "verifyer";
	private static final String XML_COND_ELEMENT = "cond_element";
	private static final String XML_COND_AND = "and";
	private static final String XML_COND_KEY_ATT = "key";
	private static final String XML_COND_VAL_ATT = "val";

	private static final String XML_RESOURCE = "resource_type";
	private static final String XML_RESOURCE_NAME = "name";
	private static final String XML_RESOURCE_ID_ATT = "id";
	private static final String XML_PROPS_SYNC = "props_sync";

	private static final String XML_RELATIONS = "relations";
	private static final String XML_RELATION_VALUE = "value";
	/**
	 * The same attribute name is read again as XML_COND_OP_ATT for the operator of a single
	 * condition.
	 */
	private static final String XML_RELATION_OPERATOR = "op";
	private static final String XML_RELATION_SRC_ID_ATT = "src_id";
	private static final String XML_RELATION_TYPE_ATT = "type";
	
    /**
     * The compatibility block holds minimum version strings that are copied to the rule without
     * parsing.
     */
    private static final String XML_COMPAT = "compatibility";
	private static final String XML_COMPAT_DS_MIN_VERSION = "min_ds_ver";
	private static final String XML_COMPAT_DDF_PLUGIN_MIN_VERSION = "min_ddf_plugin_ver";	

	private static final String XML_COND_OP_ATT = "op";

	/**
	 * Any of the three caught exception kinds stops the whole load with RuleParserException, so no
	 * rule at all is returned.
	 */
	private static Document parseAndValidateRules(FileInputStream fisr) throws RuleParserException {

		Document doc = null;
		try {

			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			// Namespace awareness gives element nodes the namespace information the schema
			// validator works from.
			dbFactory.setNamespaceAware(true);
			// do not resolve external entities of the rules file
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// XInclude and entity expansion are turned off as well, so the parsed tree holds only
			// what the stream itself contains.
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fisr);

			// Normalizing merges adjacent text nodes; getChildValueByTag reads only the first
			// child node, so without this a value split over several text nodes would be cut
			// short.
			doc.getDocumentElement().normalize();

			// The schema file is located and compiled again on every call.
			File schemaLocation = new File(DDFConstants.DDF_CONSISTENCY_FOLDER + File.separator + "rules.xsd");

			Schema schema = factory.newSchema(schemaLocation);
			Validator validator = schema.newValidator();

			DOMSource source = new DOMSource(doc);
			DOMResult result = new DOMResult();
			validator.validate(source, result);
			// The validator writes its own tree into the DOMResult, and later lookups walk that
			// tree rather than the one first parsed.
			doc = (Document) result.getNode();

		} catch (SAXException e) {
			MYLOGGER.log(Level.SEVERE, "Parsing and validating rules: " + e.getMessage());
			throw new RuleParserException("*** Error occurred when parsing and validating rules ***", e);
		} catch (ParserConfigurationException e) {
			MYLOGGER.log(Level.SEVERE, "Parsing and validating rules: " + e.getMessage());
			throw new RuleParserException("*** Error occurred when parsing and validating rules ***", e);
		} catch (IOException e) {
			MYLOGGER.log(Level.SEVERE, "Parsing and validating rules: " + e.getMessage());
			throw new RuleParserException("*** Error occurred when parsing and validating rules ***", e);
		}

		return doc;
	}

	// parsing xml document
	public static List<RuleRecord> parseRules(FileInputStream fisr) throws RuleParserException {
		// A rule whose parsing throws RuleParserException or IllegalArgumentException (including
		// NumberFormatException) is logged and skipped, and the remaining rules are still read.
		// Other runtime exceptions leave this method.
		List<RuleRecord> rules = new ArrayList<RuleRecord>();

		Document doc = parseAndValidateRules(fisr);

		// The root is looked up as the Document's own element child, so the document element must
		// be named rules.
		Element rulesRootElement = getSingleDirectChildElementByTag(doc, XML_ROOT);

		List<Element> ruleList = getDirectChildElementsByTag(rulesRootElement, XML_RULE);

		Iterator<Element> itr = ruleList.iterator();
		while (itr.hasNext()) {

			try {
				Element eElement = itr.next();

				// A missing or non-numeric rule_id throws NumberFormatException, which the
				// IllegalArgumentException handler below catches, skipping just this rule.
				Integer ruleId = Integer.valueOf(getChildValueByTag(eElement, XML_RULE_ID));
				String rawTypes = getChildValueByTag(eElement, XML_RULE_TYPE);

				// rule_type is a comma list, so "X, Y" gives two records with the same id. A
				// repeated name counts once. A name that is not a RuleType constant throws
				// IllegalArgumentException, which skips the rule.
				String[] types = rawTypes.split(",");
				// HashSet iteration order is not fixed, so for a rule listing several types the
				// order of the resulting records in the list is not fixed either.
				Set<RuleRecord.RuleType> typeSet = new HashSet<RuleRecord.RuleType>();
				for (int i = 0; i < types.length; i++) {
					typeSet.add(Enum.valueOf(RuleRecord.RuleType.class, types[i].trim()));
				}

				// one rule record per listed rule type
				for (RuleRecord.RuleType ruleType : typeSet) {

					// Each type gets its own RuleRecord, and everything below is parsed again from
					// the same element, so the records share the id but not their resource or
					// relationship objects.
					RuleRecord rule = new RuleRecord(ruleType, ruleId);
					String disabled = getChildValueByTag(eElement, XML_RULE_DISABLED);
					if (disabled != null) {
						// Boolean.valueOf gives true only for "true" in any letter case; any other
						// text, including an empty element, gives false.
						rule.setDisabled(Boolean.valueOf(disabled));
					}
					
					String experimental = getChildValueByTag(eElement,
							XML_RULE_EXPERIMENTAL);
					if (experimental != null) {
						rule.setExperimental(Boolean.valueOf(experimental));
					}

					rule.setDescription(getChildValueByTag(eElement, XML_RULE_DESCRIPTION));
					
					parseCompatibility(eElement, rule);
					
					parseResources(eElement, rule);

					// Only a relations element directly under the rule is read here; one inside a
					// filter block belongs to that filter.
					RelationshipRecord relationship = getRuleRelationship(eElement);
					if (relationship != null) {
						rule.setRelationshipRecord(relationship);
					}
					// A record is added only after its type is fully parsed; if the second of two
					// types fails, the first type's record stays in the list.
					rules.add(rule);

				}

			} catch (RuleParserException e) {
				// itr.next() has already run inside the try, so after logging the loop moves on to
				// the next rule instead of repeating this one.
				MYLOGGER.log(Level.SEVERE, "*** Error occurred when parsing a rule ***", e);
			} catch (IllegalArgumentException e) {
				MYLOGGER.log(Level.SEVERE, "*** Error occurred when parsing a rule ***", e);
			}
		}

		return rules;
	}

	private static void parseResources(Element pElement, RuleRecord rule) throws RuleParserException
    {
		// getElementsByTagName matches resource_type at any depth, in document order. One nested
		// in a filter block is skipped here, as parseFilter reads it.
		NodeList nList = pElement.getElementsByTagName(XML_RESOURCE);
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);

			// Only a resource_type whose immediate parent is a filter is skipped; one nested
			// deeper inside a filter is still read here.
			if (nNode.getNodeType() == Node.ELEMENT_NODE
					&& !XML_FILETR.equals(nNode.getParentNode().getNodeName())) {

				Element eElement = (Element) nNode;

				// DOM returns an empty string for a missing attribute, so an absent id also fails
				// with NumberFormatException and skips the rule.
				int id = Integer.valueOf(eElement.getAttribute(XML_RESOURCE_ID_ATT).trim());
				String name = getChildValueByTag(eElement, XML_RESOURCE_NAME);

				FilterRecord filter = parseFilter(eElement);
				Set<List<Condition>> verify = parseProperties(XML_VERIFYER, eElement);
				ResourceRecord record = new ResourceRecord(name, filter, verify, id);
				if (filter != null) {
					// The filter keeps a back-link to the resource record it belongs to.
					filter.setExtResource(record);
				}

				String[] properties = parseSyncProperties(eElement);
				if (properties != null && properties.length > 0) {
					record.setPropertiesToSync(properties);
				}

				// Any id other than 1 goes to slot 2; for example, id 3 fills the second record.
				if (id == 1) {
					rule.setRecord(1, record);
				} else {
					rule.setRecord(2, record);
				}

			}
		}

	}

	private static FilterRecord parseFilter(Element pElement) throws RuleParserException
    {
		Element filterBlockElement = getSingleDirectChildElementByTag(pElement, XML_FILETR);
		if (filterBlockElement == null) {
			return null;
		}

		// The filter's own conditions come from the cond elements of the first filter child of
		// pElement, the same block found just above.
		Set<List<Condition>> propFilter = parseProperties(XML_FILETR, pElement);
		RelationshipRecord relationship = getRuleRelationship(filterBlockElement);

		// A resource_type nested in the filter becomes a ResourceRecord with no verify conditions,
		// whose conditions come from a filter block inside that nested element.
		Element resElement = getSingleDirectChildElementByTag(filterBlockElement, XML_RESOURCE);
		ResourceRecord record = null;
		if (resElement != null) {
			int id = Integer.valueOf(resElement.getAttribute(XML_RESOURCE_ID_ATT).trim());
			String name = getChildValueByTag(resElement, XML_RESOURCE_NAME);
			Set<List<Condition>> resPropFilter = parseProperties(XML_FILETR, resElement);
			record = new ResourceRecord(name, resPropFilter, null, id);
		}
		FilterRecord filter = new FilterRecord(propFilter, relationship, record);
		return filter;
	}

	private static String[] parseSyncProperties(Element pElement)
    {

		String propSync = getChildValueByTag(pElement, XML_PROPS_SYNC);
		// getChildValueByTag already trims, so a props_sync holding only spaces also returns null.
		if (propSync == null || propSync.length() == 0) {
			return null;
		} else {

			List<String> arrList = new ArrayList<String>();
			propSync = propSync.trim();
			// String.split drops trailing empty tokens: "a, b ," gives "a" and "b", while "a,,b"
			// keeps an empty middle entry.
			String[] tokens = propSync.split(",");
			for (String tok : tokens) {
				arrList.add(tok.trim());
			}
			return arrList.toArray(new String[0]);
		}
	}

	private static void parseCompatibility(Element pElement, RuleRecord rule) 
	{

		// getElementsByTagName searches at any depth, so the versions are set only when exactly
		// one compatibility element appears anywhere inside the rule.
		NodeList nList = pElement.getElementsByTagName(XML_COMPAT);
        
		if (nList == null || nList.getLength() != 1)
			return;  //no single compatibility block, nothing to set
		
		Node nNode = nList.item(0);
		Element eElement = (Element) nNode;
		
		String dsMinVer = getChildValueByTag(eElement, XML_COMPAT_DS_MIN_VERSION);
		
		String ddfPluginVer = getChildValueByTag(eElement, XML_COMPAT_DDF_PLUGIN_MIN_VERSION);
		
		if (dsMinVer != null)
			rule.setMinDSVersion(dsMinVer);
		
		if (ddfPluginVer != null)
			rule.setMinDDFPluginVersion(ddfPluginVer);	

	}

	private static RelationshipRecord getRuleRelationship(Element eElement) throws RuleParserException {

		Element relElement = getSingleDirectChildElementByTag(eElement, XML_RELATIONS);
		if (relElement == null) {
			return null;
		}

		String type = relElement.getAttribute(XML_RELATION_TYPE_ATT);
		String value = relElement.getAttribute(XML_RELATION_VALUE);
		try {
			// A missing value attribute reads as an empty string and fails here, turning the
			// NumberFormatException into a RuleParserException.
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new RuleParserException("*** Unable to parse relationship integer value: " + value + " ***", e);
		}

		String op = relElement.getAttribute(XML_RELATION_OPERATOR);

		// getOp returns null for an unknown operator text, which is reported as a parse error
		// rather than defaulted.
		RelationshipRecord.OperatorType opType = RelationshipRecord.OperatorType.getOp(op);
		if (opType == null) {
			throw new RuleParserException("*** Unable to parse relationship operator: " + op + " ***");
		}

		// src_id is not wrapped; a bad value throws NumberFormatException, which parseRules still
		// catches as IllegalArgumentException.
		int src_id = Integer.valueOf(relElement.getAttribute(XML_RELATION_SRC_ID_ATT));
		RelationshipRecord.ResourceTypeKey srcKey, trgKey;

		// src_id 1 makes resource 1 the source and 2 the target; any other number, such as 2 or 0,
		// reverses them.
		if (src_id == 1) {
			srcKey = RelationshipRecord.ResourceTypeKey.ResourceType_1;
			trgKey = RelationshipRecord.ResourceTypeKey.ResourceType_2;

		} else {
			srcKey = RelationshipRecord.ResourceTypeKey.ResourceType_2;
			trgKey = RelationshipRecord.ResourceTypeKey.ResourceType_1;
		}

		RelationshipRecord relRecord = new RelationshipRecord(type, srcKey, trgKey, Integer.parseInt(value), opType);
		return relRecord;
	}

	/**
	 * For a block holding and(A, B) followed by a bare cond C, the result is [[A, B], [C]],
	 * meaning (A and B) or C; a missing block gives an empty set, which matchResource treats as a
	 * match.
	 */
	private static Set<List<Condition>> parseProperties(String sTag, Element pElement) throws RuleParserException {

		Set<List<Condition>> propSet = new LinkedHashSet<List<Condition>>();

		Element filterBlockElement = getSingleDirectChildElementByTag(pElement, sTag);
		if (filterBlockElement == null) {
			return propSet;
		}

		List<Element> andEntriesList = getDirectChildElementsByTag(filterBlockElement, XML_COND_AND);

		Iterator<Element> itr = andEntriesList.iterator();
		while (itr.hasNext()) {
			List<Condition> andProperties = new ArrayList<Condition>();
			Element andElement = itr.next();
			// An and element with no cond elements adds an empty list, and matchResource counts an
			// empty AND group as matching.
			List<Element> filtElList = getDirectChildElementsByTag(andElement, XML_COND_ELEMENT);
			Iterator<Element> itr2 = filtElList.iterator();

			while (itr2.hasNext()) //foreach cond element push to andproperties
			{
				Element flEntElement = itr2.next();
				Condition property = getOneProperty(flEntElement);
				andProperties.add(property);
			}
			propSet.add(andProperties);
		}

		// Each cond element directly under the block becomes a one-item list, so it forms an OR
		// alternative of its own.
		List<Element> flElLis = getDirectChildElementsByTag(filterBlockElement, XML_COND_ELEMENT);
		itr = flElLis.iterator();
		while (itr.hasNext()) { //everytime a new list and adds property
			List<Condition> andProperties = new ArrayList<Condition>();
			Condition property = getOneProperty(itr.next());
			andProperties.add(property);
			propSet.add(andProperties);
		}

		return propSet;
	}

	 
	private static Condition getOneProperty(Element xElement) throws RuleParserException
    {

		String propID = xElement.getAttribute(XML_COND_KEY_ATT);
		String propVal = xElement.getAttribute(XML_COND_VAL_ATT);
		String propOperator = xElement.getAttribute(XML_COND_OP_ATT);
		// The type is looked up in the configured property types by the condition key and may be
		// null when the key is not listed.
		String propType = DDFCache.getConfPropertyTypesProps().getProperty(propID);
		// A missing op attribute reads as an empty string, so the operator stays equal.
		Condition.OPERATOR op = Condition.OPERATOR.equal;
		try {

			if (propOperator != null && !propOperator.isEmpty())
            {
				// valueOf needs the exact constant name, letter case included.
				op = Condition.OPERATOR.valueOf(propOperator);
			}
		} catch (IllegalArgumentException e) {
			throw new RuleParserException("*** Unable to parse operator: " + propOperator + " ***", e);
		}

		ResourceProperty property;
		try {
			property = new ResourceProperty(propID, propVal, propType);
		} catch (ResourceException e) {
			throw new RuleParserException("*** Unable to parse property ID and property value: " + propID + " " + propVal + " ***", e);
		}

		return new Condition(property, op);
	}

	private static String getChildValueByTag(Node parent, String tag) {
		Element el = getSingleDirectChildElementByTag(parent, tag);
		if (el == null) {
			return null;
		}
		// An element with no content has no child node and reads as an empty string. With several
		// children only the first is read.
		Node child = el.getChildNodes().item(0);
		if (child == null) {
			return "";
		}
		String strVal = child.getNodeValue().trim();
		return strVal;
	}

	/**
	 * Returns the first matching element child in document order, or null; parent may be the
	 * Document itself, as for the root lookup.
	 */
	private static Element getSingleDirectChildElementByTag(Node parent, String tag) {
		Element el = null;

		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE && tag.equals(children.item(i).getNodeName())) {
				el = (Element) children.item(i);
				break;
			}
		}

		return el;
	}

	/**
	 * Returns every matching element child in document order, or an empty list when none match.
	 */
	private static List<Element> getDirectChildElementsByTag(Node parent, String tag) {
        
		Element el;

		ArrayList<Element> elementLits = new ArrayList<Element>();
		NodeList children = parent.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE && tag.equals(children.item(i).getNodeName())) {
				el = (Element) children.item(i);
				elementLits.add(el);
			}
		}

		return elementLits;
	}
}
