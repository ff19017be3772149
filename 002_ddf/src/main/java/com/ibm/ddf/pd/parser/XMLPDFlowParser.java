/*
 * Reads a process-flow XML stream into StateRecord objects keyed by state id, together with the
 * flow's import list and optional compatible versions. parseStates is the only public entry point.
 * It first parses the stream and validates it against flows.xsd, then walks the flow_tree root's
 * import elements, its compatibility element and each state element in turn. For each state,
 * helpers turn the execute block (class name, if conditions, simulate settings, args), the
 * transitions and the step settings into Condition, StateRecordProperty, Transition and Setting
 * objects. All methods are static and share no mutable state.
 */
package com.ibm.ddf.pd.parser;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.Condition;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class XMLPDFlowParser {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * The document's root element must carry exactly this name, since parseStates looks it up
	 * among the Document's direct children by qualified name.
	 */
	private static final String XML_FLOW_ROOT = "flow_tree";
	private static final String XML_IMPORT = "import";
	private static final String XML_IMPORT_FLOW_ATT = "flow";

	// 1. State node
	private static final String XML_STATE = "state";
	private static final String XML_STATE_TITLE = "title";
	private static final String XML_STATE_ID_ATT = "id";
	private static final String XML_STATE_IS_DISPLAY = "display";

	// 2. execute node
	private static final String XML_STATE_EXECUTE = "execute";
	// 2.1 class_name node
	private static final String XML_STATE_CLASS_NAME = "class_name";
	/**
	 * This is a list of special states.
	 */
	private static final String XML_STATE_CLASS_NAME_USER_INPUT = "GetUserInput";
	/**
	 * class_name values that parseStates matches exactly to pick a dialog status for a state; any
	 * other class name gets STEP_INIT.
	 */
	private static final String XML_STATE_CLASS_NAME_YES_NO_CANCEL = "YesNoCancelDialog";
	private static final String XML_STATE_CLASS_NAME_INSTRUCTION = "UserInstruction";

	// 2.1 simulate node
	private static final String XML_STATE_SIMULATOR = "simulate";
	private static final String XML_STATE_SIMULATOR_USE_ATT = "use";
	private static final String XML_STATE_SIMULATOR_SLEEP_ATT = "sleep";
	private static final String XML_STATE_SIMULATOR_OUTPUT = "output";
	private static final String XML_STATE_SIMULATOR_DETAILS = "details";
	private static final String XML_STATE_SIMULATOR_EXEC_RET = "exec_ret";
	/**
	 * Added by setSimValues as the exec_ret property whenever the simulate text sets no exec_ret
	 * entry of its own.
	 */
	private static final String XML_STATE_SIMULATOR_EXEC_RET_DEFAUL_VALUE = "0";

	// 2.2 arg nodes under execute node
	private static final String XML_METHOD_ARG = "arg";
	private static final String XML_METHOD_ARG_KEY_ATT = "key";
	private static final String XML_METHOD_ARG_TYPE_ATT = "type";
	private static final String XML_METHOD_ARG_VAL_ATT = "val";
	private static final String XML_METHOD_ARG_DEF_VAL_ATT = "def_val";
	private static final String XML_METHOD_ARG_LABEL_ATT = "label";
	private static final String XML_METHOD_ARG_SEL_LIST_ATT = "sel_list";

	// 2.3 if nodes under execute node
	private static final String XML_METHOD_IF = "if";
	private static final String XML_COND_KEY_ATT = "key";
	private static final String XML_COND_OP_ATT = "op";
	private static final String XML_COND_TYPE_ATT = "type";
	private static final String XML_COND_VAL_ATT = "val";

	// 3. transition nodes
	private static final String XML_TRANSITION = "transitions";
	private static final String XML_TRANSITION_JMP = "jmp";
	private static final String XML_TRANSITION_TARGET_ATT = "target";

	// 4 step_settings nodes
	private static final String XML_SETTINGS = "step_settings";
	/**
	 * Used as the tag name of the child elements under step_settings, not as an attribute name.
	 */
	private static final String XML_SETTINGS_SETTING_ATT = "setting";
	private static final String XML_SETTINGS_OUPUT_ATT = "output";
	private static final String XML_SETTINGS_DETAILS_ATT = "details";
	private static final String XML_SETTINGS_STATUS_ATT = "status";
	
	// 0. compatibility node
	private static final String XML_COMPAT = "compatibility";
	/**
	 * Its text is a comma-separated list; each trimmed token becomes one VRMF.
	 */
	private static final String XML_COMPAT_VERSIONS = "ds_versions";

	/**
	 * Returns the document that the validator writes into the DOMResult, not the one first parsed,
	 * so later reads see the validated tree. A SAXException from either parsing or validation
	 * becomes a RuleParserException; configuration and I/O failures are rethrown as plain
	 * Exception with the cause attached.
	 */
	private static Document parseAndValidateFlow(InputStream fisr)
			throws Exception {

		Document doc = null;

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			dbFactory.setNamespaceAware(true);
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setExpandEntityReferences(false);

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fisr);
			// Merges adjacent text nodes, which matters because getChildValueByTag reads only the
			// first child node of an element.
			doc.getDocumentElement().normalize();

			// The schema path is resolved under the PD folder and the schema is rebuilt from the
			// file on every call.
			File schemaLocation = new File(DDFConstants.DDF_PD_FOLDER
					+ File.separator + "flows" + File.separator
					+ "flows.xsd");
			SchemaFactory factory = SchemaFactory
					.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = factory.newSchema(schemaLocation);
			Validator validator = schema.newValidator();
			DOMSource source = new DOMSource(doc);
			DOMResult result = new DOMResult();
			validator.validate(source, result);

			doc = (Document) result.getNode();
			return doc;

		} catch (SAXException e) {
			MYLOGGER.log(Level.SEVERE, "Parsing and validating PD-flow: ", e);
			throw new RuleParserException(e);
		} catch (ParserConfigurationException e) {
			MYLOGGER.log(Level.SEVERE, "Parsing and validating PD-flow: ", e);
			throw new Exception(e.getMessage(), e);
		} catch (IOException e) {
			MYLOGGER.log(Level.SEVERE, "Parsing and validating PD-flow: ", e);
			throw new Exception("IOException Occured", e);
		}

	}
	/**
	 * Parse compatibility node.	 
	 * @param firstElement
	 * @param parseData
	 * @throws Exception
	 */
	private static void parseCompatibility(Element firstElement,
			StateRecord.RetParseData parseData)
			throws Exception {

		// getElementsByTagName searches all descendants, not only direct children. Versions are
		// set only when exactly one compatibility element exists; with none or with several,
		// parseData keeps whatever versions it already had.
		NodeList nList = firstElement.getElementsByTagName(XML_COMPAT); // 0. compatibility node
		if (nList != null) {
			if (nList.getLength() == 1) {
				Node nNode = nList.item(0);
				Element eElement = (Element) nNode;

				String versions = getChildValueByTag(eElement, XML_COMPAT_VERSIONS);												
				if(versions != null && !versions.isEmpty()){					
					String[] selTokens = versions.split(",");				

					for (int i = 0; i < selTokens.length; i++) {
						selTokens[i] = selTokens[i].trim();
					}

					Set<VRMF> vrmfVersions = new HashSet<VRMF>();
					for(int i=0; i<selTokens.length; i++){
						vrmfVersions.add(new VRMF(selTokens[i]));
					}
										
					parseData.setVersions(vrmfVersions);
				}

				
			}				
		}
	}

	/**
	 * Parse all the states parsed from the XML input stream
	 * 
	 * @param fisr
	 * @return
	 * @throws Exception
	 */
	public static StateRecord.RetParseData parseStates(
			InputStream fisr) 
			throws Exception {

		StateRecord.RetParseData retData = null;
		Map<String, StateRecord> states = new HashMap<String, StateRecord>();
		// Any parse or validation failure propagates from here, so no RetParseData is returned for
		// an invalid stream.
		Document doc = parseAndValidateFlow(fisr);
		//getting root node
		Element flowRootElement = getSingleDirectChildElementByTag(doc, XML_FLOW_ROOT);
		List<String> importList = parseImportList(flowRootElement);
		// The states map is handed over empty here and is filled by the loop below.
		retData = new StateRecord.RetParseData(states, importList);
		
		// parse compatibility
		parseCompatibility(flowRootElement, retData);

		// Parse all the states
		List<Element> stateList = getDirectChildElementsByTag(flowRootElement, XML_STATE);
		Iterator<Element> itr = stateList.iterator();
		while (itr.hasNext()) {
			try {

				Element eElement = itr.next();

				// getAttribute returns "" for an absent attribute, so a state with no id is stored
				// under the empty key.
				String stateId = eElement.getAttribute(XML_STATE_ID_ATT).trim();
				String isDisplay = eElement.getAttribute(XML_STATE_IS_DISPLAY).trim();

				boolean display = true;
				// Only the text "false", in any case, hides a state; a missing or other display
				// value leaves it displayable.
				if(isDisplay.equalsIgnoreCase("false")) display = false;
				
				StateRecord state = new StateRecord(stateId);
				//set if this state will be displayed in GUI 
				state.setDisplayable(display);

				//1. set title
				String title = getChildValueByTag(eElement, XML_STATE_TITLE); // title node
				if (title != null) {
					state.setTitle(title.trim());
				}

				//2. set method
				Element executeElement = getSingleDirectChildElementByTag(eElement, XML_STATE_EXECUTE); // execute node	
				// The execute element is looked up as a direct child of the state; class_name is
				// the first direct class_name child's trimmed text.
				String method = getChildValueByTag(executeElement, XML_STATE_CLASS_NAME); // class_name node
				state.setClassName(method);

				//2.1 set conditional properties 
				List<Element> conditionElements = getDirectChildElementsByTag(executeElement, XML_METHOD_IF);//conditions
				// Every if element becomes one entry whose value is the list of its own arg
				// children; see parseConditions for keyless conditions.
				Map<Condition, List<StateRecordProperty>> condition_props = parseConditions(conditionElements);
				state.addConditionalProperties(condition_props);

				//2.2 set simulate values
				Element simulator = getSingleDirectChildElementByTag(executeElement,XML_STATE_SIMULATOR); // simulate node

				String useSim= null;
				String delay = null;
				if(simulator != null){
					useSim = simulator.getAttribute(XML_STATE_SIMULATOR_USE_ATT).trim();
					delay = simulator.getAttribute(XML_STATE_SIMULATOR_SLEEP_ATT).trim();
				}
				// Unlike display, use must be exactly the lowercase "true". The sleep text is
				// passed on as is, possibly "" when the attribute is absent.
				if("true".equals(useSim)){
					state.setSimulator(true);
					state.setSimDelay(delay);

					// The simulate element's own text holds the comma-separated key=value list
					// handled by setSimValues.
					String simValues = getChildValueByTag(executeElement, XML_STATE_SIMULATOR); // simulate node 								
					setSimValues(state,simValues);
				}else{
					state.setSimulator(false);
				}

				if(XML_STATE_CLASS_NAME_USER_INPUT.equals(method)){
					state.setStatus(StateRecord.STATUS.STEP_USER_INPUT);
				}else if(XML_STATE_CLASS_NAME_YES_NO_CANCEL.equals(method)){
					state.setStatus(StateRecord.STATUS.STEP_YES_NO_CANCEL_DIALOG);
				}else if(XML_STATE_CLASS_NAME_INSTRUCTION.equals(method)){
					state.setStatus(StateRecord.STATUS.STEP_INSTRUCTION_DIALOG);
				}else{
					state.setStatus(StateRecord.STATUS.STEP_INIT);
				}

				//2.3 set arguments
				List<StateRecordProperty> args = parseArguments(executeElement);						
				// Arguments are added after any simulated properties set above, so a state can
				// hold both an exec_ret from simulation and execute args.
				state.addProperties(args);

				//3. set transitions
				Element transElement = getSingleDirectChildElementByTag(eElement, XML_TRANSITION); // transitions node
				// A state with no transitions element keeps whatever transitions StateRecord
				// starts with.
				if (transElement != null) { // some states don't have transitions
					List<StateRecord.Transition> trans = parseTransitions(transElement);
					state.setTransitions(trans);
				}
				
				//4. set Step Settings
				
				Element guiElement = getSingleDirectChildElementByTag(eElement, XML_SETTINGS); // settings node
				if (guiElement != null) { // some states may not have settings
					List<StateRecord.Setting> settings = parseStepSettings(guiElement);
					state.setStepSettings(settings);
				}
				
				// A later state with the same id replaces the earlier one in the map. Because put
				// is the last step, a NumberFormatException raised while building a state drops
				// only that state, and parsing goes on with the next one; other exceptions leave
				// parseStates.
				states.put(stateId, state);

			} catch (NumberFormatException e) {
				MYLOGGER.log(Level.SEVERE,"*** Error occurred when parsing a pd-flow ***",e);
			}
		}

		return retData;
	}

	/**
	 * Keeps import flows in document order, including duplicates; an import with an absent or
	 * blank flow attribute is skipped.
	 */
	private static List<String> parseImportList(Element flowRootElement){
		List<Element> imports = getDirectChildElementsByTag(flowRootElement, XML_IMPORT);
		List<String> importList= new LinkedList<String>();
		if(imports != null){		
			for(Element  imp : imports){				
				String strImport = imp.getAttribute(XML_IMPORT_FLOW_ATT).trim();
				if(strImport != null && !"".equals(strImport))
					importList.add(strImport);
			}			
		}
		return importList;
	}

	/**
	 * getDirectChildElementsByTag never returns null, so in practice an empty or filled map is
	 * always returned. When parseCondition returns null for a keyless if, its args are stored
	 * under the null key, and a later keyless if replaces them.
	 */
	private static Map<Condition, List<StateRecordProperty>> parseConditions(
			List<Element> conditionElements) {

		if (conditionElements != null) {
			Map<Condition, List<StateRecordProperty>> map = new HashMap<Condition, List<StateRecordProperty>>();
			for (Element conditionEl : conditionElements) {
				Condition condition = parseCondition(conditionEl);
				List<StateRecordProperty> args = parseArguments(conditionEl);
				map		.put(condition,args);
			}
			return map;
		}
		return null;		
	}

	/**
	 * Parse a condition
	 * 
	 * @param conditionEl
	 * @return
	 */
	private static Condition parseCondition(Element conditionEl) {
		String key = conditionEl.getAttribute(XML_COND_KEY_ATT).trim();
		String op = conditionEl.getAttribute(XML_COND_OP_ATT).trim();
		// An empty op means equal and an empty type means string; any other text must match a
		// constant name exactly. Both are resolved before the key check, so a bad op fails even on
		// a keyless condition.
		Condition.OPERATOR Operator = (op.isEmpty()) ? Condition.OPERATOR.equal : Condition.OPERATOR.valueOf(op);
		String type = conditionEl.getAttribute(XML_COND_TYPE_ATT).trim();
		StateRecordProperty.TYPE Type = (type.isEmpty()) ? StateRecordProperty.TYPE.string : StateRecordProperty.TYPE.valueOf(type);
		String val = conditionEl.getAttribute(XML_COND_VAL_ATT).trim();

		// A condition needs a key; without one the caller gets null.
		if(key.isEmpty()) return null;

		return new Condition(key, Operator, Type, val);
	}
	/**
	 * This method parses the simulated values
	 * e.g., "output=failed,step_logs/dx.log=isLog"
	 * @param state
	 * @param simValues
	 */
	private static void setSimValues(StateRecord state, String simValues){

		// Example: "output=failed,step_logs/dx.log=isLog" sets the state output to "failed", adds
		// a property step_logs/dx.log with value isLog, and, since no exec_ret entry is given,
		// adds exec_ret = "0".
		if( simValues != null &&	!simValues.trim().isEmpty()){			

			String[] props = simValues.split(",");

			boolean isExecRetProvided = false;

			for(String prop:props){				
				// split drops trailing empty parts, so "key=" gives one part and is rejected, just
				// like "a=b=c" or a bare "flag". Values therefore cannot hold commas or equals
				// signs.
				String[] key_val = prop.split("=");
				if(key_val.length != 2){
					MYLOGGER.log(Level.SEVERE,"Invalid configuration property: "+prop);
					// Returning here keeps the entries already applied but skips the rest,
					// including the default exec_ret.
					return;
				}
				String key = key_val[0].trim();
				String value = key_val[1].trim();

				if(XML_STATE_SIMULATOR_OUTPUT.equals(key)){
					state.setOutput(value);
				}else if(XML_STATE_SIMULATOR_DETAILS.equals(key)){
					state.setDetails(value);
				}else{
					// Every key other than output and details becomes a property with a simple
					// value; exec_ret is also marked as supplied.
					StateRecordProperty recProp = new StateRecordProperty(key);
					recProp.setSimpleValue(value);
					state.addProperty(recProp);

					if(XML_STATE_SIMULATOR_EXEC_RET.equals(key)){
						isExecRetProvided = true;
					}
				}				
			}		

			if(!isExecRetProvided){
				//If no exec_ret is specified, its value is assumed to be 0
				StateRecordProperty execRetProp = new StateRecordProperty(XML_STATE_SIMULATOR_EXEC_RET);				
				execRetProp.setSimpleValue(XML_STATE_SIMULATOR_EXEC_RET_DEFAUL_VALUE);
				state.addProperty(execRetProp); 
			}
		}
	}

	/**
	 * Parse all the arguments of a state
	 * 
	 * @param executeEl
	 * @return
	 */
	private static List<StateRecordProperty> parseArguments(Element executeEl) {

		// Reads only direct arg children, in document order. Both execute elements and if elements
		// are passed in.
		List<StateRecordProperty> funcArgs = new ArrayList<StateRecordProperty>();

		List<Element> argsElList = getDirectChildElementsByTag(executeEl, XML_METHOD_ARG);
		Iterator<Element> arg_itr = argsElList.iterator();

		while (arg_itr.hasNext()) {
			Element argEl = arg_itr.next();

			String key = argEl.getAttribute(XML_METHOD_ARG_KEY_ATT).trim();
			String type = argEl.getAttribute(XML_METHOD_ARG_TYPE_ATT).trim();
			String value = argEl.getAttribute(XML_METHOD_ARG_VAL_ATT).trim();
			String defVal = argEl.getAttribute(XML_METHOD_ARG_DEF_VAL_ATT).trim();
			String label = argEl.getAttribute(XML_METHOD_ARG_LABEL_ATT).trim();
			String selListString = argEl.getAttribute(XML_METHOD_ARG_SEL_LIST_ATT).trim();

			StateRecordProperty arg = new StateRecordProperty(key);

			// A missing type means string; otherwise the text must name a TYPE constant exactly.
			if (type.isEmpty()) {
				arg.setType(StateRecordProperty.TYPE.string);
			} else {
				arg.setType(StateRecordProperty.TYPE.valueOf(type));
			}
			if (!value.isEmpty()) {
				// Only an explicit string_array type splits the value: "a, b ,c" becomes [a, b,
				// c]. With no type, the whole text is kept as one simple value. Arrays.asList
				// returns a fixed-size list backed by the token array.
				if(type.equals(StateRecordProperty.TYPE.string_array.toString())){

					String[] valTokens = value.split(",");
					for(int i=0; i<valTokens.length; i++) valTokens[i] = valTokens[i].trim();						
					arg.setValueList(Arrays.asList(valTokens));

				}else{
					arg.setSimpleValue(value);
				}
			}

			if (!defVal.isEmpty()) {
				arg.setDefaultValue(defVal);
			}

			if (!label.isEmpty()) {
				arg.setLabel(label);
			}

			// Every parsed argument is marked mandatory, whatever its attributes say.
			arg.setMandatory(true);
			if(!selListString.isEmpty()){

				// sel_list is split and trimmed like a string_array value; "x,,y" keeps an empty
				// middle token, while a trailing comma adds none.
				String[] selTokens= selListString.split(",");
				for(int i=0; i<selTokens.length; i++) selTokens[i] = selTokens[i].trim();						
				arg.setStaticValues(Arrays.asList(selTokens));
			}

			funcArgs.add(arg);
		}

		return funcArgs;
	}

	/**
	 * Parse all the transitions of a state
	 * 
	 * @param transEl
	 * @return
	 */
	private static List<StateRecord.Transition> parseTransitions(Element transEl) {

		// Transitions keep document order. A jmp with no key gets a null condition, and a missing
		// target attribute gives "".
		List<StateRecord.Transition> transitions = new ArrayList<StateRecord.Transition>();
		List<Element> transListEl = getDirectChildElementsByTag(transEl, XML_TRANSITION_JMP);
		Iterator<Element> trans_itr = transListEl.iterator();

		while (trans_itr.hasNext()) {
			Element tranEl = trans_itr.next();

			String key = tranEl.getAttribute(XML_COND_KEY_ATT).trim();
			String op = tranEl.getAttribute(XML_COND_OP_ATT).trim();
			// The op and type defaults match parseCondition, but here a missing key still produces
			// a Transition, with a null condition, instead of nothing.
			Condition.OPERATOR Operator = (op.isEmpty()) ? Condition.OPERATOR.equal : Condition.OPERATOR.valueOf(op);
			String type = tranEl.getAttribute(XML_COND_TYPE_ATT).trim();
			StateRecordProperty.TYPE Type = (type.isEmpty()) ? StateRecordProperty.TYPE.string : StateRecordProperty.TYPE.valueOf(type);
			String val = tranEl.getAttribute(XML_COND_VAL_ATT).trim();
			String target = tranEl.getAttribute(XML_TRANSITION_TARGET_ATT).trim();

			Condition condition = (key.isEmpty()) ? null : new Condition(key, Operator, Type,val);
			StateRecord.Transition tran = new StateRecord.Transition(condition, target);

			transitions.add(tran);
		}

		return transitions;
	}
	/**
	 * Parse all step settings under settings node 	 
	 * @param settingsEl
	 * @return
	 */
	private static List<StateRecord.Setting> parseStepSettings(Element settingsEl) {

		// Each setting child gives one Setting, with the same key, op, type and val handling as
		// jmp elements.
		List<StateRecord.Setting> settings = new ArrayList<StateRecord.Setting>();

		List<Element> settingListEl = getDirectChildElementsByTag(settingsEl, XML_SETTINGS_SETTING_ATT);
		Iterator<Element> setting_itr = settingListEl.iterator();

		while (setting_itr.hasNext()) {
			Element settingEl = setting_itr.next();

			String key = settingEl.getAttribute(XML_COND_KEY_ATT).trim();
			String op = settingEl.getAttribute(XML_COND_OP_ATT).trim();
			Condition.OPERATOR operator = (op.isEmpty()) ? Condition.OPERATOR.equal: Condition.OPERATOR.valueOf(op);
			String type = settingEl.getAttribute(XML_COND_TYPE_ATT).trim();
			StateRecordProperty.TYPE valueType = (type.isEmpty()) ? StateRecordProperty.TYPE.string : StateRecordProperty.TYPE.valueOf(type);
			String val = settingEl.getAttribute(XML_COND_VAL_ATT).trim();
			
			String output = settingEl.getAttribute(XML_SETTINGS_OUPUT_ATT).trim();
			// Blank output and details become null, so a Setting tells an absent value apart from
			// a given one.
			output = output.isEmpty() ? null : output; // "output" is optional
			
			String details = settingEl.getAttribute(XML_SETTINGS_DETAILS_ATT).trim();
			details = details.isEmpty() ? null : details; // "details" is optional
			
			String status = settingEl.getAttribute(XML_SETTINGS_STATUS_ATT).trim();
			// A non-empty status must name a StateRecord.STATUS constant exactly; a blank one
			// gives null.
			StateRecord.STATUS Status = (status.isEmpty()) ? null : StateRecord.STATUS.valueOf(status); // "status" is optional
			
			
			Condition condition = (key.isEmpty()) ? null : new Condition(key, operator, valueType,val); 
			StateRecord.Setting setting = new StateRecord.Setting(condition, Status, output, details);

			settings.add(setting);
		}

		return settings;
	}

	/**
	 * For a given parent tag, get the value of its child based on child's tag
	 * name
	 * 
	 * @param parent
	 * @param tag
	 * @return
	 */
	private static String getChildValueByTag(Node parent, String tag) {

		// Returns null when no such direct child exists, "" when the child is empty, and otherwise
		// the trimmed value of its first child node, normally its text.
		Element el = getSingleDirectChildElementByTag(parent, tag);
		if(el == null) return null;

		if(el.getFirstChild() == null) return "";
		String strVal = el.getChildNodes().item(0).getNodeValue().trim();
		return strVal;

	}
	/**
	 * Get a single direct child Element of type Element and tag name given
	 * @param parent
	 * @param tag
	 * @return
	 */
	private static Element getSingleDirectChildElementByTag(Node parent, String tag) {
		
		// Returns the first matching direct child, or null. getNodeName gives the qualified name,
		// so a prefixed element such as p:state does not match "state".
		Element el = null;
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if(children.item(i).getNodeType() == Node.ELEMENT_NODE){
				if (tag.equals(children.item(i).getNodeName())) {
					el = (Element) children.item(i);
					break;
				}
			}
		}
		return el;
	}
	/**
	 * Get all direct child Elements of type Element and tag name given
	 * @param parent
	 * @param tag
	 * @return
	 */
	private static List<Element> getDirectChildElementsByTag(Node parent, String tag) {
		
		// Never returns null: with no match the list is empty. Matching uses the qualified name,
		// as in getSingleDirectChildElementByTag, and keeps document order.
		ArrayList<Element> elementLits = new ArrayList<Element>();
		
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if(children.item(i).getNodeType() == Node.ELEMENT_NODE){
				if (tag.equals(children.item(i).getNodeName())) {
					elementLits.add((Element) children.item(i));
				}
			}
		}
		return elementLits;
	}
	
}
