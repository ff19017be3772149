/*
 * Runs every listed fix one after another on its own background thread, skipping the entry whose
 * id is "run_all". Before starting the next fix it polls until the previous
 * StartProblemResolutionExecutor thread has ended. It then reads that run's status from the last
 * resolved problem shared through ProblemsFactory. PAUSE stops the loop and leaves run-all mode
 * on, ABORT stops it and clears the mode. Otherwise the fix is made the selected problem in both
 * the factory and the view, and a new executor is started for it.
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

@Copyright("\n\nLicensed Materials - Property of ExampleVendor\n\n(C) Copyright ExampleVendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExampleVendor.\n\n\n")
public class RunAllHealthFixes extends Thread {
	private ProblemsView problemsView;
	private ProblemsStatusView statusView;
	private ProblemsDescriptionView problemsDescriptionView;
	private ProblemsFactory problemsFactory;
	private CommandStatesFactory commandStatesFactory;
	/**
	 * Fixes in the order they are run; an entry with id "run_all" is skipped rather than executed.
	 */
	private List<ProblemDescriptor> allFixes;

	public RunAllHealthFixes(ProblemsView pv, ProblemsStatusView sv, ProblemsDescriptionView pdv, ProblemsFactory pf, CommandStatesFactory csf, List<ProblemDescriptor> allFixes) {
		this.problemsView = pv;
		this.statusView = sv;
		this.problemsDescriptionView = pdv;
		this.problemsFactory = pf;
		this.commandStatesFactory = csf;
		this.allFixes = allFixes;
	}
	
	@Override
	public void run() {
		
		// Set only on a PAUSE status; it decides whether run-all mode is cleared at the end.
		boolean isPaused = false;
		
		// Run all health fixes
		StartProblemResolutionExecutor lastProblemThread = null;
		for (ProblemDescriptor probDesc : this.allFixes) {
			if ("run_all".equals (probDesc.getId())) {
				continue;
			}
			
			if (lastProblemThread != null) {
				// Polls every 300 ms so the previous fix has finished and its final status is in
				// place before it is read below; interruptions are ignored and waiting goes on.
				while (lastProblemThread.isAlive()) {
					try {
						Thread.sleep (300);
					} catch (InterruptedException ie) {
					}
				}
			}
			
			// Checked only once an executor has been started here, so a status left over from an
			// earlier resolution cannot stop the first fix.
			ProblemDescriptor lastResolvedProb = this.problemsFactory.getLastResolvedProblem().getProblemDescriptor();
			if (lastResolvedProb != null && lastProblemThread != null) {
				if (ProblemDescriptor.PROBLEM_STATUS.PAUSE.equals (lastResolvedProb.getStatus())) {
					isPaused = true;
					break;
				} else if (ProblemDescriptor.PROBLEM_STATUS.ABORT.equals (lastResolvedProb.getStatus())) {
					break;
				}
			}

			// The executor reads the selected problem from the factory when it starts, so the
			// selection must be set before start().
			this.problemsFactory.getSelectedProblem().setProblem (probDesc);
			this.problemsView.setSelectedProblemDescriptor (probDesc);
			
			lastProblemThread = new StartProblemResolutionExecutor (this.problemsView, this.statusView, this.problemsDescriptionView, this.problemsFactory, this.commandStatesFactory);
			lastProblemThread.start();
		}
		
		// After a pause run-all mode stays on; after ABORT or a full pass it is switched off.
		if (! isPaused) {
			// Stop "run_all"
			this.problemsFactory.setRunAllMode (false);
		}
	}
}
