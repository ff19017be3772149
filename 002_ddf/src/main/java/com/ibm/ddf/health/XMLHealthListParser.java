package com.ibm.ddf.health;

import com.ibm.ddf.consistency.rule.RuleParserException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the health test list (resources/health/test-list.xml):
 * <pre>
 * &lt;health_tests&gt;
 *   &lt;test id="..." name="..." file="scan-flow.xml"&gt;
 *     &lt;details&gt;...&lt;/details&gt; &lt;help&gt;...&lt;/help&gt;
 *   &lt;/test&gt;
 * &lt;/health_tests&gt;
 * </pre>
 * file names the test's flow in resources/health/flows. A test without id or file is left out; a
 * missing name is the id.
 */
public class XMLHealthListParser {

	private static final String XML_ROOT = "health_tests";
	private static final String XML_TEST = "test";
	private static final String XML_ID_ATT = "id";
	private static final String XML_NAME_ATT = "name";
	private static final String XML_FILE_ATT = "file";
	private static final String XML_DETAILS = "details";
	private static final String XML_HELP = "help";

	public static DDFHealthTestList parseHealthTests(InputStream isr) throws RuleParserException {
		DDFHealthTestList list = new DDFHealthTestList();
		Element root = parse(isr, XML_ROOT);
		for (Element test : children(root, XML_TEST)) {
			String id = test.getAttribute(XML_ID_ATT).trim();
			String file = test.getAttribute(XML_FILE_ATT).trim();
			if (id.isEmpty() || file.isEmpty()) {
				continue;
			}
			String name = test.getAttribute(XML_NAME_ATT).trim();
			list.add(new DDFHealthTest(id, name.isEmpty() ? id : name, file,
					childText(test, XML_DETAILS), childText(test, XML_HELP)));
		}
		return list;
	}

	/** Parses the stream and returns its root element, which must be named rootTag. */
	static Element parse(InputStream isr, String rootTag) throws RuleParserException {
		Document doc;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = dbFactory.newDocumentBuilder().parse(isr);
		} catch (Exception e) {
			throw new RuleParserException("*** Error occurred when parsing " + rootTag + " ***", e);
		}
		Element root = doc.getDocumentElement();
		if (!rootTag.equals(root.getNodeName())) {
			throw new RuleParserException("*** expected root element " + rootTag + ", found " + root.getNodeName() + " ***");
		}
		root.normalize();
		return root;
	}

	/** Direct child elements named tag, in document order. */
	static List<Element> children(Node parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && tag.equals(nodes.item(i).getNodeName())) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/** Trimmed text of the first direct child named tag, or null when there is none. */
	static String childText(Node parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}
}
