/*
 * Starts resolution of the currently selected problem on its own thread, then continues in the
 * base class's run with the controller. It first copies the selected descriptor into the shared
 * LastResolvedProblem and calls progressResolution, then refreshes the menu states and views. A
 * placeholder step titled "WAIT_FOR_NEXT_STEP" is added so the status view has an entry while the
 * controller is being called. If the controller cannot be obtained or startProblemResolution
 * throws, handleExecutionException is called and the method returns without calling the base run.
 * On success the placeholder is swapped for the step the controller returned and the status view
 * is refreshed again.
 */
package com.ibm.ddf.console.problemresolution.executors;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.problemresolution.ProblemResolutionLogger;
import com.ibm.ddf.console.problemresolution.ProblemsDescriptionView;
import com.ibm.ddf.console.problemresolution.ProblemsStatusView;
import com.ibm.ddf.console.problemresolution.ProblemsView;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.SelectedProblem;
import com.ibm.ddf.console.problemresolution.common.UIUtils;
import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of ExampleVendor\n\n(C) Copyright ExampleVendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExampleVendor.\n\n\n")
public class StartProblemResolutionExecutor extends BaseProblemResolutionExecutor
{

	public StartProblemResolutionExecutor(ProblemsView problemsView, ProblemsStatusView statusView, 
			ProblemsDescriptionView problemsDescriptionView, ProblemsFactory problemsFactory, CommandStatesFactory commandStatesFactory) {
		super(problemsView,statusView,problemsDescriptionView,problemsFactory,commandStatesFactory);
	}
	
	@Override
	public void run() {
		final SelectedProblem selectedProblemObj = problemsFactory.getSelectedProblem();
		LastResolvedProblem lastResolvedProblemObj = problemsFactory.getLastResolvedProblem();
		// This is the LastResolvedProblem whose status RunAllHealthFixes reads after the thread
		// ends, to decide between pause, abort and the next fix.
		lastResolvedProblemObj.setProblem(selectedProblemObj.getProblemDescriptor());
		lastResolvedProblemObj.progressResolution();
		ResolutionStep step;

		//Refresh menu items state
		UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);
		//Set particular view's state
		problemsView.onStart();
		
		problemsView.updateTree();
		problemsDescriptionView.updateView();
		

		IDDFController controller = null;
		// Placeholder with an empty name; it is removed again only on the success path below.
		step = new ResolutionStep("");
		step.setTitle("WAIT_FOR_NEXT_STEP");
		lastResolvedProblemObj.addStep(step);
		statusView.updateView(problemsFactory);

		try {
			// A failure here ends the resolution through the same handler as a failed start.
			controller = ControllerManager.getController();
		} catch (DDFControllerException e1) {
			ProblemResolutionLogger.getInstance().error("Missing controller");
			handleExecutionException(new DDFProblemResolutionException(e1.getMessage(), e1));
			return;
		}

		try {
			// Passes the descriptor copied in above, which is the one that was selected when this
			// thread started.
			step =  controller.startProblemResolution(lastResolvedProblemObj.getProblemDescriptor());
		} catch (DDFProblemResolutionException e) {
			handleExecutionException(e);
			return;
		}
		// Drops the placeholder so the step list ends with the controller's real first step.
		lastResolvedProblemObj.removeLastStep();
		lastResolvedProblemObj.addStep(step);
		statusView.updateView(problemsFactory);

		super.run(controller);
	}
}
