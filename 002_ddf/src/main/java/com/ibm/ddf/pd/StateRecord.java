/*
 * Holds one step of a resolution flow: its id, handler class name, display texts, status, and the
 * properties the step reads and writes. Properties come in two sets: the plain list, and lists
 * keyed by a Condition that are merged into the plain list only when
 * evaluateAndLoadConditionalProperties finds the condition true. Transitions and settings pair
 * Conditions with a target or with a status and texts. deepClone builds a copy whose properties,
 * conditions, transitions and settings are cloned one by one. PDModule writes user values into the
 * properties and marks the status on failure. RetParseData bundles a map of states with import
 * names and a set of VRMF versions.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright
(                                                                                                                                                                                                                                    
"\n\nLicensed Materials - Property of IBM\n\n" + 
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" + 
"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
)

public class StateRecord {

	// Every new record starts as STEP_INIT; PDModule sets STEP_COMPLETE_WITH_ERROR when executing
	// the step throws.
	public enum STATUS { STEP_INIT, //step is initialized
		STEP_COMPLETE_OK, //step is complete with no errors
		STEP_COMPLETE_WITH_WARNING, //step is complete with warnings
		STEP_COMPLETE_WITH_ERROR, //step is complete but with error
		STEP_USER_INPUT,
		STEP_YES_NO_CANCEL_DIALOG,
		STEP_INSTRUCTION_DIALOG,
		RESOLUTION_COMPLETE_OK, //problem solution is complete
		STEP_USER_ACTION //step record ask from user to take an action
	};
	

	// Pairs an optional Condition with the status, output and details that go with it.
	public static class Setting
	{
		private Condition condition;
		private STATUS status;
		
		private String output;
		private String details;
		
		public Setting(Condition condition, STATUS status, String output,
				String details) {
			super();
			this.condition = condition;
			this.status = status;
			this.output = output;
			this.details = details;
		}
		
		public Condition getCondition() {
			return condition;
		}
		public STATUS getStatus() {
			return status;
		}
		public String getOutput() {
			return output;
		}
		public String getDetails() {
			return details;
		}

		/**
		 * Clones the condition when there is one; the strings and the enum value are shared, since
		 * they are immutable.
		 */
		public Setting deepClone()
		{
			if (condition == null)
				return new Setting(null, status, output, details);

			return new Setting(condition.deepClone(), status, output, details);
		}
	}


	// Pairs an optional Condition with the target string.
	public static class Transition
	{
		private Condition condition;
		private String target;

		public Transition(Condition condition, String target) {
			super();
			this.condition = condition;
			this.target = target;
		}

		public Condition getCondition() {
			return condition;
		}

		public String getTarget() {
			return target;
		}
		
		/**
		 * A null condition stays null in the copy; otherwise the condition is deep-cloned.
		 */
		public Transition deepClone()
		{
			if (condition == null)
				return new Transition(null, target);
			
			return new Transition(condition.deepClone(), target);
		}
	}

	private String id; //unique identifier for each state
	// The setter parameter is named methodName but writes this field.
	private String className;//name of the function that handles the need of this state
	
	// Null until setTransitions is called, and deepClone keeps it null in that case.
	private List<Transition> transitions = null;
	private List<Setting> stepSettings = null;
	
	// Empty-string defaults keep toString and PDModule's log lines free of "null" unless a setter
	// passes null.
	private String title=""; //describe shortly the step
	private STATUS status = STATUS.STEP_INIT; //status of the state, initialize as initialization
	private String output=""; //result of the call method
	private String details=""; //in case the user is asked to take an action provide details
	
	private boolean isSimulator = false; // indicate if this step is just for simulation

	public boolean isSimulator() {
		return isSimulator;
	}

	public void setSimulator(boolean isSimulator) {
		this.isSimulator = isSimulator;
	}


	// Stored in milliseconds; setSimDelay takes whole seconds as text.
	private int simDelay = 0;   // the time delay that the simulator used to calculate output

	public int getSimDelay() {
		return simDelay;
	}

	// Parses the text as seconds and multiplies by 1000. For example "3" gives 3000, "-2" gives
	// -2000, and null or "abc" gives 0.
	public void setSimDelay(String delay) {
		if (delay == null)
			simDelay = 0;
		else try {
			simDelay = Integer.parseInt(delay) * 1000;  // store it in millisecond representation
		} catch (NumberFormatException ex) {
			simDelay = 0;
		}
	}

	
	private boolean isDisplayable = true; // indicate if this step should be displayed to UI or not

	public void setDisplayable(boolean display) {
		this.isDisplayable = display;
	}
	public boolean isDisplayable() {
		return isDisplayable;
	}

	
	// The plain property list, where keys are kept unique by addProperty. It is null until the
	// first property is added.
	private List<StateRecordProperty> stepProperties = null; //parameters required to accomplish the method needs
	// Lists merged into stepProperties only when their condition evaluates true.
	private Map<Condition, List<StateRecordProperty>> conditionalStepProperties = null; //parameters required based on the condition
	
	public StateRecord(String id)
	{
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}
    
	public String getTitle() {
		return title;
	}
	
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public void setStatus(STATUS status) {
		this.status = status;
	}

	public STATUS getStatus() {
		return status;
	}
	
	public String getOutput() {
		return output;
	}
	
	public void setOutput(String output) {
		this.output = output;
	}

	public String getDetails() {
		return details;
	}
	
	public void setDetails(String details) {
		this.details = details;
	}
	
	public List<Transition> getTransitions() {
		return transitions;
	}
    
	public List<Setting> getStepSettings() {
		return stepSettings;
	}
	
	public void setTransitions(List<Transition> transitions) {
		this.transitions = transitions;
	}
    
	public void setStepSettings(List<Setting> settings) {
		this.stepSettings = settings;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String methodName) {
		this.className = methodName;
	}

	// Returns the first property whose key equals the argument, or null when there is none or the
	// list was never created.
	public StateRecordProperty getProperty(String key)
	{
		if (stepProperties == null)
			return null;
	 
		for (StateRecordProperty prop : stepProperties) {
			if (prop.getKey().equals(key))
				return prop;
		}
		
		return null;
	}
	
	// Replaces any property with the same key, and the new one goes to the end. Example: with [a,
	// b], adding a new a gives [b, a(new)].
	public void addProperty(StateRecordProperty property)
	{
		if (stepProperties == null)
			stepProperties = new ArrayList<StateRecordProperty>();
		
		//remove property with the same id if exists
		StateRecordProperty propWithSameKey = getProperty(property.getKey());
		
		if (propWithSameKey != null)
		{
			stepProperties.remove(propWithSameKey);
		}
		
		//adding the property to the list of properties
		stepProperties.add(property);
	}
	
	public List<StateRecordProperty> getProperties()
	{
		return stepProperties;
	}
	
	// A null argument is ignored. Each entry goes through addProperty, so a later entry with a
	// duplicate key replaces an earlier one.
	public void addProperties(List<StateRecordProperty> properties) {
		if (properties == null)
			return;
		
		if (stepProperties == null)
			stepProperties = new ArrayList<StateRecordProperty>();
		
		for (StateRecordProperty prop : properties) {
			addProperty(prop);
		}
	}

	// A condition already present as a key has its list replaced, not extended.
	public void addPropertyWithCondition(Condition condition, 
	                                                     List<StateRecordProperty> properties) {
		if (conditionalStepProperties == null)
			conditionalStepProperties = new HashMap<Condition, List<StateRecordProperty>>();
		
		conditionalStepProperties.put(condition, properties);
	}
	
	public void addConditionalProperties(Map<Condition, List<StateRecordProperty>> condition_props) {
		if (condition_props == null)
			return;
		
		if (conditionalStepProperties == null)
			conditionalStepProperties = new HashMap<Condition, List<StateRecordProperty>> ();
		
		conditionalStepProperties.putAll(condition_props);
	}

	
	// Evaluates every stored condition against referenceRetriever and merges the properties of
	// each true one into the plain list, replacing same-key properties. HashMap iteration order is
	// not defined, so when two true conditions carry the same key, which value survives is not
	// fixed. An exception thrown by a condition stops the loop, leaving earlier merges in place.
	public void evaluateAndLoadConditionalProperties(IStateProperty referenceRetriever) throws Exception
	{
		if (conditionalStepProperties != null) {
			//evaluate each condition at the time
			for (Condition condition : conditionalStepProperties.keySet()) {
				//if condition is true then the property should be injected to the current state record
				if (condition.evaluate(referenceRetriever) == true) {			
					addProperties(conditionalStepProperties.get(condition));
				}
			}
		}
	}

	// Lists only id, title, status, output and details, one per line, each preceded by a newline.
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(1000);
		
		sb.append("\nid: " + id);
		sb.append("\ntitle: " + title);
		sb.append("\nstatus: " + status);
		sb.append("\noutput: " + output);
		sb.append("\ndetails: " + details);
		
		return sb.toString();
	}

	// Copies the scalar fields directly and rebuilds every collection that is not null. Each
	// property, condition, transition and setting is cloned, so changes to the copy's objects do
	// not reach this record. A collection that is null here stays null in the copy.
	public StateRecord deepClone()
	{
		StateRecord newState = new StateRecord(id);

		newState.className = className;
		newState.title = title;
		newState.status = status;
		newState.output = output;
		newState.details = details;
		newState.isSimulator = isSimulator;
		newState.simDelay = simDelay;
		newState.isDisplayable = isDisplayable;  

		if (stepProperties != null) 
		{	newState.stepProperties = new ArrayList();

		for (StateRecordProperty prop : stepProperties) {
			newState.stepProperties.add(prop.deepClone());
		}
		}

		if (conditionalStepProperties != null)
		{
			newState.conditionalStepProperties = new HashMap();

			for (Condition condition : conditionalStepProperties.keySet()) {
				List<StateRecordProperty> propList = conditionalStepProperties.get(condition);
				List<StateRecordProperty> newList = null;

				if (propList != null) {
					newList = new ArrayList();

					for (StateRecordProperty prop : propList) {
						newList.add(prop.deepClone());
					}
				}

				// The cloned condition becomes the new key, so the copy's map holds no Condition
				// objects shared with this record.
				newState.addPropertyWithCondition(condition.deepClone(), newList);
			}
		}

		if (transitions != null)
		{
			newState.transitions = new ArrayList();

			for (Transition transition : transitions) {
				newState.transitions.add(transition.deepClone());
			}
		}

		if (stepSettings != null)
		{
			newState.stepSettings = new ArrayList();

			for (Setting setting : stepSettings) {
				newState.stepSettings.add(setting.deepClone());
			}
		}

		return newState;
	}
	

	// Result holder pairing parsed states, keyed by id, with the import list; versions are
	// attached afterwards through setVersions.
	public static class RetParseData {
		protected List<String> imports;
		protected Map<String,StateRecord> mStates;
		protected Set<VRMF> dsVersions;

		public RetParseData(Map<String, StateRecord> states, List<String> imports) {
			mStates = states;
			this.imports = imports;
		}

		public void setVersions(Set<VRMF> versions) {
			dsVersions = versions;
		}

		public Set<VRMF> getVersions() {
			return dsVersions;
		}
		
	}
}
