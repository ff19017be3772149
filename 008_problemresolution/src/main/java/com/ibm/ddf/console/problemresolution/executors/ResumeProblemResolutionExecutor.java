/*
 * Thread entry that resumes a paused resolution. It marks the shared LastResolvedProblem as in
 * progress, refreshes the menus and views, obtains the controller, drops the trailing pause marker
 * step and hands over to run(controller) in the base class, which continues from the step that was
 * paused. If no controller can be obtained, the marker is dropped and the failure is reported
 * through handleExecutionException, which ends the resolution as aborted.
 */
package com.ibm.ddf.console.problemresolution.executors;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.problemresolution.ProblemResolutionLogger;
import com.ibm.ddf.console.problemresolution.ProblemsDescriptionView;
import com.ibm.ddf.console.problemresolution.ProblemsStatusView;
import com.ibm.ddf.console.problemresolution.ProblemsView;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.UIUtils;
import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class ResumeProblemResolutionExecutor extends BaseProblemResolutionExecutor {

	public ResumeProblemResolutionExecutor(ProblemsView problemsView,
			ProblemsStatusView statusView,
			ProblemsDescriptionView problemsDescriptionView,
			ProblemsFactory problemsFactory,
			CommandStatesFactory commandStatesFactory)
	{
		super(problemsView, statusView, problemsDescriptionView, problemsFactory, commandStatesFactory);
	}


	@Override
	public void run() {
		LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

		lastResolvedProblem.progressResolution();

		UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);

		problemsView.updateTree();

		problemsDescriptionView.updateView();

		statusView.updateView(problemsFactory);

		IDDFController controller = null;
		try {
			controller = ControllerManager.getController();
		} catch (DDFControllerException e) {
			// The failure ends the resolution: the "pause step" is dropped and the error handled.
			ProblemResolutionLogger.getInstance().error("Missing controller"); // with non localized text
			lastResolvedProblem.removeLastStep();
			handleExecutionException(new DDFProblemResolutionException(e.getMessage(), e));
			return;
		}

		// This must happen before super.run(controller), which executes whatever getLastStep()
		// returns; if the marker stayed, that would be the pause marker rather than the paused
		// step.
		lastResolvedProblem.removeLastStep(); // always remove the last step - it is the "pause step"

		super.run(controller);
	}
}
