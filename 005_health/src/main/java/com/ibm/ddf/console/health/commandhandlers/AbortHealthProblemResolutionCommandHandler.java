/*
 * Runs the abort command for health problem resolution steps by reusing the generic abort handler
 * and returning health-specific singletons from its factory methods. execute first brings the
 * problem resolution status tab to the front and only then calls the inherited execute, returning
 * its result. If selecting the tab throws, the inherited abort is not reached.
 */
package com.ibm.ddf.console.health.commandhandlers;

import com.ibm.ddf.console.health.GetHealthProblemsViewsAndCommandsFactory;
import com.ibm.ddf.console.health.commandstates.HealthCommandStatesFactory;
import com.ibm.ddf.console.health.common.HealthProblemsFactory;
import com.ibm.ddf.console.health.common.UIUtils;
import com.ibm.ddf.console.problemresolution.commandhandlers.AbortProblemResolutionCommandHandler;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Aborts health test's steps.
 * 
 */
@Copyright("\n\n(C) Copyright Example Vendor. All Rights Reserved.\n\n")
public class AbortHealthProblemResolutionCommandHandler extends AbortProblemResolutionCommandHandler {

	/**
	 * Command identifier of this handler, built on the same problemresolution prefix as the pause,
	 * resume and start handlers.
	 */
	public final static String COMMAND_ID = "com.ibm.ddf.console.health.problemresolution.abort";

	@Override
	protected GetHealthProblemsViewsAndCommandsFactory createViewsAndCommandsFactory() {
		// Covariant override: the return type is narrowed to the health factory, so callers typed
		// on this class get it without a cast.
		return GetHealthProblemsViewsAndCommandsFactory.getInstance();
	}

	protected ProblemsFactory createProblemsFactory() {
		return HealthProblemsFactory.getInstance();
	}

	protected CommandStatesFactory createCommandStatesFactory() {
		return HealthCommandStatesFactory.getInstance();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Runs before delegation, so the status tab is already visible while the inherited abort
		// proceeds.
		UIUtils.selectProblemResolutionStatusTab();
		return super.execute(event);
	}

}
