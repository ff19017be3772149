/*
 * Runs the pause command for health problem resolution steps by extending the generic pause
 * handler and returning health singletons from its factory methods. execute selects the problem
 * resolution status tab before calling the inherited execute and returns whatever that call
 * returns.
 */
package com.ibm.ddf.console.health.commandhandlers;

import com.ibm.ddf.console.health.GetHealthProblemsViewsAndCommandsFactory;
import com.ibm.ddf.console.health.common.HealthProblemsFactory;
import com.ibm.ddf.console.health.common.UIUtils;
import com.ibm.ddf.console.problemresolution.GetViewsAndCommandsFactory;
import com.ibm.ddf.console.problemresolution.commandhandlers.PauseProblemResolutionCommandHandler;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Pauses health test's step execution.
 *
 */
@Copyright("\n\n(C) Copyright Example Vendor. All Rights Reserved.\n\n")
public class PauseHealthProblemResolutionCommandHandler extends
		PauseProblemResolutionCommandHandler {

	public final static String COMMAND_ID = "com.ibm.ddf.console.health.problemresolution.pause";

	protected ProblemsFactory createProblemsFactory() {
		return HealthProblemsFactory.getInstance();
	}

	protected GetViewsAndCommandsFactory createViewsAndCommandsFactory() {
		// The return type stays the generic factory type, but the instance returned is the health
		// one.
		return GetHealthProblemsViewsAndCommandsFactory.getInstance();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Done before delegating, so the status tab is showing while the inherited pause logic
		// runs.
		UIUtils.selectProblemResolutionStatusTab();
		return super.execute(event);
	}

}
