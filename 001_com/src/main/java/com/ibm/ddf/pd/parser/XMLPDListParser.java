/*
 * Reads an XML problem list into a PDProblemList of categories, each holding problem descriptors
 * that point to a flow file. parseCategories builds a DOM, takes the categories root, and for each
 * direct category child collects its problems through parseProblems and parseProblem. Each
 * accepted problem gets an id from a static counter shared by every call in the class, so ids keep
 * rising across parses instead of restarting at one.
 */
package com.ibm.ddf.pd.parser;

import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.PDProblemCategory;
import com.ibm.ddf.pd.PDProblemDescriptor;
import com.ibm.ddf.pd.PDProblemList;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLPDListParser
{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	// XML Elements
	private static final String	XML_ROOT			= "categories";
	private static final String	XML_CATEGORY		= "category";
	private static final String	XML_CAT_TITLE_ATT	= "title";
	private static final String	XML_PROBLEM			= "problem";
	private static final String	XML_PROBLEM_FILE_ATT		= "file";
	private static final String	XML_PROBLEM_TITLE	= "title";
	private static final String	XML_PROBLEM_DETAILS	= "details";
	private static final String	XML_PROBLEM_DETAILS_TITLE	= "title";
	private static final String	XML_PROBLEM_DETAILS_BODY	= "body";

	/**
	 * Last id number handed out; it is changed only inside the synchronized generatePDFlowId.
	 */
	private static int incrementalCounter = 0;
	
	// parse the XML stream into a normalized DOM document
	private static Document parseAndValidateProblemsList(InputStream isr) throws RuleParserException
	{		
		Document doc = null;
		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			doc = dBuilder.parse(isr);
			// Merges adjacent text nodes before the getTextContent reads further down.
			doc.getDocumentElement().normalize();

			return doc;
		}
		catch (SAXException e)
		{
			// Failures are logged with their message only, then wrapped in RuleParserException
			// with the cause kept.
			MYLOGGER.log(Level.SEVERE,"Parsing and validating rules: "+ e.getMessage());
			throw new RuleParserException ("*** Error occurred when parsing and validating rules ***", e);
		}
		catch (ParserConfigurationException e)
		{
			MYLOGGER.log(Level.SEVERE,"Parsing and validating rules: "+ e.getMessage());
			throw new RuleParserException ("*** Error occurred when parsing and validating rules ***", e);
		}
		catch (IOException e)
		{
			MYLOGGER.log(Level.SEVERE,"Parsing and validating rules: " + e.getMessage());
			throw new RuleParserException ("*** Error occurred when parsing and validating rules ***", e);
		}
	}

	// main method to parse the xml file and return the problem categories
	public static PDProblemList parseCategories(InputStream isr) throws RuleParserException 
	{
		PDProblemList catergoryList = new PDProblemList();

		Document doc = parseAndValidateProblemsList(isr);

		// The document element must be named categories for its category children to be found.
		Element categoriesRootElement = getSingleDirectChildElementByTag(doc, XML_ROOT);

		List<Element> categories = getDirectChildElementsByTag(categoriesRootElement, XML_CATEGORY);		
		Iterator<Element> itr = categories.iterator();
		
		while(itr.hasNext())
		{
			Element eElement = itr.next();
			
			// getAttribute gives "" for a missing title, so such a category keeps an empty title.
			String catTitle = eElement.getAttribute(XML_CAT_TITLE_ATT).trim();

			List<PDProblemDescriptor> problems = parseProblems(eElement);

			// Categories are added in document order, each with its own problem list.
			catergoryList.add(new PDProblemCategory(catTitle, problems));
		}
		
		return catergoryList;
	}

	private static List<PDProblemDescriptor> parseProblems(Element categoryEl) {
		List<PDProblemDescriptor> problemsList = new ArrayList<PDProblemDescriptor>();
		
		List<Element> problemsElList = getDirectChildElementsByTag(categoryEl, XML_PROBLEM);
		Iterator<Element> problem_itr = problemsElList.iterator();
		while(problem_itr.hasNext()) 
		{
			Element probEl = problem_itr.next();
			
			PDProblemDescriptor problemDesc = parseProblem(probEl);
			// Problems without a file attribute come back null and are dropped here.
			if (problemDesc != null) 
			{				
				problemsList.add(problemDesc);
			}
		}
		return problemsList;
	}

	private static PDProblemDescriptor parseProblem(Element probEl) 
	{
		String flowFileName = probEl.getAttribute(XML_PROBLEM_FILE_ATT).trim();
		// Returns before an id is drawn, so skipped problems use up no counter value.
		if (flowFileName == null || flowFileName.equals("")) return null;
		
		String stringTitle = null;
		String stringDetailsTitle = null;
		String stringDetails = null;
		
		Element title = getSingleDirectChildElementByTag(probEl, XML_PROBLEM_TITLE);
		
		if (title!=null) {
			// getTextContent joins the text of all descendants, so markup inside the title is
			// flattened into plain text.
			stringTitle = title.getTextContent();
			if (stringTitle!=null) {
				stringTitle = stringTitle.trim();
			}
		}
		
		Element details = getSingleDirectChildElementByTag(probEl, XML_PROBLEM_DETAILS);
		
		if (details!=null) {
			Element detailsTitle = getSingleDirectChildElementByTag(details, XML_PROBLEM_DETAILS_TITLE);
			if (detailsTitle!=null) 
			{
				stringDetailsTitle = detailsTitle.getTextContent();

				if (stringDetailsTitle!=null)
				{
					stringDetailsTitle = stringDetailsTitle.trim();
				}
			}
			
			Element detailsBody = getSingleDirectChildElementByTag(details, XML_PROBLEM_DETAILS_BODY);
			if (detailsBody!=null) 
			{
				stringDetails = detailsBody.getTextContent();

				if (stringDetails!=null)
				{
					stringDetails = stringDetails.trim();
				}
			}
		}
		
		// For example the first accepted problem since class load gets "PD-flow-1" and the next
		// "PD-flow-2", even across separate parseCategories calls.
		String pdFlowId = generatePDFlowId();
		PDProblemDescriptor problemDescriptor = new PDProblemDescriptor (pdFlowId, flowFileName, stringTitle, stringDetailsTitle, stringDetails);
		
		return problemDescriptor;
	}

	/**
	 * Synchronized on the class, so concurrent parses never receive the same id.
	 */
	private static synchronized String generatePDFlowId() 
	{	
		return "PD-flow-" + (++incrementalCounter);
	}

	/**
	 * Returns the first direct child element with this exact node name, or null when none matches.
	 */
	private static Element getSingleDirectChildElementByTag(Node parent, String tag) 
	{
		Element el = null;

		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if ( children.item(i).getNodeType() == Node.ELEMENT_NODE && tag.equals(children.item(i).getNodeName()) )
			{
				el = (Element)children.item(i);
				break;
			}
		}
		
		return el;
	}

	/**
	 * Collects all direct child elements with this exact node name, in document order; empty when
	 * none match.
	 */
	private static List<Element> getDirectChildElementsByTag(Node parent, String tag)
	{
		ArrayList<Element> elementLits = new ArrayList<Element>();

		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if ( children.item(i).getNodeType() == Node.ELEMENT_NODE && tag.equals(children.item(i).getNodeName()) )
			{
				elementLits.add((Element)children.item(i));
			}
		}
		
		return elementLits;
	}
}
