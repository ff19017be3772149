package com.ibm.ddf.pd.parser;

import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.PDProblemCategory;
import com.ibm.ddf.pd.PDProblemDescriptor;
import com.ibm.ddf.pd.PDProblemList;
import com.ibm.ddf.console.utils.Copyright;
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

/**
 * Static utility methods for parsing problem descriptor lists.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class XMLPDListParser {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
				
	private final static String XML_ROOT = "categories";	
    private final static String XML_CATEGORY = "category";
    private final static String XML_CAT_ID_ATT = "id";
    private final static String XML_CAT_TITLE_ATT = "title";
    private final static String XML_PROBLEM = "problem";
    private final static String XML_PROBLEM_FILE_ATT = "file";
    private final static String XML_PROBLEM_ID_ATT = "id";
	private final static String XML_PROBLEM_TITLE = "title";
	private final static String XML_PROBLEM_DETAILS = "details";	
	private final static String XML_PROBLEM_DETAILS_TITLE = "title";
	private final static String XML_PROBLEM_DETAILS_BODY = "body";
	
	/**
	 * Parses given problem list input stream into a DOM document. 
	 *  
	 * @param isr - file content input stream. 
	 * @return Document - parsed and normalized document.
	 * @throws RuleParserException - if something wrong occurs during parsing. 
	 */
    private static Document parseAndValidateProblemsList( InputStream isr) throws RuleParserException {
		
    	Document doc = null;
		
		try {
		
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// With namespace awareness on, getNodeName returns the qualified name, so a prefixed
			// element such as x:category does not match the plain tag names used below.
			dbFactory.setNamespaceAware(true); 
			// Keep external entities and DTDs from being loaded
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature is specific to Apache Xerces. If the parser does not support it,
			// setFeature throws ParserConfigurationException, which is reported below as a
			// RuleParserException.
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			doc = dBuilder.parse(isr);

			// Merges adjacent text nodes under the root and drops empty ones, so each element's
			// text sits in as few nodes as possible.
			doc.getDocumentElement().normalize();
					
		} catch  (SAXException e) {
		
			// All three failure kinds are logged and wrapped in the same way. Callers see only
			// RuleParserException, with the original exception kept as the cause.
			MYLOGGER.log(Level.SEVERE, "Parsing and validating rules: " + e.getMessage());
            
            throw new RuleParserException("*** Error occurred when parsing and validating rules ***", e);
	        
		} catch (ParserConfigurationException e) {
			
			MYLOGGER.log(Level.SEVERE, "Parsing and validating rules: " + e.getMessage());
            
            throw new RuleParserException("*** Error occurred when parsing and validating rules ***", e);
		
		} catch (IOException e) {
			
			MYLOGGER.log(Level.SEVERE, "Parsing and validating rules: " + e.getMessage());
            
            throw new RuleParserException("*** Error occurred when parsing and validating rules ***", e);
		}
		
		// The document is returned only after a successful parse. Every failure path throws
		// instead.
		return doc;
    }

	/**
	 * Parse given problem list input stream for problems descriptors. To parse 
	 * input problem list a DOM parser is used. 
	 *  
	 * @param isr - file content input stream. 
	 * @return PDProblemList - problems list.
	 * @throws RuleParserException - if something wrong occurs during parsing. 
	 */
	public static PDProblemList parseCategories( InputStream isr ) throws RuleParserException {
    	
    	PDProblemList catergoryList = new PDProblemList();
    	
    	Document doc = parseAndValidateProblemsList(isr);
    	
		// The document element must be named categories. Otherwise this is null, and the next call
		// fails with a NullPointerException.
		Element categoriesRootElement = getSingleDirectChildElementByTag(doc,XML_ROOT);
		
        // Only direct children are read, in document order. Category elements nested deeper are
        // not seen.
        List<Element> categories = getDirectChildElementsByTag(categoriesRootElement,XML_CATEGORY);
        
        Iterator<Element> itr = categories.iterator();
        
        while (itr.hasNext()) {
        	
        	Element eElement = itr.next();
        	
        	
			// DOM returns an empty string for a missing attribute, so catId is never null. A
			// category with an empty id is still added; only problems are skipped for empty ids.
			String catId = eElement.getAttribute(XML_CAT_ID_ATT).trim(); 
			String catTitle = eElement.getAttribute(XML_CAT_TITLE_ATT).trim();
			List<PDProblemDescriptor> problems = parseProblems(eElement,catId);
        	
			catergoryList.add(new PDProblemCategory(catId, catTitle, problems));		
        			       
        	
		}	
    	 
    	return catergoryList;
    }

	/**
	 * Collects the problem descriptors of a given problem category. 
	 *  
	 * @param categoryEl - XML element with category definition. 
	 * @param catId - id of the category.
	 * @return list of problem descriptors.
	 */
    private static List<PDProblemDescriptor> parseProblems( Element categoryEl, String catId ) {
		
    	List<PDProblemDescriptor> problemsList = new ArrayList<PDProblemDescriptor>();

    	List<Element> problemsElList = getDirectChildElementsByTag(categoryEl,XML_PROBLEM);
        
        Iterator<Element> problem_itr = problemsElList.iterator();
        while (problem_itr.hasNext()) {

        	Element probEl = problem_itr.next();	
        	PDProblemDescriptor problemDesc = parseProblem(probEl, catId);
        	// Problems whose file or id is empty come back as null and are left out. A category
        	// can therefore end up with an empty list.
        	if (problemDesc!=null) {
        		problemsList.add(problemDesc);
        	}
		}	

    	return problemsList;
	}

    /**
     * Parses a particular problem element description 
     * @param probEl - descriptive problem element
     * @param catId - id of the category
     * @return parsed problem descriptor, or null if the file or id attribute is empty
     */
	private static PDProblemDescriptor parseProblem( Element probEl , String catId ) {

        String flowFileName = probEl.getAttribute(XML_PROBLEM_FILE_ATT).trim();
        String flowId = probEl.getAttribute(XML_PROBLEM_ID_ATT).trim();

        // The check runs after trimming, so an attribute holding only whitespace counts as empty.
        if ( flowFileName.isEmpty() || flowId.isEmpty() ) {
        	return null;
        }
        
        String stringTitle = null;
        String stringDetailsTitle = null;
        String stringDetails = null;
	
        // Only the first title child is used. When it is absent, the title stays null.
        Element title = getSingleDirectChildElementByTag(probEl,XML_PROBLEM_TITLE);
        if (title!=null) {
        	stringTitle = title.getTextContent();
        	if (stringTitle!=null) {
        		stringTitle = stringTitle.trim();
        	}
        }

        Element details = getSingleDirectChildElementByTag(probEl,XML_PROBLEM_DETAILS);
        if (details!=null) {
	        
        	Element detailsTitle = getSingleDirectChildElementByTag(details,XML_PROBLEM_DETAILS_TITLE);
        	if (detailsTitle!=null) {
        		stringDetailsTitle = detailsTitle.getTextContent();
        		if (stringDetailsTitle!=null) {
        			stringDetailsTitle = stringDetailsTitle.trim();
        		}
        	}

        	Element detailsBody = getSingleDirectChildElementByTag(details,XML_PROBLEM_DETAILS_BODY);
        	if (detailsBody!=null) {
        		stringDetails = detailsBody.getTextContent();
        		if (stringDetails!=null) {
        			stringDetails = stringDetails.trim();
        		}
        	}
        }
        
        // The descriptor id is qualified by its category. For example, category "net" and problem
        // "p1" give "net.p1", and an empty category id gives ".p1".
        PDProblemDescriptor problemDescriptor = new PDProblemDescriptor(catId + "." + flowId, flowFileName, stringTitle, stringDetailsTitle, stringDetails);
        
        return problemDescriptor;
    }
    
	/**
	 * Looks for first direct child node with given in tag parameter node name among direct children of given parent node.
	 * @param parent - parent node whose children are iterated.
	 * @param tag - node name to look for.
	 * @return - direct child element if exists or null.
	 */
	static private Element getSingleDirectChildElementByTag( Node parent, String tag ) {
		
		Element el = null;
		NodeList children = parent.getChildNodes();
        for (int i=0; i<children.getLength(); i++) {
        	
            // Names must match exactly, and the first match wins. Later elements with the same
            // name are ignored.
            if ( children.item(i).getNodeType() == Node.ELEMENT_NODE && tag.equals(children.item(i).getNodeName())) {
            	el = ((Element) children.item(i)); 
            	break;
            }

        }
		
		return el;
	}
	
	
	/**
	 * Looks for a direct child elements with a given tag names among direct children of given parent node.
	 * @param parent - parent node whose children are iterated.
	 * @param tag - node name to look for.
	 * @return - list of matching direct child elements, empty if none exist.
	 */
	static private List<Element> getDirectChildElementsByTag( Node parent, String tag ) {
		
		ArrayList<Element> elementLits = new ArrayList<Element>(); 
	
		NodeList children = parent.getChildNodes();
        for (int i=0; i<children.getLength(); i++) {
            // Unlike the single lookup, this keeps every match in document order.
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE && tag.equals(children.item(i).getNodeName())) {
            	elementLits.add((Element) children.item(i));
            }
        }
		
		return elementLits;
	}
}
