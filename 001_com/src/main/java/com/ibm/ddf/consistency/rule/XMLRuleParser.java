/*
 * Reads the rules XML file into RuleRecord objects. parseRules first parses and validates the
 * whole document against rules.xsd. It then walks each rule element under the root and creates one
 * RuleRecord per distinct type listed in its comma-separated rule_type. Each record is filled from
 * the child elements through parseCompatibility, parseResources and getRuleRelationship. Filters
 * and verifiers become sets of property lists, each list being one AND group. A failure while
 * parsing or validating the document aborts the whole call, whereas a failure inside a single rule
 * is logged and the loop continues with the next rule.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceProperty;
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

public class XMLRuleParser {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Element and attribute names expected in the rules file; lookups compare them with DOM node
	 * names exactly.
	 */
	private static final String XML_ROOT = "rules";
	private static final String XML_RULE = "rule";
	private static final String XML_RULE_DISABLED= "disabled";
	private static final String XML_RULE_EXPERIMENTAL = "experimental";
	private static final String XML_RULE_ID = "rule_id";
	private static final String XML_RULE_DESCRIPTION = "rule_description";
	private static final String XML_RULE_TYPE = "rule_type";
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
	private static final String XML_RELATION_OPERATOR = "op";
	private static final String XML_RELATION_SRC_ID_ATT = "src_id";
	private static final String XML_RELATION_TYPE_ATT = "type";
	private static final String XML_COMPAT = "compatibility";

	private static final String XML_COMPAT_DS_MIN_VERSION = "min_ds_ver";
	private static final String XML_COMPAT_DDF_PLUGIN_MIN_VERSION = "min_ddf_plugin_ver";

	/**
	 * Parses the rule file and validates it against the rules schema
	 * 
	 * @param fisr
	 *            : Stream of the rule file.
	 * @return the validated document
	 * @throws RuleParserException
	 *             : Exception during the parsing procedure
	 */
	private static Document parseAndValidateRules(FileInputStream fisr) throws RuleParserException {
		Document doc = null;
		try {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for the schema validation that follows.
			dbFactory.setNamespaceAware(true);
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fisr);
			// Merges adjacent text nodes, so an element's text sits in one node, which
			// getChildValueByTag depends on because it reads only the first child.
			doc.getDocumentElement().normalize();
			// validate the xml doc with the xsd schema -> -3- stages: get the
			// file + extract the schema +
			// validate the xml doc with the schema
			File schemaLocation = new File(DDFConstants.DDF_CONSISTENCY_FOLDER + java.io.File.separator
					+ "rules.xsd");
			// The schema is read from rules.xsd inside the consistency folder; if the file is
			// missing or invalid, an exception is thrown and wrapped below.
			Schema schema = factory.newSchema(schemaLocation);
			Validator validator = schema.newValidator();
			DOMSource source = new DOMSource(doc);
			DOMResult result = new DOMResult();
			validator.validate(source, result);
			// From here on the parser works on the node produced by the validator, not on the one
			// parsed above.
			doc = (Document) result.getNode();

		} catch (SAXException e) {
			// Each of the three failure kinds is logged and wrapped in the same
			// RuleParserException, so callers see a single exception type.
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

	public static List<RuleRecord> parseRules(FileInputStream fisr) throws RuleParserException {
		List<RuleRecord> rules = new ArrayList<RuleRecord>();
		Document doc = parseAndValidateRules(fisr);
		Element rulesRootElement = getSingleDirectChildElementByTag(doc, XML_ROOT);
		List<Element> ruleList = getDirectChildElementsByTag(rulesRootElement, XML_RULE);
		for (Iterator<Element> itr = ruleList.iterator(); itr.hasNext();) {
			try {
				Element eElement = itr.next();
				// A missing or non-numeric rule_id throws NumberFormatException, which is an
				// IllegalArgumentException, so the rule is dropped by the catch below.
				Integer ruleId = Integer.valueOf(getChildValueByTag(eElement, XML_RULE_ID));
				String rawTypes = getChildValueByTag(eElement, XML_RULE_TYPE);
				String[] types = rawTypes.split(",");
				// A set removes repeated types such as "ME_ME, ME_ME". HashSet order is not fixed,
				// so records for different types of one rule may come out in any order.
				Set<RuleRecord.RuleType> typeSet = new HashSet<>();
				for (int i = 0; i < types.length; i++) {
					// Names are trimmed and must match a RuleType constant exactly; an unknown
					// name throws IllegalArgumentException.
					typeSet.add(Enum.valueOf(RuleRecord.RuleType.class, types[i].trim()));
				}
				for (RuleRecord.RuleType ruleType : typeSet) {
					final RuleRecord rule = new RuleRecord(ruleType, ruleId);
					final String disabled = getChildValueByTag(eElement, XML_RULE_DISABLED);
					if(disabled != null) {
						// Boolean.valueOf gives true only for "true" in any letter case; any other
						// text, including an empty element, gives false.
						rule.setDisabled(Boolean.valueOf(disabled));
					}
					final String experimental = getChildValueByTag(eElement, XML_RULE_EXPERIMENTAL);
					if(experimental != null) {
						rule.setExperimental(Boolean.valueOf(experimental));
					}
					rule.setDescription(getChildValueByTag(eElement, XML_RULE_DESCRIPTION));

					parseCompatibility(eElement, rule);
					parseResources(eElement, rule);
					RelationshipRecord relationship = getRuleRelationship(eElement);
					// the relationship is optional
					if (relationship != null) {
						rule.setRelationshipRecord(relationship);
					}

					rules.add(rule);
				}
			} catch (RuleParserException e) {
				MYLOGGER.log(Level.SEVERE, "*** Error occurred when parsing a rule ***", e);
			} catch (IllegalArgumentException e) {
				MYLOGGER.log(Level.SEVERE, "*** Error occurred when parsing a rule ***", e);
			}
		}
		return rules;
	}

	private static void parseResources(Element firstElement, RuleRecord rule) throws RuleParserException {
		// getElementsByTagName matches every descendant, not just direct children.
		NodeList nList = firstElement.getElementsByTagName(XML_RESOURCE);
		for (int temp = 0; temp < nList.getLength(); temp++) {

			Node nNode = nList.item(temp);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) nNode;
				// A missing or empty id attribute throws NumberFormatException, which propagates
				// and drops the rule in parseRules.
				int id = Integer.valueOf(eElement.getAttribute(XML_RESOURCE_ID_ATT).trim());

				String name = getChildValueByTag(eElement, XML_RESOURCE_NAME);

				Set<List<ResourceProperty>> filter = parseProperties(XML_FILETR, eElement);
				Set<List<ResourceProperty>> verify = parseProperties(XML_VERIFYER, eElement);

				ResourceRecord record = new ResourceRecord(name, filter, verify);

				final String[] properties = parseSyncProperties(eElement);
				if ((properties != null) && (properties.length > 0))
					record.setPropertiesToSync(properties);
				// Only id 1 goes to slot 1 and any other id goes to slot 2; a later resource with
				// the same slot replaces the earlier one.
				if (id == 1) {
					rule.setRecord(1, record);
				} else {
					rule.setRecord(2, record);
				}
			}
		}
	}

	private static String[] parseSyncProperties(Element eElement) {
		// An absent or empty element gives null. Otherwise "a, b ,c" becomes ["a", "b", "c"].
		String propSync = getChildValueByTag(eElement, XML_PROPS_SYNC);
		if ((propSync == null) || (propSync.length() == 0)) {
			return null;
		}
		List<String> arrList = new ArrayList<>();
		propSync = propSync.trim();
		String[] tokens = propSync.split(",");
		for (String tok : tokens) {
			arrList.add(tok.trim());
		}
		return arrList.toArray(new String[0]);
	}

	private static void parseCompatibility(Element firstElement, RuleRecord rule) {
		NodeList nList = firstElement.getElementsByTagName(XML_COMPAT);
		// Version limits are read only when exactly one compatibility element exists; none or
		// several leave both unset.
		if ((nList == null) || (nList.getLength() != 1)) {
			return;
		}
		Node nNode = nList.item(0);
		Element eElement = (Element) nNode;
		final String dsMinVer = getChildValueByTag(eElement, XML_COMPAT_DS_MIN_VERSION);
		final String ddfPluginVer = getChildValueByTag(eElement, XML_COMPAT_DDF_PLUGIN_MIN_VERSION);
		if (dsMinVer != null) {
			rule.setMinDSVersion(dsMinVer);
		}

		if (ddfPluginVer != null) {
			rule.setMinDDFPluginVersion(ddfPluginVer);
		}

	}

	private static RelationshipRecord getRuleRelationship(Element eElement) throws RuleParserException {
		Element relElement = getSingleDirectChildElementByTag(eElement, XML_RELATIONS);
		if (relElement == null)
			return null;
		String type = relElement.getAttribute(XML_RELATION_TYPE_ATT);
		String value = relElement.getAttribute(XML_RELATION_VALUE);
		try {
			// Parsed here only so a bad value raises a RuleParserException with a clear message;
			// the number itself is parsed again when the record is built.
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new RuleParserException("*** Unable to parse relationship integer value: " + value + " ***", e);
		}

		String op = relElement.getAttribute(XML_RELATION_OPERATOR);
		// An operator string that getOp does not recognize gives null, and the rule is rejected.
		RelationshipRecord.OperatorType opType = RelationshipRecord.OperatorType.getOp(op);
		if (opType == null) {
			throw new RuleParserException("*** Unable to parse relationship operator: " + op + " ***");
		}

		String elementType_id_str = relElement.getAttribute(XML_RELATION_SRC_ID_ATT);
		// A missing or non-numeric src_id throws NumberFormatException, which escapes as
		// IllegalArgumentException and drops the rule in parseRules.
		int src_id = Integer.valueOf(elementType_id_str).intValue();
		RelationshipRecord.ResourceTypeKey srcKey;
		RelationshipRecord.ResourceTypeKey trgKey;
		// src_id 1 makes resource 1 the source and resource 2 the target; any other number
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

	private static Set<List<ResourceProperty>> parseProperties(String sTag, Element firstElement)
			throws RuleParserException {
		// Each inner list is one AND group and the set is their OR, as RuleUtils.matchResource
		// evaluates it. For example, an and with a=1 and b=2 beside a lone c=3 gives {[a=1, b=2],
		// [c=3]}. A LinkedHashSet keeps document order.
		Set<List<ResourceProperty>> propSet = new LinkedHashSet<>();

		Element filterBlockElement = getSingleDirectChildElementByTag(firstElement, sTag);
		if (filterBlockElement == null)
			return propSet;
		List<Element> andEntriesList = getDirectChildElementsByTag(filterBlockElement, XML_COND_AND);
		for (Iterator<Element> itr = andEntriesList.iterator(); itr.hasNext();) {
			List<ResourceProperty> andProperties = new ArrayList<>();
			Element andElement = itr.next();
			List<Element> filtElList = getDirectChildElementsByTag(andElement, XML_COND_ELEMENT);
			for (Iterator<Element> itr2 = filtElList.iterator(); itr2.hasNext();) {
				Element flEntElement = itr2.next();
				ResourceProperty property = getOneProperty(flEntElement);

				andProperties.add(property);
			}

			propSet.add(andProperties);
		}

		// A cond_element directly inside the block, outside any and, forms a one-property group of
		// its own, added after all and groups.
		List<Element> flElLis = getDirectChildElementsByTag(filterBlockElement, XML_COND_ELEMENT);
		for (Iterator<Element> itr = flElLis.iterator(); itr.hasNext();) {
			List<ResourceProperty> andProperties = new ArrayList<>();
			ResourceProperty property = getOneProperty(itr.next());
			andProperties.add(property);
			propSet.add(andProperties);
		}

		return propSet;
	}

	private static ResourceProperty getOneProperty(Element xElement) throws RuleParserException {
		String propID = xElement.getAttribute(XML_COND_KEY_ATT);
		String propVal = xElement.getAttribute(XML_COND_VAL_ATT);
		// The property type comes from configuration keyed by the property name; a key not listed
		// there yields null.
		String propType = DDFCache.getConfPropertyTypesProps().getProperty(propID);
		try {
			ResourceProperty property = new ResourceProperty(propID, propVal, propType);
			return property;
		} catch (ResourceException e) {
			throw new RuleParserException(
					"*** Unable to parse property ID and property value: " + propID + " " + propVal + " ***", e);
		}
	}

	private static String getChildValueByTag(Node parent, String tag) {
		// Returns null when the element is absent, which callers treat differently from the empty
		// string returned for an element with no children.
		Element el = getSingleDirectChildElementByTag(parent, tag);
		if (el == null)
			return null;
		// Reads only the first child node and assumes it is text. An element with no children
		// yields an empty string.
		Node first = el.getChildNodes().item(0);
		if (first == null)
			return "";
		String strVal = first.getNodeValue().trim();
		return strVal;
	}

	private static Element getSingleDirectChildElementByTag(Node parent, String tag) {
		// Only the first matching direct child is returned; later elements with the same tag are
		// ignored. Returns null when none matches.
		Element el = null;
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if ((children.item(i).getNodeType() == Node.ELEMENT_NODE) && (tag.equals(children.item(i).getNodeName()))) {
				el = (Element) children.item(i);
				break;
			}
		}
		return el;
	}

	private static List<Element> getDirectChildElementsByTag(Node parent, String tag) {
		// Collects every matching direct child in document order and returns an empty list, never
		// null, when none matches.
		ArrayList<Element> elementLits = new ArrayList<>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if ((children.item(i).getNodeType() == Node.ELEMENT_NODE) && (tag.equals(children.item(i).getNodeName()))) {
				elementLits.add((Element) children.item(i));
			}
		}
		return elementLits;
	}

}
