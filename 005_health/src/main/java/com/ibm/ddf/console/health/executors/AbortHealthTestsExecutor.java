package com.ibm.ddf.console.health.executors;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.health.HealthLogger;
import com.ibm.ddf.console.health.nls.Messages;
import com.ibm.ddf.console.model.health.exceptions.DDFHealthException;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class AbortHealthTestsExecutor.
 */
@Copyright( value = "\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Ltd.\n\n\n" )
public class AbortHealthTestsExecutor extends Thread {

    /** The ID of the currently running health test. */
    private String currentRunningTestID;

    /** Logger to log all messages. */
    private HealthLogger _logger = HealthLogger.getInstance();

    /**
     * Instantiates a new abort health tests executor.
     * 
     * @param currentRunningTestID
     *            the ID of the currently running health test
     */
    public AbortHealthTestsExecutor(String currentRunningTestID) {

        this.currentRunningTestID = currentRunningTestID;
    }

    /**
     * Run.
     * 
     * @see java.lang.Thread#run()
     */
    public void run() {

        // Get the DDF Controller
        IDDFController controller = null;
        try {
            // Without a controller nothing can be stopped, so the error is shown and the thread
            // ends.
            controller = ControllerManager.getController();
        } catch (DDFControllerException e) {
            HealthLogger.getInstance().error("Missing controller");
            handleExecutionException(e);

            return;
        }

        // Abort an health test if there is any running
        try {
            // A failure to stop is reported through the same dialog path as a missing controller.
            controller.stopHealthTest(currentRunningTestID);
        } catch (DDFHealthException e) {
            handleExecutionException(e);
            return;
        }

    }

    /**
     * Handles an exception raised while stopping the health test.
     * 
     * @param e
     *            The exception
     */
    protected void handleExecutionException(Exception e) {

        // The exception is logged before the dialog, so it is recorded even when no dialog can be
        // opened.
        _logger.throwing(e);

        // Display error message to the user:
        try {

            // Create a shell
            final Display display = Display.getDefault();
            display.syncExec(new Runnable() {
            public void run() {
            // This runs on the executor thread, not the UI thread, so the dialog is opened on the
            // workbench's display through syncExec, with a modal shell to parent it.
            final Shell shell = new Shell(display, SWT.APPLICATION_MODAL);

            // Blocks this thread until the user closes the dialog. The fixed message is shown
            // whatever the exception says.
            MessageDialog.openError(shell, Messages.ERROR, Messages.HEALTH_TEST_COULD_NOT_BE_STOPPED);
            shell.dispose();
            }
            });

        } catch (SWTError ee) {
            _logger.warn(Messages.MULTIPLE_DISPLAYS_NOT_SUPPORT, ee);
        }

    }

}
