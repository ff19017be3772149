/*
 * Keeps the one problem currently selected, apart from the one being resolved in
 * LastResolvedProblem, and exposes read-through getters over its descriptor. setProblem replaces
 * the descriptor under the instance lock, while every getter is unsynchronized. When nothing is
 * selected each getter returns null, except getProblemStatus.
 */
package com.ibm.ddf.console.problemresolution.common;

import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor.PROBLEM_STATUS;
import com.ibm.ddf.console.problemresolution.ProblemResolutionLogger;
import com.ibm.ddf.console.utils.Copyright;

import java.sql.Timestamp;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class SelectedProblem {
	private static SelectedProblem inst = null;
	
	private ProblemDescriptor problemDescriptor = null;

	public static synchronized SelectedProblem getInstance() {
		if (inst == null) {
			inst = new SelectedProblem();
		}
		
		return inst;
	}

	public String getProblemID() {
		if (problemDescriptor != null) {
			return problemDescriptor.getId();
		}
		
		return null;
	}
	
	public String getDetailsTitle() {
		if (problemDescriptor != null) {
			return problemDescriptor.getDetailsTitle();
		}
		
		return null;		
	}

	public String getDetails() {
		if (problemDescriptor != null) {
			return problemDescriptor.getDetails();
		}
		
		return null;				
	}

	/**
	 * The title is the descriptor's name, not its details title.
	 */
	public String getTitle() {
		if (problemDescriptor != null) {
			return problemDescriptor.getName();
		}
		
		return null;
	}

	public ProblemDescriptor getProblemDescriptor() {
		return problemDescriptor;
	}

	/**
	 * Gives PROBLEM_STATUS.UNKNOWN rather than null when nothing is selected, so callers can
	 * compare or switch on the result without a null check.
	 */
	public PROBLEM_STATUS getProblemStatus() {
		if (problemDescriptor != null) {
			return problemDescriptor.getStatus();
		}
		
		return PROBLEM_STATUS.UNKNOWN;
	}

	public Timestamp getCompleteTime() {
		if (problemDescriptor != null) {
			return problemDescriptor.getCompleteTime();
		}

		return null;
	}
	
	/**
	 * Null clears the selection and skips the log line; unlike LastResolvedProblem.setProblem,
	 * this leaves the running flag alone.
	 */
	public synchronized void setProblem(ProblemDescriptor problemDescriptor) {
		if (problemDescriptor != null) {
			ProblemResolutionLogger.getInstance().debug("Select problem, id: " + problemDescriptor.getId());
		}
		
		this.problemDescriptor = problemDescriptor;
	}
}
