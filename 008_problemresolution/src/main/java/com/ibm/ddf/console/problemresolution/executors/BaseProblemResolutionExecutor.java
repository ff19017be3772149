/*
 * Drives one problem resolution step by step on a worker thread, recording every step in the
 * LastResolvedProblem shared through the ProblemsFactory. run(controller) first executes the step
 * already recorded last, then keeps asking the controller for the next step until a step reports
 * RESOLUTION_COMPLETE_OK or the controller returns null. executeStep checks for an abort or pause
 * before and after each step, and sends user-input, instruction and yes/no steps through
 * ProblemResolutionExecutorUtils; a false result stops the loop at once. On success a completion
 * marker is appended, the steps go into the history and the views and menu states are refreshed. A
 * DDFProblemResolutionException goes to handleExecutionException, which shows a dialog on the UI
 * display and records the resolution as aborted.
 */
package com.ibm.ddf.console.problemresolution.executors;

import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.problemresolution.ProblemResolutionLogger;
import com.ibm.ddf.console.problemresolution.ProblemsDescriptionView;
import com.ibm.ddf.console.problemresolution.ProblemsStatusView;
import com.ibm.ddf.console.problemresolution.ProblemsView;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.UIUtils;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class BaseProblemResolutionExecutor extends Thread {
	protected ProblemResolutionLogger _logger = ProblemResolutionLogger.getInstance();

	protected ProblemsView problemsView;
	protected ProblemsStatusView statusView;
	protected ProblemsDescriptionView problemsDescriptionView;

	protected ProblemsFactory problemsFactory;
	protected CommandStatesFactory commandStatesFactory;


	public BaseProblemResolutionExecutor(ProblemsView problemsView,
			ProblemsStatusView statusView,
			ProblemsDescriptionView problemsDescriptionView,
			ProblemsFactory problemsFactory,
			CommandStatesFactory commandStatesFactory)
	{
		this.problemsView = problemsView;
		this.statusView = statusView;
		this.problemsDescriptionView = problemsDescriptionView;
		this.problemsFactory = problemsFactory;
		this.commandStatesFactory = commandStatesFactory;
	}


	/**
	 * An overload, not Thread.run(), so start() never reaches it; a subclass's run() must obtain
	 * the controller and call it. The last resolved problem must already hold a last step, because
	 * that step is executed first without a null check.
	 */
	public void run(IDDFController controller) {
		LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

		ResolutionStep p = lastResolvedProblem.getLastStep();

		try {
			if (!executeStep(controller, p, lastResolvedProblem)) {
				// the problem resolution is paused
				return;
			}

			ResolutionStep.STATUS status = p.getStatus();
			while (status != ResolutionStep.STATUS.RESOLUTION_COMPLETE_OK) {
				// The placeholder shows in the status view while controller.getNextStep() works
				// and is removed right after it returns. If getNextStep() throws,
				// handleExecutionException finds the placeholder by its title and removes it.
				p = new ResolutionStep("");
				p.setTitle("WAIT_FOR_NEXT_STEP");
				lastResolvedProblem.addStep(p);
				statusView.updateView(problemsFactory);

				p = controller.getNextStep();

				lastResolvedProblem.removeLastStep(); // remove the "wait" step

				// A null next step leaves the loop and falls through to the same completion path
				// as RESOLUTION_COMPLETE_OK.
				if (p == null) {
					break;
				}

				lastResolvedProblem.addStep(p);
				statusView.updateView(problemsFactory);

				if (!executeStep(controller, p, lastResolvedProblem)) {
					// the problem resolution is paused
					return;
				}

				status = p.getStatus();
			}

			// finish down in the ordered execution code
			p = new ResolutionStep("");
			p.setTitle("RESOLUTION_COMPLETED");
			lastResolvedProblem.addStep(p);

			// add the problem into the history
			problemsFactory.getResolvedProblemsHistory().addItem(
					lastResolvedProblem.getProblemID(),
					lastResolvedProblem.getStepsList());

			statusView.updateView(problemsFactory);

			lastResolvedProblem.completeResolution();

			UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);

			problemsView.updateTree();

			problemsDescriptionView.updateView();
		} catch (DDFProblemResolutionException e) {
			handleExecutionException(e);
		}
	}


	/**
	 * Returns false when the resolution is aborted or paused before or after the step, or when the
	 * user declines a dialog; each false path refreshes the menu states and the tree first. Steps
	 * already at STEP_COMPLETE_OK or RESOLUTION_COMPLETE_OK are not executed again, but they still
	 * pass both abort checks.
	 */
	private boolean executeStep(IDDFController controller, ResolutionStep p, LastResolvedProblem lastResolvedProblem)
			throws DDFProblemResolutionException
	{
		// Taken before the dialogs run, because makeUserInputStep resets an accepted input step to
		// STEP_INIT. After that, the status alone would no longer show that the step needs
		// ddfExecuteUserInputStep.
		boolean bUserInputStep = isUserInput(p);

		if (ProblemResolutionExecutorUtils.userAbortedOrPausedProblemResolution(statusView, problemsFactory)) {
			UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);
			problemsView.updateTree();
			return false;
		}
		// The helpers act on lastResolvedProblem.getLastStep(), which is p here because p was
		// either read as the last step or just added. These are separate ifs: an accepted input
		// step becomes STEP_INIT and matches none of the later checks, while a yes/no step keeps
		// STEP_USER_INPUT_YN and is then executed as a user-input step.
		if (p.getStatus() == ResolutionStep.STATUS.STEP_USER_INPUT) {
			if (!ProblemResolutionExecutorUtils.makeUserInputStep(statusView, problemsDescriptionView, problemsFactory)) {
				UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);
				problemsView.updateTree();
				return false;
			}
		}
		if (p.getStatus() == ResolutionStep.STATUS.STEP_INSTRUCTIONS) {
			if (!ProblemResolutionExecutorUtils.makeUserInstructions(statusView, problemsDescriptionView, problemsFactory)) {
				UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);
				problemsView.updateTree();
				return false;
			}
		}
		if (p.getStatus() == ResolutionStep.STATUS.STEP_USER_INPUT_YN) {
			if (!ProblemResolutionExecutorUtils.makeUserInputYN(statusView, problemsDescriptionView, problemsFactory)) {
				UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);
				problemsView.updateTree();
				return false;
			}
		}

		if ((p.getStatus() != ResolutionStep.STATUS.STEP_COMPLETE_OK) &&
			(p.getStatus() != ResolutionStep.STATUS.RESOLUTION_COMPLETE_OK)) {
			if (bUserInputStep) {
				ddfExecuteUserInputStep(controller, lastResolvedProblem, p);
			} else {
				// execute the current step
				controller.executeStep(p);

				// When the controller leaves the step at STEP_USER_ACTION, its output is replaced
				// with the accepted-action message.
				if (p.getStatus() == ResolutionStep.STATUS.STEP_USER_ACTION) {
					p.replaceOutput(Messages.ACCEPTED_USER_ACTION);
				}
			}

			// update the status view
			statusView.updateView(problemsFactory);
		}

		// A second check catches an abort or pause requested while the controller was executing
		// the step.
		if (ProblemResolutionExecutorUtils.userAbortedOrPausedProblemResolution(statusView, problemsFactory)) {
			UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);
			problemsView.updateTree();
			return false;
		} else {
			return true;
		}
	}


	/**
	 * True only for STEP_USER_INPUT and STEP_USER_INPUT_YN.
	 */
	private boolean isUserInput(ResolutionStep p) {
		boolean bUserInputStep = true;

		if ((p.getStatus() == ResolutionStep.STATUS.STEP_USER_INPUT) ||
			(p.getStatus() == ResolutionStep.STATUS.STEP_USER_INPUT_YN)) {
			bUserInputStep = true;
		} else {
			bUserInputStep = false;
		}

		return bUserInputStep;
	}


	/**
	 * Runs a user-input step on a copy so the recorded step keeps the details the user entered. If
	 * the controller changes the details, the change appears as a separate "DDF response" step.
	 */
	private void ddfExecuteUserInputStep(IDDFController controller, LastResolvedProblem lastResolvedProblem, ResolutionStep p)
			throws DDFProblemResolutionException
	{
		ResolutionStep dummyStep = new ResolutionStep(p.getId());

		// make a copy of the current step - the copy is used only for the controller and for new steps
		// the initial step is used only for the status view and for the output replacement
		dummyStep.assign(p);

		controller.executeStep(dummyStep);

		// The status is copied back so the run loop sees the controller's result on the recorded
		// step.
		p.setStatus(dummyStep.getStatus());

		// Example: recorded details "Host: a" and copied details "Host: a. Retry later" give ".
		// Retry later", which becomes "Retry later". Without the ". " separator only one character
		// is dropped, so " x" becomes "x". If the copy does not start with the original details,
		// it keeps its full details.
		if (!dummyStep.getDetails().equals(p.getDetails())) {
			dummyStep.setTitle("EMPTY_NAME");
			dummyStep.replaceOutput(Messages.DDF_RESPONSE);

			// keep just the new extra info in the details
			if (dummyStep.getDetails().startsWith(p.getDetails())) {
				String newDetails = dummyStep.getDetails().substring(
						p.getDetails().length(),
						dummyStep.getDetails().length());
				if (newDetails.startsWith(". ")) {
					newDetails = newDetails.substring(2, newDetails.length());
				} else {
					newDetails = newDetails.substring(1, newDetails.length());
				}

				dummyStep.replaceDetails(newDetails);
			}

			// add the new "DDF response" step
			lastResolvedProblem.addStep(dummyStep);
		}
	}


	/**
	 * Called from run(controller) on failure and directly by subclasses. It shows the error, then
	 * closes the resolution as aborted, adds it to the history and refreshes every view.
	 */
	protected void handleExecutionException(DDFProblemResolutionException e) {
		_logger.throwing(e);

		LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

		try {
			// The dialog opens on the workbench's display (this is a worker thread). If that fails
			// with SWTError, no dialog is shown, but the cleanup below still runs.
			final Display display = Display.getDefault();
			// syncExec blocks this worker thread until the dialog is closed and the shell
			// disposed, so the cleanup below runs only after the user has dismissed the message.
			display.syncExec(new Runnable() {
			public void run() {
			Shell shell = new Shell(display, SWT.APPLICATION_MODAL);

			// A non-empty versioning message is shown as a warning. Otherwise the exception
			// message is shown as an error, or a generic message when there is none.
			if ((e.getVersioningMessage() != null) && (!e.getVersioningMessage().isEmpty())) {
				MessageDialog.openWarning(shell, Messages.WARNING, e.getVersioningMessage());
			} else if (e.getMessage() != null) {
				MessageDialog.openError(shell, Messages.ERROR, e.getMessage());
			} else {
				MessageDialog.openError(shell, Messages.ERROR, Messages.PROBLEM_COULD_NOT_BE_RESOLVED);
			}
			shell.dispose();
			}
			});
		} catch (SWTError ee) {
			// users could not use multiple displays - for example multiple windows or dialogs
			_logger.warn(Messages.MULTIPLE_DISPLAYS_NOT_SUPPORT, ee);
		}

		ResolutionStep p = lastResolvedProblem.getLastStep();
		// When the failure came from getNextStep(), the wait placeholder is still last. After it
		// is removed, p falls back to the step before it, if there is one.
		if ((p != null) && (p.getTitle().equals("WAIT_FOR_NEXT_STEP"))) {
			lastResolvedProblem.removeLastStep(); // remove the "wait" step
			if (lastResolvedProblem.getLastStep() != null)
				p = lastResolvedProblem.getLastStep();
		}

		// If the last step already shows an error, a warning or not-completed, no extra step is
		// added. Otherwise an "Error" step carrying the versioning message, or else the exception
		// message, is appended. Nothing is appended when there are no steps.
		if ((p != null) &&
			(!ResolutionStep.STATUS.STEP_COMPLETE_WITH_ERROR.equals(p.getStatus())) &&
			(!ResolutionStep.STATUS.STEP_COMPLETE_WITH_WARNING.equals(p.getStatus())) &&
			(!ResolutionStep.STATUS.STEP_NOT_COMPLETED.equals(p.getStatus())))
		{
			p = new ResolutionStep("");
			p.setTitle("Error");
			p.setStatus(ResolutionStep.STATUS.STEP_COMPLETE_WITH_ERROR);

			p.setDetails((e.getVersioningMessage() == null) || e.getVersioningMessage().isEmpty() ? e.getMessage() : e.getVersioningMessage());

			// the problem resolution has been aborted. append a new step that describes the error
			lastResolvedProblem.addStep(p);
		}

		lastResolvedProblem.abortResolution();

		// add the problem into the history
		problemsFactory.getResolvedProblemsHistory().addItem(
				lastResolvedProblem.getProblemID(),
				lastResolvedProblem.getStepsList());

		statusView.updateView(problemsFactory);

		lastResolvedProblem.abortResolution();

		problemsDescriptionView.updateView();

		UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);

		problemsView.updateTree();
	}
}
