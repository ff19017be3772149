/*
 * Static helpers that BaseProblemResolutionExecutor.executeStep calls for the interactive and
 * control-state parts of a step. Each make* method works on the last step of the factory's
 * LastResolvedProblem and asks the status view for the user's response. If the user answers, the
 * response is recorded on the step and the method returns true; if not, the resolution is paused,
 * a "RESOLUTION_PAUSED" marker step is appended and the method returns false.
 * userAbortedOrPausedProblemResolution reads the abort and pause flags and appends the matching
 * marker, adding aborted resolutions to the history.
 */
package com.ibm.ddf.console.problemresolution.executors;

import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepProperty;
import com.ibm.ddf.console.problemresolution.ProblemsDescriptionView;
import com.ibm.ddf.console.problemresolution.ProblemsStatusView;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class ProblemResolutionExecutorUtils {
	/**
	 * On acceptance the step is reset to STEP_INIT so the caller goes on to execute it, and its
	 * details become a readable summary of the entered properties.
	 */
	public static boolean makeUserInputStep(ProblemsStatusView statusView, ProblemsDescriptionView problemsDescriptionView, ProblemsFactory problemsFactory) {
		LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

		ResolutionStep p = lastResolvedProblem.getLastStep();

		if (statusView.acceptUserInput(p)) {
			p.setStatus(ResolutionStep.STATUS.STEP_INIT);
			p.setOutput(Messages.ACCEPTED_USER_INPUT);
			p.setDetails(getStepPropertiesString(p));

			statusView.updateView(problemsFactory);

			return true;
		} else {
			lastResolvedProblem.pauseResolution();

			problemsDescriptionView.updateView();

			displayPause(statusView, problemsFactory);

			return false;
		}
	}


	/**
	 * Example: host "db1", ports list [1, 2], a non-displayable pwd and a LABEL entry give "host:
	 * db1; ports: 1, 2; pwd: *****". LABEL entries are skipped, and an empty value leaves just the
	 * "name: " part. With no properties the result is empty.
	 */
	private static String getStepPropertiesString(ResolutionStep p) {
		StringBuilder sb = new StringBuilder(1000);
		for (ResolutionStepProperty stepProperty : p.getStepProperties()) {
			if (stepProperty.getType() == ResolutionStepProperty.TYPE.LABEL) {
				continue;
			}

			// put "; " and the name of this property inside the string
			sb.append("; " + stepProperty.getLabel() + ": ");
			if (stepProperty.isDisplayable()) {
				// put the value of this property inside
				if ((stepProperty.getSimpleValue() != null) && (stepProperty.getSimpleValue().length() > 0)) {
					sb.append(stepProperty.getSimpleValue());
				} else if (stepProperty.getValueList() != null) {
					for (int j=0; j<stepProperty.getValueList().size(); j++) {
						if (j > 0) {
							sb.append(", ");
						}

						sb.append(stepProperty.getValueList().get(j));
					}
				}
			} else {
				// the value is password => skip all its characters
				sb.append("*****"); //$NON-NLS-1$
			}
		}

		// skip the first two characters - "; " in order to leave just the concatenated string
		// (nothing to skip when no value was added)
		String valuesStrStripped = sb.length() < 2 ? sb.toString() : sb.toString().substring(2);

		return valuesStrStripped;
	}


	/**
	 * Unlike makeUserInputStep, acceptance leaves the step unchanged, so its status stays
	 * STEP_INSTRUCTIONS when the caller executes it.
	 */
	public static boolean makeUserInstructions(ProblemsStatusView statusView, ProblemsDescriptionView problemsDescriptionView, ProblemsFactory problemsFactory) {
		LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

		ResolutionStep p = lastResolvedProblem.getLastStep();

		if (statusView.acceptUserInstructions(p)) {
			return true;
		} else {
			lastResolvedProblem.pauseResolution();

			problemsDescriptionView.updateView();

			displayPause(statusView, problemsFactory);

			return false;
		}
	}


	public static boolean makeUserInputYN(ProblemsStatusView statusView, ProblemsDescriptionView problemsDescriptionView, ProblemsFactory problemsFactory) {
		LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

		ResolutionStep p = lastResolvedProblem.getLastStep();

		List<ResolutionStepProperty> propertyList = p.getStepProperties();

		ResolutionStepProperty questionProp = null;
		String question = "";

		if (propertyList != null) {
			for (ResolutionStepProperty prop : propertyList) {
				// The first property keyed "question" supplies the question text through its
				// label. Without such a property the dialog shows an empty question, and the
				// answer is not written into any property.
				if ("question".equals(prop.getKey())) {
					questionProp = prop;
					break;
				}
			}

			if (questionProp != null) {
				question = questionProp.getLabel();
			}
		}

		int dialogResult = statusView.acceptUserInputYN(question);

		// 0 - yes, 1 - no, 2 - cancel
		boolean cancelPressed = (dialogResult == 2);

		if (cancelPressed) {
			lastResolvedProblem.pauseResolution();

			problemsDescriptionView.updateView();

			displayPause(statusView, problemsFactory);
		} else {
			p.setOutput(Messages.ACCEPTED_USER_INPUT);
			if (questionProp != null) {
				// Any result other than 0 or 2 is recorded as "no".
				if (dialogResult == 0) {
					p.setDetails(Messages.YES);
					questionProp.setSimpleValue(Messages.YES);
				} else {
					p.setDetails(Messages.NO);
					questionProp.setSimpleValue(Messages.NO);
				}
			}

			// update the status view
			statusView.updateView(problemsFactory);
		}

		return !cancelPressed;
	}


	/**
	 * Both flags are checked independently. If both are set, the abort marker and history entry
	 * are added and then a pause marker is added too; the result is true either way.
	 */
	public static boolean userAbortedOrPausedProblemResolution(ProblemsStatusView statusView, ProblemsFactory problemsFactory) {
		LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

		boolean result = false;

		if (lastResolvedProblem.isResolutionAborted()) {
			ResolutionStep p = new ResolutionStep("");
			p.setTitle("RESOLUTION_ABORTED");
			lastResolvedProblem.addStep(p);

			// add the problem into the history
			problemsFactory.getResolvedProblemsHistory().addItem(
					lastResolvedProblem.getProblemID(),
					lastResolvedProblem.getStepsList());

			statusView.updateView(problemsFactory);

			result = true;
		}

		if (lastResolvedProblem.isResolutionPaused()) {
			displayPause(statusView, problemsFactory);

			result = true;
		}

		return result;
	}


	/**
	 * Appends the pause marker step and redraws the status view. The pause flag itself is set by
	 * the callers.
	 */
	private static void displayPause(ProblemsStatusView statusView, ProblemsFactory problemsFactory) {
		LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

		ResolutionStep p = new ResolutionStep("");
		p.setTitle("RESOLUTION_PAUSED");
		lastResolvedProblem.addStep(p);

		statusView.updateView(problemsFactory);
	}
}
