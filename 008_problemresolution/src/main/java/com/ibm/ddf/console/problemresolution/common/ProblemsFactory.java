/*
 * Gives one access point to the shared problem-resolution singletons (last resolved problem,
 * selected problem and resolved history), fetching each from its own getInstance on every call. It
 * also holds a run-all mode flag that callers set and read; the flag is a plain unsynchronized
 * field of this singleton and starts false.
 */
package com.ibm.ddf.console.problemresolution.common;

import com.ibm.ddf.console.problemresolution.common.history.ResolvedProblemsHistory;
import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class ProblemsFactory {
	private static ProblemsFactory inst = null;
	
	private boolean isRunAllMode = false;
	
	public static synchronized ProblemsFactory getInstance() {
		if (inst == null) {
			inst = new ProblemsFactory();
		}
		
		return inst;
	}
	
	public LastResolvedProblem getLastResolvedProblem() {
		return LastResolvedProblem.getInstance();
	}
	
	public SelectedProblem getSelectedProblem() {
		return SelectedProblem.getInstance();
	}

	public ResolvedProblemsHistory getResolvedProblemsHistory() {
		return ResolvedProblemsHistory.getInstance();
	}
	
	public void setRunAllMode(boolean runAll) {
		isRunAllMode = runAll;
	}
	
	public boolean isRunAllMode() {
		return isRunAllMode;
	}
}
