/*
 * Loads a flow of state records from an XML file, rejects it if the versioning check fails, and
 * then runs it one state at a time. A caller runs a state with processAndInvoke, which either
 * simulates the state or gets a function singleton by reflection and invokes it, and then sets the
 * state's status. getNextState picks the following state from the processed state's transitions,
 * resets that state's status, loads its conditional properties and fills "{stateId.key}"
 * references in its text. All states share one map keyed by id, and "stateId.key" strings resolve
 * properties across that map. A nested bean records which scripts and remote exec components are
 * installed per address during one run.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.consistency.compat.CompatibilityManager;
import com.ibm.ddf.consistency.compat.VersioningResult;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.StateRecord.STATUS;
import com.ibm.ddf.pd.StateRecord.Transition;
import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.pd.parser.XMLPDFlowParser;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements IStateProperty so that a function bean, which receives this manager in invoke, can
 * read and add properties of any state and reach the shared FlowStateBean.
 */
public class PDFlowManager implements IStateProperty {

	final private static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * A state's class name is appended to this package to load its function class, which must have
	 * a public static no-argument getInstance.
	 */
	private static final String PACKAGE_OF_BEANS = "com.ibm.ddf.pd.functions";
	private static final String BEANS_GET_INSTANCE = "getInstance";
	/**
	 * Holds a bean's return value on the state. "0" means success and anything else means error,
	 * unless step settings already decided the status.
	 */
	private static final String METHOD_EXEC_RET_KEY = "exec_ret";
	private static final String INPUT_KEY = "input";
	private String flowName = null;
	/**
	 * Keyed by state id. Records are mutated in place during a run, so statuses, filled text and
	 * added properties persist in this map.
	 */
	private Map<String, StateRecord> mAllStates = null;
	private String mInitStateId = null;
	/**
	 * Install tracking for this manager. It is never shared with clones.
	 */
	private FlowStateBean bean = null;

	/**
	 * The flow is parsed at once, so a missing file, a rule parse error or a disallowed version
	 * makes construction throw.
	 */
	public PDFlowManager(String flowName) throws Exception {
		this.flowName = flowName;
		init();
	}

	/** The flow file dir + file; dir ends with a separator. Used by the health tests. */
	public PDFlowManager(String dir, String file) throws Exception {
		// The two parts are joined with no separator added, e.g. "/flows/" + "a.xml" gives
		// "/flows/a.xml".
		this(dir + file);
	}

