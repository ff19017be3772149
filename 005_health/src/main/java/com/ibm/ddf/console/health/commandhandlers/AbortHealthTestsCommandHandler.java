/*
 * Asks the user to confirm aborting the health tests. On confirmation it looks up the tests view
 * in the active page and starts an executor built from the test ID that view reports as currently
 * executing. The dialog is parented on a temporary Shell that is disposed as soon as the answer is
 * known. Every path returns null, and entry and exit are logged whether or not the user confirms.
 */
package com.ibm.ddf.console.health.commandhandlers;

import com.ibm.ddf.console.health.HealthLogger;
import com.ibm.ddf.console.health.HealthTestsView;
import com.ibm.ddf.console.health.executors.AbortHealthTestsExecutor;
import com.ibm.ddf.console.health.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Aborts health tests executions. 
 *
 */
@Copyright("\n\n(C) Copyright Example Vendor. All Rights Reserved.\n\n")
public class AbortHealthTestsCommandHandler extends AbstractHandler{

	public final static String COMMAND_ID = "com.ibm.ddf.console.health.abort";

	private HealthLogger _logger = HealthLogger.getInstance();

	public Object execute(ExecutionEvent event) throws ExecutionException {
		_logger.entering();

		// This new top-level Shell exists only to parent the modal confirm dialog.
		Shell shell = new Shell();
		boolean toAbort = MessageDialog.openConfirm(shell, Messages.WARNING,
				Messages.ABORT_TESTS_CONFIRM_Q);
		// Disposed right after openConfirm returns, so the temporary shell does not outlive the
		// dialog.
		shell.dispose();
		if(toAbort){
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
			// findView returns null when this view is not open on the page; the following call
			// assumes it is found.
			HealthTestsView healthTestsView = (HealthTestsView) page.findView("com.ibm.ddf.console.health.testsview");

			AbortHealthTestsExecutor executor = new AbortHealthTestsExecutor(healthTestsView.getCurrentExecutedTestID());
			// The executor holds only the test ID read at confirmation time.
			executor.start();
		}
		_logger.exiting();
		return null;
	}

}
