/*
 * Handles the abort command for the problem whose resolution is under way. It asks the user to
 * confirm, and only on OK changes anything. It then ends the resolution on the shared
 * LastResolvedProblem held by ProblemsFactory, refreshes the description view and the menu item
 * states, and clears run-all mode. When the resolution was paused, it first swaps the last step
 * for an aborted step, saves the step list to the resolved problems history, and refreshes the
 * status and problems views.
 */
package com.ibm.ddf.console.problemresolution.commandhandlers;

import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.problemresolution.GetViewsAndCommandsFactory;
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

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor Inc. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n\n")
public class AbortProblemResolutionCommandHandler extends AbstractHandler {
	public static final String COMMAND_ID = "com.ibm.ddf.console.problemresolution.abort";
	private GetViewsAndCommandsFactory viewsAndCommandsFactory;
	private ProblemsFactory problemsFactory;
	private CommandStatesFactory commandStatesFactory;
	
	/**
	 * The overridable create methods run during construction, before any subclass field
	 * initializers, so an override must not rely on its own subclass's fields.
	 */
	public AbortProblemResolutionCommandHandler() {
		this.viewsAndCommandsFactory = createViewsAndCommandsFactory();
		this.problemsFactory = createProblemsFactory();
		this.commandStatesFactory = createCommandStatesFactory();
	}

	protected GetViewsAndCommandsFactory createViewsAndCommandsFactory() {
		return GetViewsAndCommandsFactory.getInstance();
	}

	protected ProblemsFactory createProblemsFactory() {
		return ProblemsFactory.getInstance();
	}

	protected CommandStatesFactory createCommandStatesFactory() {
		return CommandStatesFactory.getInstance();
	}
	
	private ProblemResolutionLogger _logger = ProblemResolutionLogger
			.getInstance();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Assumes a resolution has been started; a null here would fail at the log call just
		// below.
		LastResolvedProblem lastResolvedProblem = this.problemsFactory
				.getLastResolvedProblem();
		this._logger.entering("Aborting problem: "
				+ lastResolvedProblem.getProblemID());
		Shell shell = new Shell();
		// openConfirm blocks until the user answers and returns true only for OK; the throwaway
		// Shell exists only to parent the dialog.
		boolean result = MessageDialog.openConfirm(shell,
				Messages.WARNING,
				Messages.ABORT_PROBLEM_RESOLUTION_CONFIRM_Q);
		shell.dispose();
		if (result) {
			ProblemsStatusView statusView = this.viewsAndCommandsFactory.getProblemsStatusView();
			/* IF	
			 * 		RESOLUTION_PAUSED is the last step
			 * THEN 
			 * 		remove the last step from LastResolvedProblem
			 * 		and save this LastResolvedProblem into resolved problems history.
			 */
			boolean resolutionPaused = lastResolvedProblem.isResolutionPaused();
			if (resolutionPaused) {
				lastResolvedProblem.removeLastStep();
				// Removing first and then adding leaves the aborted step last in the list that is
				// saved to history.
				ResolutionStep resolutionStep = new ResolutionStep("");
				resolutionStep.setTitle("RESOLUTION_ABORTED");
				lastResolvedProblem.addStep(resolutionStep);
				this.problemsFactory
						.getResolvedProblemsHistory()
						.addItem(lastResolvedProblem.getProblemID(),
								lastResolvedProblem.getStepsList());
				// Refreshed after the history entry is added, so the status view reads the updated
				// factory.
				statusView.updateView(this.problemsFactory);
			}
			
			lastResolvedProblem
					.abortResolution();
			ProblemsDescriptionView problemsDescriptionView = this.viewsAndCommandsFactory
					.getProblemsDescriptionView();
			problemsDescriptionView.updateView();
			UIUtils.setProblemResolutionMenuItemsState(this.commandStatesFactory);
			if (resolutionPaused) {
				ProblemsView problemsView = this.viewsAndCommandsFactory.getProblemsView();
				problemsView.updateTree();
			}
			// With run-all mode cleared, a later resume takes the single-problem path in the
			// resume handler.
			this.problemsFactory.setRunAllMode(false);
			this._logger
					.exiting("User selected to stop the problem resolution.");
		} else {
			this._logger
					.exiting("User selected NOT to stop the problem resolution.");
		}
		return null;
	}
}
