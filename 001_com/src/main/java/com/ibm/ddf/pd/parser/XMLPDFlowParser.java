/*
 * Turns an XML flow definition into StateRecord objects keyed by state id, plus the id of the
 * starting state and an optional set of compatible versions. parseStates builds a DOM and reads
 * the root and its initial_state. It then walks each direct state child and fills in the class
 * name, conditional and plain arguments, simulation settings, transitions and step settings
 * through the private helpers. The lookup helpers see only direct children matched by exact node
 * name; parseCompatibility is the only place that searches all descendants. initialStatus is
 * public too, so the same class-name-to-status rule can be reused outside parsing.
 */
package com.ibm.ddf.pd.parser;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.pd.Condition;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecord.RetParseData;
import com.ibm.ddf.pd.StateRecord.STATUS;
import com.ibm.ddf.pd.StateRecord.Transition;
import com.ibm.ddf.pd.StateRecord.Transition.OPERATOR;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

public class XMLPDFlowParser
{
	/**
	 * Shared general logger; parse failures are logged at SEVERE before being rethrown or skipped.
	 */
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	// XML Tags
	private static final String	XML_FLOW_ROOT								= "flow_tree";
	private static final String	XML_FLOW_INIT_STATE						= "initial_state";
	private static final String	XML_FLOW_INIT_STATE_ID_ATT				= "id";
	private static final String	XML_STATE								= "state";
	private static final String	XML_STATE_TITLE							= "title";
	private static final String	XML_STATE_ID_ATT						= "id";
	private static final String	XML_STATE_IS_DISPLAY					= "display";
	private static final String	XML_STATE_EXECUTE						= "execute";
	private static final String	XML_STATE_CLASS_NAME					= "class_name";
	private static final String	XML_STATE_SIMULATOR						= "simulate";
	private static final String	XML_STATE_SIMULATOR_USE_ATT				= "use";
	private static final String	XML_STATE_SIMULATOR_SLEEP_ATT			= "sleep";
	private static final String	XML_STATE_SIMULATOR_OUTPUT				= "output";
	private static final String	XML_STATE_SIMULATOR_DETAILS				= "details";
	private static final String	XML_STATE_SIMULATOR_EXEC_RET			= "exec_ret";
	/**
	 * Value given to exec_ret when the simulate text does not set one, so a simulated state always
	 * carries that property.
	 */
	private static final String	XML_STATE_SIMULATOR_EXEC_RET_DEFAUL_VALUE		= "0";
	/**
	 * Class names compared in initialStatus; the match is exact and case-sensitive.
	 */
	private static final String	XML_STATE_CLASS_NAME_USER_INPUT			= "GetUserInput";
	private static final String	XML_STATE_CLASS_NAME_YES_NO_CANCEL		= "YesNoCancelDialog";
	private static final String	XML_STATE_CLASS_NAME_INSTRUCTION		= "UserInstruction";

	private static final String	XML_METHOD_ARG							= "arg";
	private static final String	XML_METHOD_ARG_KEY_ATT					= "key";
	private static final String	XML_METHOD_ARG_TYPE_ATT					= "type";
	private static final String	XML_METHOD_ARG_VAL_ATT					= "val";
	private static final String	XML_METHOD_ARG_DEF_VAL_ATT				= "def_val";
	private static final String	XML_METHOD_ARG_LABEL_ATT				= "label";
	private static final String	XML_METHOD_ARG_SEL_LIST_ATT				= "sel_list";

	private static final String	XML_METHOD_IF							= "if";
	private static final String	XML_METHOD_IF_KEY_ATT					= "key";
	private static final String	XML_METHOD_IF_VAL_ATT					= "val";

