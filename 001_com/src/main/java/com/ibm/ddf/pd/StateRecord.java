/*
 * One step of a problem-resolution flow: its id, the class name logged as the step's function,
 * display texts, status, simulation settings, properties and outgoing transitions. Properties come
 * in two groups: unconditional ones in stepProperties, and lists keyed by Condition that
 * evaluateAndLoadConditionalProperties merges into stepProperties when their condition holds.
 * deepClone rebuilds every list and property so that a cloned flow can be changed without touching
 * its template. RetParseData bundles a map of parsed states with the initial state id and a set of
 * versions.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.consistency.compat.VRMF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StateRecord {

	public enum STATUS {
		STEP_INIT,
		STEP_COMPLETE_OK,
		STEP_COMPLETE_WITH_WARNING,
		STEP_COMPLETE_WITH_ERROR,
		STEP_USER_INPUT,
		STEP_YES_NO_CANCEL_DIALOG,
		STEP_INSTRUCTION_DIALOG,
		RESOLUTION_COMPLETE_OK,
		STEP_USER_ACTION
	};

	/**
	 * PDModule logs this value as the step's function name.
	 */
	private String className;

	/**
	 * Transitions and step settings are both Transition objects; Transition.deepClone rebuilds
	 * each one with the constructor that matches its kind.
	 */
	private List<Transition> transitions = null;

	private List<Transition> stepSettings = null;

	private String id;
	private String title = "";
	private STATUS status = STATUS.STEP_INIT;
	private String output = "";
	private String details = "";
	private boolean isSimulator = false;
	/**
	 * Milliseconds, derived from a string of seconds in setSimDelay.
	 */
	private int simDelay = 0;
	private boolean isDisplayable = true;

	/**
	 * Each condition maps to the properties added to stepProperties when that condition evaluates
	 * true.
	 */
	private Map<Condition, List<StateRecordProperty>> conditionalStepProperties = null;

	private List<StateRecordProperty> stepProperties = null;

	public boolean isSimulator() {
		return isSimulator;
	}

	public void setSimulator(boolean isSimulator) {
		this.isSimulator = isSimulator;
	}

	public int getSimDelay() {
		return simDelay;
	}

	/**
	 * Converts seconds to milliseconds: "3" gives 3000. Null or non-numeric text gives 0. The int
	 * multiplication overflows for inputs above 2147483 seconds.
	 */
	public void setSimDelay(String delay) {

		if (delay == null) {
			simDelay = 0;
		} else {
			try {
				simDelay = Integer.parseInt(delay) * 1000;
			} catch (NumberFormatException ex) {
				simDelay = 0;
			}
		}
	}

	public void setDisplayable(boolean display) {
		this.isDisplayable = display;
	}

	public boolean isDisplayable() {
		return isDisplayable;
	}

	public StateRecord(String id) {
		this.id = id;
	}

	/**
	 * Strings and enum values are shared because they are immutable. Every list is rebuilt, and
	 * its elements are copied through their own deepClone.
	 */
	public StateRecord deepClone() {
		StateRecord newState = new StateRecord(this.id);

		newState.className = this.className;
		newState.title = this.title;
		newState.status = this.status;
		newState.output = this.output;
		newState.details = this.details;
		newState.isSimulator = this.isSimulator;
		newState.simDelay = this.simDelay;
		newState.isDisplayable = this.isDisplayable;

		if (stepProperties != null) {
			newState.stepProperties = new ArrayList<StateRecordProperty>();
			for (StateRecordProperty prop : stepProperties) {
				newState.stepProperties.add(prop.deepClone());
			}
		}

		if (conditionalStepProperties != null) {
			newState.conditionalStepProperties = new HashMap<Condition, List<StateRecordProperty>>();
			// Condition keys are cloned as well; a null property list is kept as null in the copy.
			for (Condition condition : conditionalStepProperties.keySet()) {
				List<StateRecordProperty> propList = conditionalStepProperties.get(condition);
				List<StateRecordProperty> newList = null;
				if (propList != null) {
					newList = new ArrayList<StateRecordProperty>();
					for (StateRecordProperty prop : propList) {
						newList.add(prop.deepClone());
					}
				}
				newState.addPropertyWithCondition(condition.deepClone(), newList);
			}
		}

		if (transitions != null) {
			newState.transitions = new ArrayList<StateRecord.Transition>();
			for (Transition transition : transitions) {
				newState.transitions.add(transition.deepClone());
			}
		}

		if (stepSettings != null) {
			newState.stepSettings = new ArrayList<Transition>();
			for (Transition setting : stepSettings) {
				newState.stepSettings.add(setting.deepClone());
			}
		}

		return newState;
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

	public List<Transition> getStepSettings() {
		return stepSettings;
	}

	public void setTransitions(List<Transition> transitions) {
		this.transitions = transitions;
	}

	public void setStepSettings(List<Transition> transitions) {
		this.stepSettings = transitions;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String methodName) {
		this.className = methodName;
	}

	public StateRecordProperty getProperty(String key) {
		if (stepProperties == null)
			return null;

		// Linear search that returns the first property whose key matches.
		for (StateRecordProperty prop : stepProperties) {
			if (prop.getKey().equals(key))
				return prop;
		}

		return null;
	}

	public void addProperty(StateRecordProperty property) {
		if (stepProperties == null)
			stepProperties = new ArrayList<StateRecordProperty>();

		// Replaces any property with the same key; the new one is appended at the end, so the list
		// order can change.
		StateRecordProperty propWithSameKey = getProperty(property.getKey());
		if (propWithSameKey != null)
			stepProperties.remove(propWithSameKey);

		stepProperties.add(property);
	}

	public List<StateRecordProperty> getProperties() {
		return stepProperties;
	}

	/**
	 * Unlike addProperty, this does no duplicate-key check, so getProperty returns whichever of
	 * the duplicates comes first.
	 */
	public void addProperties(List<StateRecordProperty> properties) {
		if (properties == null)
			return;

		if (stepProperties == null)
			stepProperties = new ArrayList<StateRecordProperty>();

		stepProperties.addAll(properties);
	}

	public void addPropertyWithCondition(Condition condition, List<StateRecordProperty> properties) {
		if (conditionalStepProperties == null)
			conditionalStepProperties = new HashMap<Condition, List<StateRecordProperty>>();

		// A condition equal to an existing key replaces that key's whole list.
		conditionalStepProperties.put(condition, properties);
	}

	public void addConditionalProperties(Map<Condition, List<StateRecordProperty>> condition_props) {
		if (condition_props == null)
			return;

		if (conditionalStepProperties == null)
			conditionalStepProperties = new HashMap<Condition, List<StateRecordProperty>>();

		conditionalStepProperties.putAll(condition_props);
	}

	/**
	 * Can be called repeatedly. Properties loaded by an earlier call are first removed, which also
	 * removes any unconditional property equal to one of them, and then the lists of conditions
	 * that now evaluate true are re-added. For example, if condition C held last time and now
	 * fails, C's properties disappear.
	 */
	public void evaluateAndLoadConditionalProperties(IStateProperty referenceRetriever) {
		// remove the former loaded properties
		if (conditionalStepProperties != null && stepProperties != null) {
			for (List<StateRecordProperty> properties : conditionalStepProperties.values()) {
				stepProperties.removeAll(properties);
			}
		}

		if (conditionalStepProperties != null) {
			if (stepProperties == null)
				stepProperties = new ArrayList<StateRecordProperty>();

			for (Condition condition : conditionalStepProperties.keySet()) {
				if (condition.evaluate(referenceRetriever))
					stepProperties.addAll(conditionalStepProperties.get(condition));
			}
		}
	}

	@Override
	public String toString() {
		// 1000 is only an initial capacity hint for the builder.
		StringBuilder sb = new StringBuilder(1000);
		sb.append("\nid: " + id);
		sb.append("\ntitle: " + title);
		sb.append("\nstatus: " + status);
		sb.append("\noutput: " + output);
		sb.append("\ndetails: " + details);

		return sb.toString();
	}

	/**
	 * A Transition built with the first constructor carries a target. One built with the second
	 * constructor is a step setting carrying output, details and status. key, op, type and val
	 * hold a comparison in both kinds.
	 */
	public static class Transition {

		public enum OPERATOR {
			equal,
			not,
			contain
		};

		private String key;
		private OPERATOR op;
		private StateRecordProperty.TYPE type;
		private String val;
		private String target;

		/**
		 * Fixed at construction and has no setter; deepClone relies on it to pick the matching
		 * constructor.
		 */
		private boolean isStepSetting = false;

		private String output;
		private String details;
		private STATUS status;

		public Transition(String key, OPERATOR op, StateRecordProperty.TYPE type, String val, String target) {
			this.key = key;
			this.op = op;
			this.type = type;
			this.val = val;
			this.target = target;
		}

		public Transition(String key, OPERATOR op, StateRecordProperty.TYPE type, String val, String ouput, String details, STATUS status) {
			this.isStepSetting = true;
			this.key = key;
			this.op = op;
			this.type = type;
			this.val = val;

			this.output = ouput;
			this.details = details;
			this.status = status;
		}

		/**
		 * The step-setting constructor takes no target, so a target set through setTarget on a
		 * step setting is not carried into the clone.
		 */
		public Transition deepClone() {
			Transition newTransition;

			if (this.isStepSetting)
				newTransition = new Transition(this.key, this.op, this.type, this.val, this.output, this.details, this.status);
			else
				newTransition = new Transition(this.key, this.op, this.type, this.val, this.target);

			return newTransition;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setOp(OPERATOR op) {
			this.op = op;
		}

		public void setType(StateRecordProperty.TYPE type) {
			this.type = type;
		}

		public void setVal(String val) {
			this.val = val;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public String getkey() {
			return key;
		}

		public OPERATOR getOp() {
			return op;
		}

		public StateRecordProperty.TYPE getType() {
			return type;
		}

		public String getVal() {
			return val;
		}

		public String getTarget() {
			return target;
		}

		public String getOutput() {
			return output;
		}

		public String getDetails() {
			return details;
		}

		public STATUS getStatus() {
			return status;
		}

	}

	/**
	 * Groups parsed states keyed by state id with the id of the initial state. The versions set is
	 * supplied separately through setVersions.
	 */
	public static class RetParseData {
		protected Map<String, StateRecord> mStates;
		protected String initStateId;
		protected Set<VRMF> dsVersions;

		public RetParseData(Map<String, StateRecord> states, String initId) {
			mStates = states;
			initStateId = initId;
		}

		/**
		 * dsVersions stays null until this is called.
		 */
		public void setVersions(Set<VRMF> versions) {
			dsVersions = versions;
		}

		public Set<VRMF> getVersions() {
			return dsVersions;
		}

	}

}
