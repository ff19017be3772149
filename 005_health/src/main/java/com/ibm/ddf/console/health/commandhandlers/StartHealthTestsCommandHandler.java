/*
 * Asks the user to confirm starting the checked health tests. If the user confirms, it collects
 * the tests, problems, details and status views from the active workbench page, reads the checked
 * tests from the tests view, and passes all of them to a step executor that it then starts. The
 * confirm dialog is parented on the event's active shell. Entry and exit are logged on both paths,
 * and null is always returned.
 */
package com.ibm.ddf.console.health.commandhandlers;

import com.ibm.ddf.console.health.HealthLogger;
import com.ibm.ddf.console.health.HealthTestsDetailsView;
import com.ibm.ddf.console.health.HealthTestsProblemsView;
import com.ibm.ddf.console.health.HealthTestsStatusView;
import com.ibm.ddf.console.health.HealthTestsView;
import com.ibm.ddf.console.health.executors.StartHealthTestsStepsExecutor;
import com.ibm.ddf.console.health.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Starts execution of selected health tests.
 *
 */
@Copyright("\n\n(C) Copyright Example Vendor. All Rights Reserved.\n\n")
public class StartHealthTestsCommandHandler extends AbstractHandler{
	public final static String COMMAND_ID = "com.ibm.ddf.console.health.start";

	private HealthLogger _logger = HealthLogger.getInstance();

	public Object execute(ExecutionEvent event) throws ExecutionException {
		_logger.entering();
		// openConfirm blocks until the dialog closes and yields true only when the user accepts.
		boolean toStart = MessageDialog.openConfirm(HandlerUtil.getActiveShell(event), Messages.WARNING,
				Messages.START_SELECTED_TESTS_CONFIRM_Q);
		if(toStart){
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
			// Each view is looked up by a fixed ID; findView gives null for a view not open on the
			// page, and the casts and the getCheckedTests call assume all four are found.
			HealthTestsView healthTestsView = (HealthTestsView) page.findView("com.ibm.ddf.console.health.testsview");
			HealthTestsProblemsView healthTestsProblemsView = (HealthTestsProblemsView) page.findView("com.ibm.ddf.console.health.problemsview");
			HealthTestsDetailsView healthTestsDetailsView = (HealthTestsDetailsView) page.findView("com.ibm.ddf.console.health.detailsview");
			HealthTestsStatusView healthTestsStatusView = (HealthTestsStatusView) page.findView("com.ibm.ddf.console.health.statusview");
			
			// getCheckedTests is called at confirmation time, before start(), so the executor
			// receives the tests checked at that moment alongside all four views.
			StartHealthTestsStepsExecutor executor = new StartHealthTestsStepsExecutor(healthTestsView, healthTestsView.getCheckedTests(),  healthTestsProblemsView, healthTestsDetailsView, healthTestsStatusView);
			executor.start();
		}
		// Reached whether or not the user confirmed, so every entering call is paired with an
		// exiting call.
		_logger.exiting();
		return null;
	}

}
