/*
 * Resumes a paused resolution by starting one of two executors, chosen by the run-all flag in
 * ProblemsFactory. In run-all mode it finds the paused problem's descriptor among the problems
 * view's contents. It then hands only the descriptors after it to ResumeAllHealthFixes. Otherwise
 * ResumeProblemResolutionExecutor continues the single problem. Both executors get the same three
 * views and two factories, and execute returns right after calling start.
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
import com.ibm.ddf.console.problemresolution.executors.ResumeAllHealthFixes;
import com.ibm.ddf.console.problemresolution.executors.ResumeProblemResolutionExecutor;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor Inc. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n\n")
public class ResumeProblemResolutionCommandHandler extends AbstractHandler {
	public static final String COMMAND_ID = "com.ibm.ddf.console.problemresolution.resume";
	private ProblemResolutionLogger _logger = ProblemResolutionLogger.getInstance();
	private GetViewsAndCommandsFactory viewsAndCommandsFactory;
	private ProblemsFactory problemsFactory;
	private CommandStatesFactory commandStatesFactory;

	/**
	 * The overridable create methods are called here during construction, before any subclass
	 * fields are set.
	 */
	public ResumeProblemResolutionCommandHandler() {
		this.viewsAndCommandsFactory = this.createViewsAndCommandsFactory();
		this.problemsFactory = this.createProblemsFactory();
		this.commandStatesFactory = this.createCommandStatesFactory();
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
	
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		this._logger.entering();
		ProblemsView problemsView = this.viewsAndCommandsFactory.getProblemsView();
		ProblemsStatusView statusView = this.viewsAndCommandsFactory.getProblemsStatusView();
		ProblemsDescriptionView problemsDescriptionView = this.viewsAndCommandsFactory
				.getProblemsDescriptionView();
		if (this.problemsFactory.isRunAllMode()) {
			// The unchecked cast, covered by the method's SuppressWarnings, assumes the viewer
			// contents are a list of ProblemDescriptor.
			List<ProblemDescriptor> problemList = (List<ProblemDescriptor>)problemsView.getViewerContents();
			// indexOf matches by equals. With contents [A, B, C, D] and B paused, the index is 1
			// and the sublist below is [C, D]. With D paused it is 3 and the sublist is empty. If
			// the descriptor is absent, indexOf gives -1 and the sublist spans the whole list.
			int indexOfPausedProblem = problemList.indexOf(this.problemsFactory
					.getLastResolvedProblem().getProblemDescriptor());
			// subList is a view backed by problemList, not a separate copy.
			List<ProblemDescriptor> notStartedFixFlows = problemList.subList(
					indexOfPausedProblem + 1, problemList.size());
			new ResumeAllHealthFixes(problemsView, statusView,
					problemsDescriptionView, this.problemsFactory, this.commandStatesFactory,
					notStartedFixFlows).start();
		} else {
			// Not in run-all mode, so only the paused problem is continued.
			new ResumeProblemResolutionExecutor(problemsView, statusView,
					 problemsDescriptionView, this.problemsFactory,
					this.commandStatesFactory).start();
		}
		this._logger.exiting();
		return null;
	}
}
