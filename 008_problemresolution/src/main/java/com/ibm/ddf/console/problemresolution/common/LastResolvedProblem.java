/*
 * Keeps one shared record of the problem being resolved and the displayable steps logged for it.
 * progressResolution, pauseResolution, abortResolution and completeResolution write a status into
 * the held descriptor, and all but pause also set the static flag in ResolveProblemRunningFlag;
 * the isResolution queries read that status back. setProblem swaps the descriptor, clears the flag
 * and empties the steps, so it must come before a new problem's steps are added. Mutators lock the
 * singleton, but the status queries and getStepsList do not.
 */
package com.ibm.ddf.console.problemresolution.common;

import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor.PROBLEM_STATUS;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.problemresolution.ProblemResolutionLogger;
import com.ibm.ddf.console.utils.Copyright;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class LastResolvedProblem {
	private static LastResolvedProblem inst = null;
	
	private ProblemDescriptor problemDescriptor = null;
	
	/**
	 * Holds only displayable steps, in the order they were added; emptied by setProblem and
	 * cleanSteps.
	 */
	private List<ResolutionStep> stepsList = new ArrayList<ResolutionStep>();

	public static synchronized LastResolvedProblem getInstance() {
		if (inst == null) {
			inst = new LastResolvedProblem();
		}
		
		return inst;
	}

	/**
	 * Every status query returns false when no descriptor is set, so before setProblem all four
	 * report false.
	 */
	public boolean isResolutionAborted() {
		if (problemDescriptor != null) {
			if (problemDescriptor.getStatus() == PROBLEM_STATUS.ABORT) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}

	public boolean isResolutionPaused() {
		if (problemDescriptor != null) {
			if (problemDescriptor.getStatus() == PROBLEM_STATUS.PAUSE) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;		
	}

	/**
	 * Stamps the current time as the complete time but leaves the running flag untouched, unlike
	 * abort and complete.
	 */
	public synchronized void pauseResolution() {
		if (problemDescriptor != null) {
			problemDescriptor.setStatus(PROBLEM_STATUS.PAUSE);
			problemDescriptor.setCompleteTime(new Timestamp(System.currentTimeMillis()));
		}
	}

	public synchronized void abortResolution() {
		if (problemDescriptor != null) {
			problemDescriptor.setStatus(PROBLEM_STATUS.ABORT);
			problemDescriptor.setCompleteTime(new Timestamp(System.currentTimeMillis()));
		}
		
		// Runs even when no descriptor is held, so the flag is cleared regardless.
		ResolveProblemRunningFlag.setResolutionInProgress(false);		
	}

	public boolean isResolutionInProgress() {
		if (problemDescriptor != null) {
			if (problemDescriptor.getStatus() == PROBLEM_STATUS.IN_PROGRESS) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;			
	}

	/**
	 * Sets no complete time, and sets the flag to true even when no descriptor is held.
	 */
	public synchronized void progressResolution() {
		if (problemDescriptor != null) {
			problemDescriptor.setStatus(PROBLEM_STATUS.IN_PROGRESS);
		}
		
		ResolveProblemRunningFlag.setResolutionInProgress(true);		
	}

	public boolean isResolutionCompleted() {
		if (problemDescriptor != null) {
			if (problemDescriptor.getStatus() == PROBLEM_STATUS.COMPLETE) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;		
	}

	public synchronized void completeResolution() {
		if (problemDescriptor != null) {
			problemDescriptor.setStatus(PROBLEM_STATUS.COMPLETE);
			problemDescriptor.setCompleteTime(new Timestamp(System.currentTimeMillis()));
		}
		
		ResolveProblemRunningFlag.setResolutionInProgress(false);		
	}

	public String getProblemID() {
		if (problemDescriptor != null) {
			return problemDescriptor.getId();
		}
		
		return null;
	}

	public ProblemDescriptor getProblemDescriptor() {
		if (problemDescriptor != null) {
			return problemDescriptor;
		}
		
		return null;		
	}
	
	/**
	 * Returns the backing list itself, so later addStep, removeLastStep or setProblem calls show
	 * through this reference.
	 */
	public List<ResolutionStep> getStepsList() {
		return stepsList;
	}
	
	/**
	 * Steps that are not displayable are dropped without notice; a null step throws
	 * NullPointerException.
	 */
	public synchronized void addStep(ResolutionStep step) {
		if (step.isDisplayable()) {
			stepsList.add(step);
		}
	}

	public synchronized ResolutionStep getLastStep() {
		if (stepsList.size() == 0) return null;
		
		return stepsList.get(stepsList.size() - 1);
	} 

	/**
	 * Pops the newest step; with an empty list it returns null and changes nothing.
	 */
	public synchronized ResolutionStep removeLastStep() {
		ResolutionStep lastStep = getLastStep();
		
		if (lastStep != null) {
			stepsList.remove(stepsList.size() - 1);
		}

		return lastStep;
	}

	public synchronized void cleanSteps() {
		stepsList.clear();
	}
	
	/**
	 * Null clears the held problem, after which status queries give false and getProblemID gives
	 * null; only non-null problems are logged.
	 */
	public synchronized void setProblem(ProblemDescriptor problemDescriptor) {
		if (problemDescriptor != null) {
			ProblemResolutionLogger.getInstance().debug("Set resolve problem, id: " + problemDescriptor.getId());
		}
		
		this.problemDescriptor = problemDescriptor;
		
		// A new problem starts as not running with no steps; progressResolution is what marks it
		// running.
		ResolveProblemRunningFlag.setResolutionInProgress(false);
		
		stepsList.clear();
	}
}