	/**
	 * FileNotFoundException and RuleParserException are logged and rewrapped as plain Exception.
	 * Other exceptions propagate unchanged.
	 */
	private void init() throws Exception {
		InputStream is = null;
		bean = new FlowStateBean();
		try {
			is = new FileInputStream(new File(flowName));

			StateRecord.RetParseData retData = XMLPDFlowParser.parseStates(is);
			mAllStates = retData.mStates;
			mInitStateId = retData.initStateId;

			// versioning
			VersioningResult result = CompatibilityManager.isPDAllowed(retData);
			// Runs after the states are stored, but a rejection still fails the constructor, so no
			// manager is returned.
			if (!result.isAllowed()) {
				throw new PDException("Flow failed versioning check", result); //$NON-NLS-1$
			}

		} catch (FileNotFoundException e) {
			MYLOGGER.log(Level.SEVERE, null, e);
			throw new Exception(e.getMessage(), e);
		} catch (RuleParserException e) {
			MYLOGGER.log(Level.SEVERE, null, e);
			throw new Exception(e.getMessage(), e);
		} finally {
			// Closes the stream on every path. A failed close is only logged, so it never hides
			// the original exception.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					MYLOGGER.log(Level.WARNING, null, e);
				}
			}
		}
	}

	private PDFlowManager() {
		// used by deepClone()
	}

	/**
	 * Each non-null state is copied with StateRecord.deepClone, so running the copy leaves this
	 * flow's records untouched. Null entries are dropped, and install tracking starts empty.
	 */
	public PDFlowManager deepClone() {

		PDFlowManager newFlow = new PDFlowManager();
		newFlow.flowName = this.flowName;
		newFlow.mInitStateId = this.mInitStateId;

		newFlow.mAllStates = new HashMap<String, StateRecord>();
		for (String stateId : mAllStates.keySet()) {
			StateRecord existingState = mAllStates.get(stateId);
			if (existingState != null) {
				StateRecord clonedState = existingState.deepClone();
				newFlow.mAllStates.put(stateId, clonedState);
			}
		}

		newFlow.bean = new FlowStateBean();

		return newFlow;
	}

	/**
	 * Each entry becomes a string-typed property of the "input" state, which other states then
	 * reference as "input.<key>". Keys must be Strings or the cast throws. The state is created
	 * even when freeData is null or empty.
	 */
	public void injectInput(Properties freeData) {
		StateRecord inputState = this.getState(INPUT_KEY);
		if (inputState == null) {
			// create (it should be already in place, but still ...)
			inputState = new StateRecord(INPUT_KEY);
			mAllStates.put(INPUT_KEY, inputState);
		}

		if ((freeData != null) && (!freeData.isEmpty())) {
			for (Object key : freeData.keySet()) {
				StateRecordProperty prop = new StateRecordProperty((String) key);
				prop.setSimpleValue(freeData.getProperty((String) key));
				prop.setType(TYPE.string);
				inputState.addProperty(prop);
			}
		}
	}

	public StateRecord getInitState() {
		// Returns null when the flow has no initial id or that id has no record.
		if ((mInitStateId != null) && (mAllStates.get(mInitStateId) != null)) {
			return mAllStates.get(mInitStateId);
		} else {
			return null;
		}
	}

	/** The health tests' name for getInitState. */
	public StateRecord getCurrentState() {
		return getInitState();
	}

	/** The health tests' name for processAndInvoke. */
	public void process(String stateId) throws Exception {
		processAndInvoke(stateId);
	}

	/**
	 * An unknown id yields a null record, which the private overload rejects with an exception.
	 */
	public void processAndInvoke(String stateId) throws Exception {
		// 1. get the state define from map (...)
		StateRecord rec = mAllStates.get(stateId);

		// 2 call the invoke (...)
		processAndInvoke(rec);
	}

	/**
	 * The bean is looked up before the simulator check, so the class must resolve even when the
	 * state is only simulated.
	 */
	private void processAndInvoke(StateRecord pStateRecord) throws Exception {

		if (pStateRecord == null)
			throw new Exception(
					"*** couldn't retreive stateRecord definition. make sure it exists ***"); //$NON-NLS-1$

		// 1. Run a bean
		String beanName = pStateRecord.getClassName();
		IPDFunction bean = getBeanSingleton(beanName);

		if (pStateRecord.isSimulator()) {

			// if the processAndInavoke is in simulated mode,
			// there is no need to actually invoke it. Instead,
			// just sleep for the period given in the delay field (simDelay)
			// and either leave as OK or fill in the returned status
			// from the model

			try {
				// Stands in for real work. An interruption is logged and the step continues.
				Thread.sleep(pStateRecord.getSimDelay());
			} catch (InterruptedException e) {
				MYLOGGER.log(Level.WARNING, null, e);
			}

			// show params to generated simulated command line
			String argsForDisplay = ""; //$NON-NLS-1$

			if (pStateRecord.getProperties() != null)
				for (StateRecordProperty prop : pStateRecord.getProperties()) {
					// Builds text such as "host: a; pw: XXXX; ". Passwords are masked and
					// references are followed through getValueForDisplay.
					argsForDisplay = argsForDisplay + prop.getKey() + ": " + getValueForDisplay(prop) + "; "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					// A "status" property holding a valid STATUS name, e.g. "STEP_USER_ACTION",
					// sets the simulated status. Invalid names are logged and ignored.
					if (prop.getKey().equals("status")) { //$NON-NLS-1$
						String value = prop.getSimpleValue();
						try {
							STATUS.valueOf(value);
						} catch (IllegalArgumentException e) {
							MYLOGGER.log(Level.SEVERE,
									"Not setting step status: invalid status value: " + value); //$NON-NLS-1$
							continue;
						}
						pStateRecord.setStatus(STATUS.valueOf(prop
								.getSimpleValue()));
					}

				}

			// The argument text is appended only to details that are already non-empty.
			if (!"".equals(argsForDisplay) && pStateRecord.getDetails() != null //$NON-NLS-1$
					&& !pStateRecord.getDetails().isEmpty()) {
				pStateRecord.setDetails(pStateRecord.getDetails() + " " + argsForDisplay); //$NON-NLS-1$
			}

			// don't process if error is given by
			// simulator and processAndInavoke is in simulated mode
			if (pStateRecord.getStatus().equals(STATUS.STEP_COMPLETE_WITH_ERROR)
					|| pStateRecord.getStatus().equals(STATUS.STEP_COMPLETE_WITH_WARNING)
					|| pStateRecord.getStatus().equals(STATUS.STEP_USER_ACTION)
					|| pStateRecord.getStatus().equals(STATUS.RESOLUTION_COMPLETE_OK))
				return;

			// If none of the four statuses above was set, the modelled exec_ret decides the
			// result. A missing property displays as "", which is not "0", so the status becomes
			// error.
			StateRecordProperty exec_retProp = pStateRecord
					.getProperty(METHOD_EXEC_RET_KEY);
			String exec_retVal = getValueForDisplay(exec_retProp);

			if ("0".equals(exec_retVal)) //$NON-NLS-1$
				pStateRecord.setStatus(STATUS.STEP_COMPLETE_OK);
			else
				pStateRecord.setStatus(STATUS.STEP_COMPLETE_WITH_ERROR);

		} else {

			// Real execution. The bean gets this manager so it can read other states and record
			// installs.
			String returnValue = bean.invoke(pStateRecord, this);

			// 2. push the return value into the exec_ret attribute
			StateRecordProperty retVar = new StateRecordProperty(
					METHOD_EXEC_RET_KEY);
			retVar.setType(TYPE.string);
			retVar.setSimpleValue(returnValue);
			pStateRecord.addProperty(retVar);

			// Runs after exec_ret is added, so step settings keyed on "exec_ret" can see the
			// bean's return value.
			setOutputDetailsStatus(pStateRecord);

			// don't process if error is given by
			// step_settings
			if (pStateRecord.getStatus().equals(STATUS.STEP_COMPLETE_WITH_ERROR)
					|| pStateRecord.getStatus().equals(STATUS.STEP_COMPLETE_WITH_WARNING)
					|| pStateRecord.getStatus().equals(STATUS.STEP_USER_ACTION)
					|| pStateRecord.getStatus().equals(STATUS.RESOLUTION_COMPLETE_OK))
				return;

			// Compares the raw return value, so a null return gives error.
			if ("0".equals(returnValue)) //$NON-NLS-1$
				pStateRecord.setStatus(STATUS.STEP_COMPLETE_OK);
			else
				pStateRecord.setStatus(STATUS.STEP_COMPLETE_WITH_ERROR);

		}
	}

	/**
	 * processedStateId must name an existing state, because its transitions are read without a
	 * null check.
	 */
	public StateRecord getNextState(String processedStateId) {
		// step 1. get the state that we just processed ...
		StateRecord rec = mAllStates.get(processedStateId);

		// STEP 2: look into "transitions" and find the "next state"
		String nextStateId = getNextState(rec);

		// STEP 3: retrieve the next state ... (still need to populate it)
		if ((nextStateId != null) && (mAllStates.get(nextStateId) != null)) {
			// The record returned is the one held in the map. Filled references are written into
			// it, so a later entry sees the filled text rather than the placeholders.
			StateRecord nextRecord = mAllStates.get(nextStateId);
			// a state entered again is run again, so it gets back its first status (a prompt
			// prompts again, and the status of its earlier run does not stop the new one)
			nextRecord.setStatus(XMLPDFlowParser.initialStatus(nextRecord.getClassName()));

			// STEP 4: let's retreive "conditional" properties if it's there ...
			nextRecord.evaluateAndLoadConditionalProperties(this);

			// STEP 5: refill all referenced stored properties
			fillMessagesContainingReference(nextRecord);

			return nextRecord;
		} else {
			return null;
		}
	}

	/**
	 * Fills the title, the values of string properties, the labels of label properties and the
	 * label of a text-typed "question" property. Other properties keep their text.
	 */
	private void fillMessagesContainingReference(StateRecord nextRecord) {
		// check if null
		if (nextRecord == null)
			return;

		// title
		String newTitle = fillReferencesInString(nextRecord.getTitle());
		nextRecord.setTitle(newTitle);

		// properties
		if (nextRecord.getProperties() == null)
			return;

		for (StateRecordProperty prop : nextRecord.getProperties()) {
			if (TYPE.string.equals(prop.getType())) {
				String newStr = fillReferencesInString(prop.getSimpleValue());
				prop.setSimpleValue(newStr);
			} else if (TYPE.label.equals(prop.getType())) {
				String newStr = fillReferencesInString(prop.getLabel());
				prop.setLabel(newStr);
			} else if (prop.getKey().equals("question") //$NON-NLS-1$
					&& prop.getType() == TYPE.text) {
				String newStr = fillReferencesInString(prop.getLabel());
				prop.setLabel(newStr);
			}
		}
	}

	/**
	 * Scans for each "{...}" pair and resolves the trimmed content as stateId.key. When the
	 * property has a value, every occurrence of that exact placeholder is replaced. Example: with
	 * input.host = "a$b", "Host {input.host}" becomes "Host a$b". Unresolved or empty references
	 * stay as written, and text without a closing brace ends the scan.
	 */
	private String fillReferencesInString(String str) {
		if (str != null) {
			if (str.contains("{")) { //$NON-NLS-1$

				String result = str;

				try {
					// loop through and find all references (left and right token
					// '{'
					// and '}')
					int left = 0;
					int right = 1;
					while (true) {
						// find '{'
						left = result.indexOf('{', left);
						// if not found then get out
						if (left == -1) {
							break;
						}
						// move to next character
						left = left + 1;
						// find '}' searching from left token - '{'
						right = result.indexOf('}', left);
						// if not found, then get out
						if (right == -1) {
							break;
						}
						// Keeps the untrimmed text, so "{ input.host }" is matched exactly as it
						// was written.
						String occurrence = result.substring(left, right);
						String reference = occurrence.trim();

						// The search index has already moved past '{', so skipping "{}" still
						// makes progress.
						if ("".equals(reference)) { //$NON-NLS-1$
							continue;
						}

						// now get it ...
						StateRecordProperty prop = getReferenceProperty(reference);
						if (prop != null) {

							// Dots are escaped because the placeholder becomes a regex. Other
							// characters are used as written; if the pattern fails, the catch
							// below returns what was filled so far.
							if (prop.getSimpleValue() != null) {
								// escape '.' so the occurrence can be used
								// in a regular expression
								occurrence = occurrence.replace(".", "\\."); //$NON-NLS-1$ //$NON-NLS-2$

								String replacement = prop.getSimpleValue();
								if (replacement != null) {
									// replaceAll gives backslash and '$' special meaning in a
									// replacement, so both are escaped to insert the value
									// literally.
									replacement = replacement.replace("\\", "\\\\").replace("$", "\\$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								}

								result = result.replaceAll("\\{" + occurrence + "\\}", replacement); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							}

						}

					}// end of while
				} catch (Exception e) {
					// Returns the partly filled string instead of failing the state.
					MYLOGGER.log(Level.WARNING, e.getMessage(), e);
					return result;
				}

				// put back the result
				return result;
			}
		}
		return str;
	}

	/**
	 * Tests transitions in order and takes the first match. An empty key is an unconditional
	 * default that ends the search, so any transition after it is never tried. A dotted key reads
	 * another state's property, and a plain key reads this state's own.
	 */
	private String getNextState(StateRecord pStateRecord) {

		String nextStateId = null;
		List<Transition> transitions = pStateRecord.getTransitions();

		if ((transitions == null) || (transitions.isEmpty()))
			return nextStateId;

		Iterator<Transition> itr = transitions.iterator();
		while (itr.hasNext()) {
			Transition trans = itr.next();
			String baseKey = trans.getkey();

			if ("".equals(baseKey)) { //$NON-NLS-1$
				nextStateId = trans.getTarget();
				break;
			}

			StateRecordProperty sourceProp = null;

			if (baseKey.contains(".")) { //$NON-NLS-1$
				sourceProp = getReferenceProperty(baseKey);
			} else {
				sourceProp = pStateRecord.getProperty(baseKey);
			}
			// A transition whose source property does not exist is skipped, not treated as a
			// mismatch.
			if (sourceProp == null)
				continue;

			String transVal = trans.getVal();
			// For rel transitions the value is itself a stateId.key reference. If it cannot be
			// resolved, the transition is skipped.
			if (TYPE.rel.equals(trans.getType())) {
				// transval is ref key
				StateRecordProperty valueProp = getReferenceProperty(transVal);
				transVal = (valueProp != null) ? valueProp.getSimpleValue() : null;
				if (transVal == null)
					continue;
			}

			if (Transition.OPERATOR.equal.equals(trans.getOp())) {
				String sourceVal = sourceProp.getSimpleValue();
				if (sourceVal == null)
					continue;

				if (transVal.equals(sourceVal)) {
					nextStateId = trans.getTarget();
					break;
				}
			}

			// Matches when the source value differs from the transition value. A null source still
			// skips the transition.
			if (Transition.OPERATOR.not.equals(trans.getOp())) {
				String sourceVal = sourceProp.getSimpleValue();
				if (sourceVal == null)
					continue;

				if (transVal.equals(sourceVal))
					continue;
				else {
					nextStateId = trans.getTarget();
					break;
				}
			}

			if (Transition.OPERATOR.contain.equals(trans.getOp())) {

				List<String> sourceValList = sourceProp.getValueList();
				if (sourceValList == null)
					continue;

				// split multiple values on comma
				String[] transValList = transVal.split(","); //$NON-NLS-1$
				boolean isContained = true;

				for (String oneTransVal : transValList) {

					boolean exists = false;
					for (String oneStoredVal : sourceValList) {
						if (oneTransVal.trim().equals(oneStoredVal)) {
							exists = true;
							break;
						}
					}

					isContained &= exists;
					if (!isContained)
						break;
				}

				if (isContained) {
					nextStateId = trans.getTarget();
					break;
				} else
					continue;
			}
		}

		// Null means no transition matched, and the public getNextState then returns null.
		return nextStateId;
	}

	/**
	 * Called on every invocation. The result is whatever the class's static getInstance returns.
	 * Reflection failures, such as an unknown class, propagate to the caller.
	 */
	private static IPDFunction getBeanSingleton(String beanName) throws Exception {

		Class<?> cls = Class.forName(PACKAGE_OF_BEANS + "." + beanName); //$NON-NLS-1$
		Method method = cls.getMethod(BEANS_GET_INSTANCE); // no parameters
		IPDFunction bean = (IPDFunction) method.invoke(null); // no params

		return bean;
	}

	public StateRecord getState(String stateId) {
		return mAllStates.get(stateId);
	}

	@Override
	public FlowStateBean getFlowStateBean() {
		return bean;
	}

	/** The health tests' name for getReferenceProperty. */
	public StateRecordProperty getFlowProperty(String stateIdDotKey) {
		return getReferenceProperty(stateIdDotKey);
	}

	/**
	 * The reference must split on '.' into exactly two parts: "input.host" reads property "host"
	 * of state "input", while "a.b.c" is rejected. Every failure is logged and returns null.
	 */
	@Override
	public StateRecordProperty getReferenceProperty(String stateIdDotKey) {

		if (stateIdDotKey == null) {
			MYLOGGER.log(Level.SEVERE,
					"getReferenceProperty(): reference=is empty"); //$NON-NLS-1$
			return null;
		}

		if (!stateIdDotKey.contains(".")) { //$NON-NLS-1$
			MYLOGGER.log(
					Level.SEVERE,
					"getReferenceProperty(): Invalid reference (" + stateIdDotKey + ") expected stateId.key"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		String[] state_key = stateIdDotKey.split("[.]"); //$NON-NLS-1$

		if (state_key.length != 2) {
			MYLOGGER.log(
					Level.SEVERE,
					"getReferenceProperty(): Invalid reference (" + stateIdDotKey + ") expected stateId.key"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		StateRecord state = mAllStates.get(state_key[0]);
		if (state == null) {
			MYLOGGER.log(Level.FINEST, "getReferenceProperty(): reference (" + stateIdDotKey + ") doesn't exist"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		return state.getProperty(state_key[1]);
	}

	/**
	 * stateIdKey is a bare state id, not a dotted reference. The property is added only if the
	 * state has no property with that key, so existing values are never overwritten.
	 */
	@Override
	public void setReferenceProperty(String stateIdKey,
			StateRecordProperty stateProperty) {

		if (stateIdKey == null) {
			MYLOGGER.log(Level.SEVERE,
					"*** setReferenceProperty(): stateIdKey is null ***"); //$NON-NLS-1$
			return;
		}

		if (stateProperty == null) {
			MYLOGGER.log(Level.SEVERE,
					"*** setReferenceProperty(): rmtInvProp is null ***"); //$NON-NLS-1$
			return;
		}

		StateRecord state = mAllStates.get(stateIdKey);
		if (state == null) {
			MYLOGGER.log(Level.FINEST, "*** setReferenceProperty(): reference (" + stateIdKey + ") doesn't exist ***"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		if (state.getProperty(stateProperty.getKey()) != null) {
			MYLOGGER.log(
					Level.FINEST,
					"*** setReferenceProperty(): state (" + stateIdKey + " ) already contains this property ***"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		} else {
			// add "stored" property to the state
			state.addProperty(stateProperty);
		}
	}

	/**
	 * Returns "" for a null property or an unresolved reference. A rel property is followed one
	 * level only, so a target that is itself rel shows its reference text.
	 */
	public String getValueForDisplay(StateRecordProperty property) {

		if (property == null)
			return ""; //$NON-NLS-1$

		// check if "property" is Reference, then get appropriate value
		StateRecordProperty prop = property;

		if (TYPE.rel.equals(property.getType())) {
			// this is a reference
			String reference = property.getSimpleValue();
			// need to get the state name
			prop = getReferenceProperty(reference);

			if (prop == null)
				return ""; //$NON-NLS-1$
		}

		// Multi-selection values are joined as "a, b". The leading separator from the loop is
		// removed below.
		if (TYPE.mul_sel.equals(prop.getType())) {
			// check if there are multiple selected values
			String paramVal = ""; //$NON-NLS-1$
			if (prop.getValueList() != null) {
				for (String elements : prop.getValueList()) {
					paramVal = paramVal + ", " + elements; //$NON-NLS-1$
				}
			}

			// remove the first ", "
			if (paramVal.startsWith(", ")) //$NON-NLS-1$
				return paramVal.substring(2);
			else
				return paramVal;
		} else if (TYPE.password.equals(prop.getType())) {
			return "XXXX"; //$NON-NLS-1$
		} else
			return prop.getSimpleValue();
	}

	/**
	 * Uses the same key and value matching as transitions but supports only the equal and not
	 * operators. The first match sets output and details with references filled, and sets the
	 * status if one is given. An empty key ends the scan without changing anything.
	 */
	private void setOutputDetailsStatus(StateRecord pStateRecord) {

		List<Transition> stepSettings = pStateRecord.getStepSettings();

		if ((stepSettings == null) || (stepSettings.isEmpty())) {
			return;
		}

		Iterator<Transition> itr = stepSettings.iterator();
		while (itr.hasNext()) {

			Transition conditionalSetting = itr.next();
			String baseKey = conditionalSetting.getkey();

			if ("".equals(baseKey)) {
				// this defines default
				return;
			}

			StateRecordProperty sourceProp = null;
			if (baseKey.contains(".")) {
				sourceProp = getReferenceProperty(baseKey);
			} else {
				sourceProp = pStateRecord.getProperty(baseKey);
			}
			if (sourceProp == null)
				continue;

			String transVal = conditionalSetting.getVal();
			if (TYPE.rel.equals(conditionalSetting.getType())) {
				// transval is ref key
				StateRecordProperty valueProp = getReferenceProperty(transVal);
				transVal = (valueProp != null) ? valueProp.getSimpleValue() : null;
				if (transVal == null)
					continue;
			}

			if (Transition.OPERATOR.equal.equals(conditionalSetting.getOp())) {
				String sourceVal = sourceProp.getSimpleValue();
				if (sourceVal == null)
					continue;

				if (transVal.equals(sourceVal)) {
					String str = conditionalSetting.getOutput();
					if (str != null && !str.isEmpty()) {
						str = fillReferencesInString(str);
						pStateRecord.setOutput(str);
					}
					str = conditionalSetting.getDetails();
					if (str != null && !str.isEmpty()) {
						str = fillReferencesInString(str);
						pStateRecord.setDetails(str);
					}
					STATUS status = conditionalSetting.getStatus();
					if (status != null) {
						pStateRecord.setStatus(status);
					}

					return;
				}
			}

			if (Transition.OPERATOR.not.equals(conditionalSetting.getOp())) {
				String sourceVal = sourceProp.getSimpleValue();
				if (sourceVal == null)
					continue;

				if (transVal.equals(sourceVal))
					continue;
				else {
					String str = conditionalSetting.getOutput();
					if (str != null && !str.isEmpty()) {
						str = fillReferencesInString(str);
						pStateRecord.setOutput(str);
					}
					str = conditionalSetting.getDetails();
					if (str != null && !str.isEmpty()) {
						str = fillReferencesInString(str);
						pStateRecord.setDetails(str);
					}
					STATUS status = conditionalSetting.getStatus();
					if (status != null) {
						pStateRecord.setStatus(status);
					}
					return;
				}
			}

		}

	}

	/**
	 * Inner class, so each instance belongs to one manager. Each map is keyed by address and holds
	 * the names installed there, in plain HashMaps with no locking.
	 */
	public class FlowStateBean {

		private Map<String, Set<String>> remoteExecComponentMap = new HashMap<String, Set<String>>();
		private Map<String, Set<String>> scriptMap = new HashMap<String, Set<String>>();

		public boolean isScriptInstalled(String ipaddress, String scriptName) {

			Set<String> scripts = scriptMap.get(ipaddress);
			if (scripts != null && scripts.contains(scriptName)) {
				MYLOGGER.finest("Script: " + scriptName + " already installed on ipaddress: " + ipaddress); //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}

			return false;
		}

		public void addScriptInstalled(String ipaddress, String scriptName) {

			// Creates the set on the first install for an address. Adding a name twice has no
			// further effect.
			Set<String> scripts = scriptMap.get(ipaddress);
			if (scripts == null) {
				scripts = new HashSet<String>();
				scriptMap.put(ipaddress, scripts);
			}
			scripts.add(scriptName);
		}

		public boolean isInstalledRemoteExec(String ipaddress, String compName) {
			Set<String> comps = remoteExecComponentMap.get(ipaddress);
			if (comps != null && comps.contains(compName)) {
				MYLOGGER.finest("Remote exec component: " + compName + " already installed on ipaddress: " + ipaddress); //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
			return false;
		}

		public void addRemoteExecInstalled(String ipaddress, String compName) {
			// Same get-or-create pattern as scripts, kept in a separate map, so a script and a
			// component with the same name do not collide.
			Set<String> comps = remoteExecComponentMap.get(ipaddress);
			if (comps == null) {
				comps = new HashSet<String>();
				remoteExecComponentMap.put(ipaddress, comps);
			}
			comps.add(compName);
		}
	}
}