	private static final String	XML_TRANSITION							= "transitions";
	private static final String	XML_TRANSITION_COND						= "jmp";
	private static final String	XML_TRANSITION_COND_KEY_ATT				= "key";
	private static final String	XML_TRANSITION_COND_VAL_ATT				= "val";
	private static final String	XML_TRANSITION_COND_TYPE_ATT			= "type";
	private static final String	XML_TRANSITION_COND_TARGET_ATT			= "target";
	private static final String	XML_TRANSITION_COND_OP_ATT				= "op";

	private static final String	XML_ARG_STEP_SETTINGS					= "step_settings";
	/**
	 * Each setting element under step_settings is read with the same key/op/type/val attributes as
	 * a jmp element, plus output, details and status.
	 */
	private static final String XML_ATTR_STEP_SETTING					= "setting";
	private static final String	XML_ARG_STEP_OUPUT						= "output";			
	private static final String	XML_ARG_STEP_DETAILS					= "details";		
	private static final String	XML_ARG_STEP_STATUS						= "status";			
	
	private static final String	XML_COMPAT									= "compatibility";
	private static final String	XML_COMPAT_VERSIONS						= "ds_versions";
	
	// parse the XML stream into a normalized DOM document
	private static Document parseAndValidateFlow(InputStream fisr) throws Exception 
	{		
		Document doc = null;
		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// With namespace awareness on, getNodeName returns the qualified name, so a prefixed
			// tag such as x:state would not match the plain names the lookup helpers compare
			// against.
			dbFactory.setNamespaceAware(true);
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			doc = dBuilder.parse(fisr);
			// Normalizing merges adjacent text nodes, so getChildValueByTag, which reads only the
			// first child node, sees a whole text value rather than a fragment.
			doc.getDocumentElement().normalize();

			return doc;
		}
		catch (SAXException e)
		{
			// Each checked parser failure is logged with its stack trace and rethrown as a plain
			// Exception that keeps the cause; runtime exceptions pass through unwrapped.
			MYLOGGER.log(Level.SEVERE,"Parsing and validating PD-flow: ", e);
			throw new Exception ("*** Parsing and validating PD-flow ***", e);
		}
		catch (ParserConfigurationException e)
		{
			MYLOGGER.log(Level.SEVERE,"Parsing and validating PD-flow: ", e);
			throw new Exception ("*** Parsing and validating PD-flow ***", e);
		}
		catch (IOException e)
		{
			MYLOGGER.log(Level.SEVERE,"Parsing and validating PD-flow: ", e);
			throw new Exception ("*** Parsing and validating PD-flow ***", e);
		}
	}

	/**
	 * Reads the comma-separated ds_versions text of a compatibility element and stores the
	 * resulting VRMF set on parseData; nothing is set when the element or its text is absent.
	 */
	private static void parseCompatibility(Element firstElement, RetParseData parseData) throws Exception 
	{		
		NodeList nList = firstElement.getElementsByTagName(XML_COMPAT);

		// Exactly one compatibility element must exist anywhere below the root; zero or several
		// leave the versions unset.
		if (nList!=null && nList.getLength()==1)
		{
			Node nNode = nList.item(0);
			Element eElement = (Element) nNode;

			String versions = getChildValueByTag(eElement, XML_COMPAT_VERSIONS);
			if (versions!=null && !versions.isEmpty())
			{
				String [] selTokens = versions.split(",");
				for (int i=0; i<selTokens.length; i++)
				{
					selTokens[i] = selTokens[i].trim();
				}
				
				Set<VRMF> vrmfVersions = new HashSet<>();
				for (int i=0; i<selTokens.length; i++)
				{
					vrmfVersions.add(new VRMF(selTokens[i]));
				}
				
				parseData.setVersions(vrmfVersions);
			}
		}
	}

	// main method to parse the xml flow and return its states and initial state id
	public static RetParseData parseStates(InputStream fisr) throws Exception 
	{
		RetParseData retData = null;
		Map<String, StateRecord> states = new HashMap<String, StateRecord>();
		String initStateId = null;

		Document doc = parseAndValidateFlow(fisr);
			
		// The root must be the document element named flow_tree, and initial_state must be its
		// direct child.
		Element flowRootElement = getSingleDirectChildElementByTag(doc, XML_FLOW_ROOT);
		Element initStateElement = getSingleDirectChildElementByTag(flowRootElement, XML_FLOW_INIT_STATE);

		// DOM getAttribute returns an empty string for a missing attribute, so a missing id gives
		// "" rather than null.
		initStateId = initStateElement.getAttribute(XML_FLOW_INIT_STATE_ID_ATT).trim();

		// The RetParseData is built before the loop, with the same map that the loop then fills.
		retData = new RetParseData(states, initStateId);

		parseCompatibility(flowRootElement, retData);
		
		List<Element> stateList = getDirectChildElementsByTag(flowRootElement, XML_STATE);
		Iterator<Element> itr = stateList.iterator();
		while(itr.hasNext())
		{
			// The try covers one state: a NumberFormatException is logged and skips only that
			// state, while any other exception ends the whole parse.
			try
			{
				//first create the state for id 
				Element eElement = itr.next();
				String stateId = eElement.getAttribute(XML_STATE_ID_ATT).trim();

				String isDisplay = eElement.getAttribute(XML_STATE_IS_DISPLAY).trim();
				boolean display = true;//default is displayable
				// Only "false", in any letter case, turns display off; a missing or other value
				// keeps it true.
				if(isDisplay.equalsIgnoreCase("false"))
					display = false;


				StateRecord state = new StateRecord(stateId);
				state.setDisplayable(display);

				// Get title
				String title = getChildValueByTag(eElement, XML_STATE_TITLE);
				if ( title != null)
				{
					state.setTitle(title.trim());
				}

				// execute element
				Element executeElement = getSingleDirectChildElementByTag(eElement, XML_STATE_EXECUTE);			

				// get class name
				String className = getChildValueByTag(executeElement, XML_STATE_CLASS_NAME);
				// The class name is kept under a second name and used below to choose the initial
				// status.
				String method = className;				
				state.setClassName(className);

				// if conditions
				List<Element> conditionElements = getDirectChildElementsByTag(executeElement, XML_METHOD_IF);						
				// Each if element maps its condition to its own argument list, kept apart from the
				// execute element's plain arguments.
				Map<Condition, List<StateRecordProperty>> condition_props = parseConditions(conditionElements);
				state.addConditionalProperties(condition_props);

				// get simulation element
				Element simulator = getSingleDirectChildElementByTag(executeElement, XML_STATE_SIMULATOR);
				// Both stay null when there is no simulate element, so the "true" check below
				// fails without a null test.
				String useSim = null;
				String delay = null;
				if (simulator != null)
				{
					useSim = simulator.getAttribute(XML_STATE_SIMULATOR_USE_ATT).trim();
					delay = simulator.getAttribute(XML_STATE_SIMULATOR_SLEEP_ATT).trim();
				}

				if ("true".equals(useSim))
				{
					state.setSimulator(true);
					state.setSimDelay(delay);

					// get simulation properties
					// simulate  	- output=..., [details=...],[exec_ret=...],param=val,param=val
					String simValues = getChildValueByTag(executeElement, XML_STATE_SIMULATOR);								
					setSimValues(state, simValues);
				}
				else
				{		
					state.setSimulator(false);			
				}
				// initial status depends on the executed class
				state.setStatus(initialStatus(method));

				// Only arg elements that are direct children of execute are read here; args inside
				// if elements were already taken by parseConditions.
				List<StateRecordProperty> args = parseArguments(executeElement);
				state.addProperties(args);

				// transitions element
				Element transElement = getSingleDirectChildElementByTag(eElement, XML_TRANSITION);
				if (	transElement != null)
				{
					List<Transition> trans = parseTransitions(transElement);
					state.setTransitions(trans);
				}

				// Step Settings element
				Element guiElement = getSingleDirectChildElementByTag(eElement, XML_ARG_STEP_SETTINGS);
				if (guiElement != null)
				{
					List<Transition> trans = parseStepSettings(guiElement);
					state.setStepSettings(trans);
				}

				// A later state with the same id replaces the earlier one in the map.
				states.put(stateId, state);
			}
			catch (NumberFormatException e)
			{
				MYLOGGER.log(Level.SEVERE, "*** Error occurred when parsing a pd-flow ***", e);
			}
		}

		return retData;
	}

	/**
	 * The status a state of this class starts with, and gets back when the flow enters it again:
	 * the user-prompt classes have their own, every other class STEP_INIT.
	 */
	public static STATUS initialStatus(String className)
	{
		// For example "getuserinput" matches none of the three names and falls through to
		// STEP_INIT.
		if (className.equals(XML_STATE_CLASS_NAME_USER_INPUT)) 
		{
			return STATUS.STEP_USER_INPUT;
		} 
		else if (className.equals(XML_STATE_CLASS_NAME_YES_NO_CANCEL))
		{
			return STATUS.STEP_YES_NO_CANCEL_DIALOG;
		}				
		else if (className.equals(XML_STATE_CLASS_NAME_INSTRUCTION))
		{
			return STATUS.STEP_INSTRUCTION_DIALOG;
		}				
		return STATUS.STEP_INIT;
	}

	/**
	 * Builds one map entry per if element, pairing its parsed condition with the arg elements
	 * nested inside it.
	 */
	private static Map<Condition, List<StateRecordProperty>> parseConditions(				List<Element> conditionElements)
	{
		if (conditionElements != null) {
			Map<Condition, List<StateRecordProperty>> map = new HashMap<Condition, List<StateRecordProperty>>();
			
			for (Element conditionEl : conditionElements)
			{			
				// parse condition
				Condition condition = parseCondition(conditionEl);	
				
				// parse args		
				List<StateRecordProperty> args = parseArguments(conditionEl);
				
				// An equal condition key from an earlier if element is replaced, so its arguments
				// are lost.
				map.put(condition, args);
			}
		
			return map;
		}				
		return null;
	}

	// This method parses the condition part of the "if" elements.
	private static Condition parseCondition(Element conditionEl) 
	{
		Condition condition = new Condition();
		
		// Unlike the other readers these attributes are not trimmed; missing ones become empty
		// strings.
		String key = conditionEl.getAttribute(XML_METHOD_IF_KEY_ATT);
		String val = conditionEl.getAttribute(XML_METHOD_IF_VAL_ATT);

		condition.setKey(key);
		condition.setVal(val);
		
		return condition;
	}

	/**
	 * Applies a simulate text of comma-separated key=value pairs: output and details go to the
	 * state, every other key becomes a simple-valued property.
	 */
	private static void setSimValues(StateRecord state, String simValues)
	{
		if (simValues==null || simValues.trim().isEmpty() ) {return;};

		String [] props = simValues.split(",");
		
		boolean isExecRetProvided = false;

		for (String prop:props)
		{
			String [] key_val = prop.split("=");
			// A pair that does not split into exactly two parts, such as "a" or "a=b=c", stops
			// parsing; earlier pairs stay applied and the default exec_ret is not added.
			if (key_val.length != 2) 
			{
				MYLOGGER.log(Level.SEVERE,"Invalid configuration property: " + prop);
				return;
			}
			String key = key_val[0].trim();
			String value = key_val[1].trim();

			if (XML_STATE_SIMULATOR_OUTPUT.equals(key))
			{
				state.setOutput(value);
			}
			else if (XML_STATE_SIMULATOR_DETAILS.equals(key))
			{
				state.setDetails(value);
			}				
			else 
			{
				// exec_ret is stored like any other extra key; it is only flagged so the default
				// below is skipped.
				StateRecordProperty recProp = new StateRecordProperty(key);
				recProp.setSimpleValue(value);
				state.addProperty(recProp);
				
				if (XML_STATE_SIMULATOR_EXEC_RET.equals(key))
				{
					isExecRetProvided = true;
				}
			}
		}
		
		// exec_ret must be provided if simulation is required
		if (!isExecRetProvided)
		{			
			StateRecordProperty execRetProp = new StateRecordProperty(XML_STATE_SIMULATOR_EXEC_RET);
			execRetProp.setSimpleValue(XML_STATE_SIMULATOR_EXEC_RET_DEFAUL_VALUE);
			state.addProperty(execRetProp);
		}
	}

	/**
	 * Converts each direct arg child of the given element into a mandatory StateRecordProperty, in
	 * document order.
	 */
	private static List<StateRecordProperty> parseArguments(Element executeEl) 
	{
		List<StateRecordProperty> funcArgs = new ArrayList<>();
		
		// <arg key="privInputFile" type="string" val="/opt/ddf/repository/inputs/ddf_priv.inp" label="Privileged Input File"/>
		List<Element> argsElList = getDirectChildElementsByTag(executeEl, XML_METHOD_ARG);
		Iterator<Element> arg_itr = argsElList.iterator();
		while(arg_itr.hasNext()) 
		{
			Element argEl = arg_itr.next();

			String key = argEl.getAttribute(XML_METHOD_ARG_KEY_ATT).trim();
			String type = argEl.getAttribute(XML_METHOD_ARG_TYPE_ATT).trim();
			String value = argEl.getAttribute(XML_METHOD_ARG_VAL_ATT).trim();
			String defVal = argEl.getAttribute(XML_METHOD_ARG_DEF_VAL_ATT).trim();
			String label = argEl.getAttribute(XML_METHOD_ARG_LABEL_ATT).trim();
			String selListString = argEl.getAttribute(XML_METHOD_ARG_SEL_LIST_ATT).trim();
			
			StateRecordProperty arg = new StateRecordProperty(key);
			if (type.isEmpty()) 
			{
				arg.setType(StateRecordProperty.TYPE.string);
			}
			else
			{
				// valueOf needs the exact enum constant name; an unknown name throws
				// IllegalArgumentException, which the NumberFormatException catch in parseStates
				// does not handle.
				arg.setType(StateRecordProperty.TYPE.valueOf(type));
			}
			if (!value.isEmpty()) 
			{
				// Compares the raw type attribute, so only an explicit "string_array" splits the
				// value: val="a, b ,c" gives the list [a, b, c].
				if  (type.equals(TYPE.string_array.toString()))
				{
					String [] valTokens = value.split(",");
					for (int i=0; i<valTokens.length; i++)
					{
						valTokens[i] = valTokens[i].trim();
					}
					arg.setValueList(Arrays.asList(valTokens));					
				}
				else
				{
					arg.setSimpleValue(value);
				}
			}
			if (!defVal.isEmpty())
			{
				arg.setDefaultValue(defVal);
			}
			if (!label.isEmpty())
			{
				arg.setLabel(label);
			}
			// Every argument is marked mandatory whatever its attributes say.
			arg.setMandatory(true);
			
			// sel_list such as "yes, no" becomes the fixed choices [yes, no].
			if (!selListString.isEmpty())
			{
				String [] selTokens = selListString.split(",");
				for (int i=0; i<selTokens.length; i++)
				{
					selTokens[i] = selTokens[i].trim();
				}
				List<String> selList = Arrays.asList(selTokens);
				
				arg.setStaticValues(selList);
			}

			funcArgs.add(arg);
		}
		
		return funcArgs;
	}

	/**
	 * Builds one Transition per direct jmp child, kept in document order, with key, operator,
	 * type, value and target state id.
	 */
	private static List<Transition> parseTransitions(Element transEl) 
	{
		List<Transition> transitions = new ArrayList<>();
		List<Element> transListEl = getDirectChildElementsByTag(transEl, XML_TRANSITION_COND);
		Iterator<Element> trans_itr = transListEl.iterator();
		while(trans_itr.hasNext()) 
		{
			Element tranEl = trans_itr.next();

			String key = tranEl.getAttribute(XML_TRANSITION_COND_KEY_ATT).trim();
			String op = tranEl.getAttribute(XML_TRANSITION_COND_OP_ATT).trim();
			// A missing op defaults to equal and a missing type to string; a present one must be
			// the exact enum constant name.
			OPERATOR Operator = op.isEmpty()?OPERATOR.equal:OPERATOR.valueOf(op);
			String type = tranEl.getAttribute(XML_TRANSITION_COND_TYPE_ATT).trim();
			TYPE Type = type.isEmpty()?TYPE.string:TYPE.valueOf(type);
			String val = tranEl.getAttribute(XML_TRANSITION_COND_VAL_ATT).trim();
			String target = tranEl.getAttribute(XML_TRANSITION_COND_TARGET_ATT).trim();

			Transition tran = new Transition(key, Operator, Type, val, target);
			transitions.add(tran);
		}

		return transitions;
	}
	
	
	/**
	 * Builds step-setting entries from direct setting children, reusing Transition with output,
	 * details and status in place of a target.
	 */
	private static List<Transition> parseStepSettings(Element transEl) 
	{
		List<Transition> transitions = new ArrayList<>();
		List<Element> transListEl = getDirectChildElementsByTag(transEl, XML_ATTR_STEP_SETTING);
		Iterator<Element> trans_itr = transListEl.iterator();
		while(trans_itr.hasNext()) 
		{
			Element tranEl = trans_itr.next();

			String key = tranEl.getAttribute(XML_TRANSITION_COND_KEY_ATT).trim();
			String op = tranEl.getAttribute(XML_TRANSITION_COND_OP_ATT).trim();
			OPERATOR Operator = op.isEmpty()?OPERATOR.equal:OPERATOR.valueOf(op);
			String type = tranEl.getAttribute(XML_TRANSITION_COND_TYPE_ATT).trim();
			TYPE Type = type.isEmpty()?TYPE.string:TYPE.valueOf(type);
			String val = tranEl.getAttribute(XML_TRANSITION_COND_VAL_ATT).trim();
		
			String output = tranEl.getAttribute(XML_ARG_STEP_OUPUT).trim();
			// Empty output or details attributes become null rather than empty strings.
			output = output.isEmpty()?null:output;
			String details = tranEl.getAttribute(XML_ARG_STEP_DETAILS).trim();
			details = details.isEmpty()?null:details;
			
			String status = tranEl.getAttribute(XML_ARG_STEP_STATUS).trim();
			// A missing status stays null; a present one must be the exact STATUS constant name.
			STATUS Status = status.isEmpty()?null:STATUS.valueOf(status);

			Transition tran = new Transition(key, Operator, Type, val, output, details, Status);
			transitions.add(tran);
		}

		return transitions;
	}
	

	/**
	 * Returns the trimmed value of the first child node of the first matching direct child, or
	 * null when there is no such child or that first child node has no value.
	 */
	private static String	getChildValueByTag(Node parent, String tag)
	{
		Element el = getSingleDirectChildElementByTag(parent, tag);
		if ( el == null )
			return null;

		// If the element begins with a child element, that node's value is null and so the method
		// returns null.
		Node first = el.getFirstChild();
		if ( first == null || first.getNodeValue() == null )
			return null;

		String strVal = first.getNodeValue().trim();

		return strVal;
	}
	
	/**
	 * Returns the first direct child element whose node name equals tag, or null when none does;
	 * later matches are ignored.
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
	 * Returns every direct child element whose node name equals tag, in document order; the list
	 * is empty, not null, when none match.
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
