package com.ibm.ddf.console.health.executors;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.health.HealthLogger;
import com.ibm.ddf.console.health.HealthTestsDetailsView;
import com.ibm.ddf.console.health.HealthTestsProblemsView;
import com.ibm.ddf.console.health.HealthTestsStatusView;
import com.ibm.ddf.console.health.HealthTestsView;
import com.ibm.ddf.console.health.nls.Messages;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.exceptions.DDFHealthException;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class StartHealthTestsExecutor.
 */
@Copyright( value = "\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Ltd.\n\n\n" )
public class StartHealthTestsExecutor extends Thread {

    /** The health tests view. */
    private HealthTestsView healthTestsView;

    /** The health tests to execute. */
    private List<HealthTest> testList;

    /**
     * This view and the two below are only passed to the health tests view before each test and
     * after the run.
     */
    private HealthTestsProblemsView testsProblemsView;

    private HealthTestsDetailsView testsDetailsView;

    private HealthTestsStatusView testsResultsView;

    /** Logger to log all messages. */
    private HealthLogger _logger = HealthLogger.getInstance();

    /**
     * Instantiates a new start health tests executor.
     * 
     * @param healthTestsView
     *            the health tests view
     * @param testList
     *            the health tests to execute
     * @param testsProblemsView
     *            the tests problems view
     * @param testsDetailsView
     *            the tests details view
     * @param testsResultsView
     *            the tests results view
     */
    public StartHealthTestsExecutor(HealthTestsView healthTestsView, List<HealthTest> testList,
            HealthTestsProblemsView testsProblemsView,
            HealthTestsDetailsView testsDetailsView,
            HealthTestsStatusView testsResultsView) {

        this.healthTestsView = healthTestsView;
        this.testList = testList;
        this.testsProblemsView = testsProblemsView;
        this.testsDetailsView = testsDetailsView;
        this.testsResultsView = testsResultsView;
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
            // If this fails, the handler gets a null test, so no error step is added and no test
            // status changes.
            controller = ControllerManager.getController();
        } catch (DDFControllerException e) {
            HealthLogger.getInstance().error("Missing controller");
            handleExecutionException(e, null);

            return;
        }

        // Start execution
        healthTestsView.beforeStartExecuteTests();

        // Execute the selected test
        for ( HealthTest test : testList ) {

            // Display execution for the selected test
            healthTestsView.beforeExecuteTest(test.getId(), testsProblemsView, testsDetailsView,
                    testsResultsView);

            // Execute the selected health test
            try {
                // Runs on this thread. The test status is read right afterwards to decide whether
                // to go on.
                controller.executeHealthTest(test);
            } catch (DDFHealthException e) {
                handleExecutionException(e, test);
                // An exception stops the whole list. The handler already refreshes the views, so
                // the final update below is not reached.
                return;
            }

            // If the test is aborted, do not continue
            if (test.getStatus() == HealthTest.HEALTH_STATUS.ABORT) {
                // A test that ends with ABORT status stops the remaining tests, but the views are
                // still updated below.
                break;
            }

        }

        // Update test results after the execution
        healthTestsView.afterFinishExecuteTests(testsProblemsView, testsDetailsView,
                testsResultsView);
    }

    /**
     * Handles an exception raised while executing the health tests.
     * 
     * @param e
     *            The exception
     * @param test
     *            the health test being executed, or null if none
     */
    protected void handleExecutionException(Exception e, HealthTest test) {

        _logger.throwing(e);

        // Display error message to the user:
        try {

            // Create a shell
            final Display display = Display.getDefault();
            display.syncExec(new Runnable() {
            public void run() {
            final Shell shell = new Shell(display, SWT.APPLICATION_MODAL);

            // The exception's own text is preferred. A null message falls back to the generic one.
            if (e.getMessage() != null) {
                MessageDialog.openError(shell, Messages.ERROR, e.getMessage());
            } else {
                MessageDialog.openError(shell, Messages.ERROR,
                        Messages.HEALTH_TEST_COULD_NOT_BE_EXECUTED);
            }
            shell.dispose();
            }
            });

        } catch (SWTError ee) {
            _logger.warn(Messages.MULTIPLE_DISPLAYS_NOT_SUPPORT, ee);
        }

        // If a test is specified add the error that forces to abort the test
        if (test != null) {
            // Add an error step to indicate the problem
            ResolutionStep step = new ResolutionStep( "" );
            step.setTitle("Error");
            step.setDetails(e.getMessage() == null ? Messages.HEALTH_TEST_COULD_NOT_BE_EXECUTED : e
                    .getMessage());
            // Appended to the factory's last resolved problem, then the test is marked ABORT.
            ProblemsFactory.getInstance().getLastResolvedProblem()
                   .addStep(step);
            // Abort the test
            test.setStatus(HealthTest.HEALTH_STATUS.ABORT);
        }

        // Update test results
        healthTestsView.afterFinishExecuteTests(testsProblemsView, testsDetailsView,
                testsResultsView);
    }

}
