/*
 * Handles the pause command. If the current resolution is already paused, it returns at once with
 * no dialog. Otherwise it asks for confirmation and, on OK, pauses the LastResolvedProblem and
 * refreshes the description view. Unlike abort, it leaves run-all mode untouched, so the resume
 * handler can still continue the rest of a run-all sequence.
 */
package com.ibm.ddf.console.problemresolution.commandhandlers;

import com.ibm.ddf.console.problemresolution.GetViewsAndCommandsFactory;
import com.ibm.ddf.console.problemresolution.ProblemResolutionLogger;
import com.ibm.ddf.console.problemresolution.ProblemsDescriptionView;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor Inc. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n\n")
public class PauseProblemResolutionCommandHandler extends AbstractHandler {
	public static final String COMMAND_ID = "com.ibm.ddf.console.problemresolution.pause";
	private ProblemResolutionLogger _logger = ProblemResolutionLogger.getInstance();
	private ProblemsFactory problemsFactory;
	private GetViewsAndCommandsFactory viewsAndCommandsFactory;

	/**
	 * The overridable create methods run during construction, so overrides see uninitialized
	 * subclass fields.
	 */
	public PauseProblemResolutionCommandHandler() {
		this.problemsFactory = this.createProblemsFactory();
		this.viewsAndCommandsFactory = this.createViewsAndCommandsFactory();
	}

	protected ProblemsFactory createProblemsFactory() {
		return ProblemsFactory.getInstance();
	}
	
	protected GetViewsAndCommandsFactory createViewsAndCommandsFactory() {
		return GetViewsAndCommandsFactory.getInstance();
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		LastResolvedProblem lastResolvedProblem = this.problemsFactory.getLastResolvedProblem();
		// The guard returns before the entering log call, so a repeated pause writes no log
		// entries at all.
		if (lastResolvedProblem.isResolutionPaused())
			// resolution already paused, don't show the warning message, just return null.
			return null;
		_logger.entering("Pausing problem: " + lastResolvedProblem.getProblemID());
		Shell shell = new Shell();
		boolean result;
		// The finally block disposes the dialog's parent Shell even if opening the dialog throws.
		try {
			result = MessageDialog.openConfirm(shell, Messages.WARNING,
					Messages.PAUSE_PROBLEM_RESOLUTION_CONFIRM_Q);
		} finally {
			shell.dispose();
		}
		if (result) {
			// isResolutionPaused, read by this method's guard and by the abort handler, reflects
			// this change.
			lastResolvedProblem.pauseResolution();
			ProblemsDescriptionView problemsDescriptionView = this.viewsAndCommandsFactory
					.getProblemsDescriptionView();
			problemsDescriptionView.updateView();
			this._logger.exiting("User selected to pause the problem resolution.");

		}
		else {
			this._logger.exiting("User selected NOT to pause the problem resolution.");
		}
		return null;
	}
}
