/*
 * Stores, per problem ID, a snapshot list of resolution steps. addItem puts a new ResolutionStep
 * object, filled by assign, in place of each source step, so adding to or removing from the source
 * list later leaves the history unchanged. getStepsList returns the stored list itself, or null
 * for an unknown ID.
 */
package com.ibm.ddf.console.problemresolution.common.history;

import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class ResolvedProblemsHistory {
	private static ResolvedProblemsHistory inst = null;
	
	private HashMap<String, List<ResolutionStep>> stepsMap = new HashMap<String, List<ResolutionStep>>();

	public static synchronized ResolvedProblemsHistory getInstance() {
		if (inst == null) {
			inst = new ResolvedProblemsHistory();
		}
		
		return inst;
	}
	
	public void addItem(String problemID, List<ResolutionStep> stepsList) {
		// Re-adding an existing ID reuses and empties its list, so a list obtained earlier from
		// getStepsList shows the new contents; the HashMap is unlocked and accepts a null ID.
		List<ResolutionStep> newStepsList = stepsMap.get(problemID);
		
		if (newStepsList != null) {
			newStepsList.clear();
		} else {
			newStepsList = new ArrayList<ResolutionStep>();
			
			stepsMap.put(problemID, newStepsList);
		}
		
		for (ResolutionStep step : stepsList) {
			// Each copy gets the source step's ID through the constructor, then assign fills in
			// the rest.
			ResolutionStep cloneStep = new ResolutionStep(step.getId());
			cloneStep.assign(step);
			
			newStepsList.add(cloneStep);
		}
	}
	
	public List<ResolutionStep> getStepsList(String problemID) {
		return stepsMap.get(problemID);
	}
	
	/**
	 * Removing an unknown ID does nothing.
	 */
	public void removeItem(String problemID) {
		stepsMap.remove(problemID);
	}
}
