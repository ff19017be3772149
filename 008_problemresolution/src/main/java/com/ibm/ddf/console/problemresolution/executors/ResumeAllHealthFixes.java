/*
 * Runs a queue of health fixes one after another on its own thread. It first resumes the paused
 * resolution with a ResumeProblemResolutionExecutor. Then, for each listed fix except the
 * "run_all" entry, it polls every 300 ms until the previous executor thread has ended. It stops if
 * the last resolved problem ended paused or aborted; otherwise it selects the fix and starts a
 * StartProblemResolutionExecutor for it. The run-all mode flag in the ProblemsFactory is cleared
 * at the end unless the run stopped on a pause.
 */
package com.ibm.ddf.console.problemresolution.executors;

import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.problemresolution.ProblemsDescriptionView;
import com.ibm.ddf.console.problemresolution.ProblemsStatusView;
import com.ibm.ddf.console.problemresolution.ProblemsView;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class ResumeAllHealthFixes extends Thread {

	private ProblemsView problemsView;
	private ProblemsStatusView statusView;
	private ProblemsDescriptionView problemsDescriptionView;

	private ProblemsFactory problemsFactory;
	private CommandStatesFactory commandStatesFactory;

	/**
	 * Kept as the list passed in, not a copy, and iterated in its given order.
	 */
	private List<ProblemDescriptor> allFixes;

	public ResumeAllHealthFixes(ProblemsView problemsView,
			ProblemsStatusView statusView,
			ProblemsDescriptionView problemsDescriptionView,
			ProblemsFactory problemsFactory,
			CommandStatesFactory commandStatesFactory,
			List<ProblemDescriptor> notStartedFixes) {
		this.problemsView = problemsView;
		this.statusView = statusView;
		this.problemsDescriptionView = problemsDescriptionView;
		this.problemsFactory = problemsFactory;
		this.commandStatesFactory = commandStatesFactory;

		allFixes = notStartedFixes;
	}

	@Override
	public void run() {
		boolean isPaused = false;
		
		Thread lastProblemThread = new ResumeProblemResolutionExecutor(
				problemsView,
				statusView,
				problemsDescriptionView,
				problemsFactory,
				commandStatesFactory);

		lastProblemThread.start();

		// Each fix starts only after the previous executor thread has ended, so only one executor
		// at a time works on the shared LastResolvedProblem.
		for (ProblemDescriptor probDesc : allFixes) {
			// skip the "Run All" entry
			if ("run_all".equals(probDesc.getId())) { //$NON-NLS-1$
				continue;
			}
			
			// wait last problem to finish
			while (lastProblemThread.isAlive()) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) { }
			}

			// test last problem status
			ProblemDescriptor lastResolvedProb = problemsFactory.getLastResolvedProblem().getProblemDescriptor();
			// The status is read only after the previous thread has ended, so it holds that fix's
			// final outcome.
			if (ProblemDescriptor.PROBLEM_STATUS.PAUSE.equals(lastResolvedProb.getStatus())) {
				isPaused = true;
				break;
			} else if (ProblemDescriptor.PROBLEM_STATUS.ABORT.equals(lastResolvedProb.getStatus())) {
				 break;
			}

			// OK, continue
			problemsFactory.getSelectedProblem().setProblem(probDesc);
			// The next fix reaches the executor only through this selection, because the
			// StartProblemResolutionExecutor constructor takes no descriptor.
			problemsView.setSelectedProblemDescriptor(probDesc);

			// start resolution of the next health fix
			lastProblemThread = new StartProblemResolutionExecutor(
					problemsView,
					statusView,
					problemsDescriptionView,
					problemsFactory,
					commandStatesFactory);

			lastProblemThread.start();
		}
		
		// After a pause the run-all flag stays set.
		if (!isPaused) {
			// all executors finished, reset "run all" mode flag
			problemsFactory.setRunAllMode(false);
		}
	}

}
