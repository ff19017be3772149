/*
 * Runs the resume command for paused health problem resolution steps on top of the generic resume
 * handler. Its three factory methods each return a health singleton: problems, views and commands,
 * and command states. execute selects the problem resolution status tab and then calls the
 * inherited execute, passing the same event and returning its result.
 */
package com.ibm.ddf.console.health.commandhandlers;

import com.ibm.ddf.console.health.GetHealthProblemsViewsAndCommandsFactory;
import com.ibm.ddf.console.health.commandstates.HealthCommandStatesFactory;
import com.ibm.ddf.console.health.common.HealthProblemsFactory;
import com.ibm.ddf.console.health.common.UIUtils;
import com.ibm.ddf.console.problemresolution.commandhandlers.ResumeProblemResolutionCommandHandler;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Resumes health test's step execution.
 *
 */
@Copyright("\n\n(C) Copyright Example Vendor. All Rights Reserved.\n\n")
public class ResumeHealthProblemResolutionCommandHandler extends
		ResumeProblemResolutionCommandHandler {

	public final static String COMMAND_ID = "com.ibm.ddf.console.health.problemresolution.resume";

	@Override
	protected GetHealthProblemsViewsAndCommandsFactory createViewsAndCommandsFactory() {
		// Covariant override returning the health views and commands factory under its concrete
		// type.
		return GetHealthProblemsViewsAndCommandsFactory.getInstance();
	}

	protected ProblemsFactory createProblemsFactory() {
		return HealthProblemsFactory.getInstance();
	}

	protected CommandStatesFactory createCommandStatesFactory() {
		// Returns the health command states singleton, typed as the generic CommandStatesFactory.
		return HealthCommandStatesFactory.getInstance();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Tab selection precedes the inherited resume; an exception here stops the resume from
		// being reached.
		UIUtils.selectProblemResolutionStatusTab();
		return super.execute(event);
	}

}
