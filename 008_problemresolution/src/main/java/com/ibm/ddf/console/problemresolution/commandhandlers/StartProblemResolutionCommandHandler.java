/*
 * Starts resolving the selected problem, or every listed problem when the selected descriptor's id
 * is "run_all". A static in-progress flag blocks a second start: in that case it only shows an
 * information dialog naming the perspective recorded by the earlier start. Otherwise it records
 * the active perspective's label and sets run-all mode in ProblemsFactory to match the choice. It
 * then starts RunAllHealthFixes with the view's full contents, or StartProblemResolutionExecutor
 * for the single problem. The run-all flag set here is later read by the resume handler and
 * cleared by the abort handler.
 */
package com.ibm.ddf.console.problemresolution.commandhandlers;

import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.problemresolution.GetViewsAndCommandsFactory;
import com.ibm.ddf.console.problemresolution.ProblemResolutionLogger;
import com.ibm.ddf.console.problemresolution.ProblemsDescriptionView;
import com.ibm.ddf.console.problemresolution.ProblemsStatusView;
import com.ibm.ddf.console.problemresolution.ProblemsView;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.ResolveProblemRunningFlag;
import com.ibm.ddf.console.problemresolution.executors.RunAllHealthFixes;
import com.ibm.ddf.console.problemresolution.executors.StartProblemResolutionExecutor;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor Inc. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n\n")
public class StartProblemResolutionCommandHandler extends AbstractHandler {
	public static final String COMMAND_ID = "com.ibm.ddf.console.problemresolution.start";
	private ProblemResolutionLogger _logger = ProblemResolutionLogger
			.getInstance();
	private GetViewsAndCommandsFactory viewsAndCommandsFactory;
	private ProblemsFactory problemsFactory;
	private CommandStatesFactory commandStatesFactory;

	/**
	 * The overridable create methods run during construction, before subclass field initializers.
	 */
	public StartProblemResolutionCommandHandler() {
		this.viewsAndCommandsFactory = this.createViewsAndCommandsFactory();
		this.problemsFactory = this.createProblemsFactory();
		this.commandStatesFactory = this.createCommandStatesFactory();
		
	}

	protected GetViewsAndCommandsFactory createViewsAndCommandsFactory() {
		return GetViewsAndCommandsFactory.getInstance();
	}
	protected CommandStatesFactory createCommandStatesFactory() {
		return CommandStatesFactory.getInstance();
	}

	protected ProblemsFactory createProblemsFactory() {
		return ProblemsFactory.getInstance();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		this._logger.entering();
		
		// Returns without touching run-all mode or the stored perspective name, so the running
		// resolution keeps its state.
		if (ResolveProblemRunningFlag.isResolutionInProgress()) {			
			Shell shell = new Shell();
			// MessageFormat inserts the perspective name stored by the earlier start into the
			// message pattern.
			MessageDialog.openInformation(shell, Messages.INFORMATION,
					MessageFormat.format(Messages.PROBLEM_RESOLUTION_CANT_RUN_IN_PARALLEL,
					ResolveProblemRunningFlag.getPerspectiveName()));
			shell.dispose();
			this._logger.exiting();
			return null;
		}		
		
		// Expects an active workbench window with an active page, as when the command is invoked
		// from the UI; the chain has no null checks.
		IWorkbenchPage activePage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IPerspectiveDescriptor pd = activePage.getPerspective();
		String perspectiveName = pd.getLabel();
		// Stored before any executor starts, so a rejected second start can name this perspective
		// in its dialog.
		ResolveProblemRunningFlag.setPerspectiveName(perspectiveName);
		ProblemsView problemsView = this.viewsAndCommandsFactory
				.getProblemsView();
		ProblemsStatusView statusView = this.viewsAndCommandsFactory
				.getProblemsStatusView();
		ProblemsDescriptionView problemsDescriptionView = this.viewsAndCommandsFactory
				.getProblemsDescriptionView();

		// Assumes a problem is selected; the descriptor id decides the path below.
		String problemFixId = this.problemsFactory.getSelectedProblem()
				.getProblemDescriptor().getId();
		if ("run_all".equals(problemFixId)) {
			List<ProblemDescriptor> problemList = (List<ProblemDescriptor>) problemsView
					.getViewerContents();
			// Set before start so the executor and any later resume see run-all mode; resume uses
			// it to pick ResumeAllHealthFixes.
			this.problemsFactory.setRunAllMode(true);
			new RunAllHealthFixes(problemsView, statusView,
					problemsDescriptionView, this.problemsFactory, this.commandStatesFactory, problemList)
					.start();
		} else {
			// start problem resolution.
			this.problemsFactory.setRunAllMode(false);
			new StartProblemResolutionExecutor(problemsView, statusView,
					problemsDescriptionView, this.problemsFactory, this.commandStatesFactory)
					.start();
		}
		this._logger.exiting();
		return null;
	}
}
