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
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.SelectedProblem;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class StartHealthTestsStepsExecutor.
 */
@Copyright( value = "\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Ltd.\n\n\n" )
public class StartHealthTestsStepsExecutor extends Thread {

    /** The health tests view. */
    private HealthTestsView healthTestsView;

    /** The health tests to execute. */
    private List<HealthTest> testList;

    private HealthTestsProblemsView testsProblemsView;

    private HealthTestsDetailsView testsDetailsView;

    private HealthTestsStatusView testsResultsView;

    /** Logger to log all messages. */
    private HealthLogger _logger = HealthLogger.getInstance();

    /**
     * Instantiates a new start health tests steps executor.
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
    public StartHealthTestsStepsExecutor(HealthTestsView healthTestsView, List<HealthTest> testList,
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
            controller = ControllerManager.getController();
        } catch (DDFControllerException e) {
            HealthLogger.getInstance().error("Missing controller");
            handleExecutionException(e, null);

            return;
        }

        // Start execution
        ProblemsFactory problemsFactory = ProblemsFactory.getInstance();
        healthTestsView.beforeStartExecuteTests();

        // Execute the selected test
        for ( HealthTest healthTest : testList ) {

            // Display execution for the selected test
            healthTestsView.beforeExecuteTest(healthTest.getId(), testsProblemsView,
                    testsDetailsView, testsResultsView);

            // Initialize the different sources on the factory for the current resolution
            ProblemDescriptor problemDescFromHealthTest = new ProblemDescriptor(healthTest.getId(),
                    healthTest.getName(), healthTest.getName());
            // Each test becomes the selected problem, keyed by its id, with its name used for both
            // descriptor texts. It is copied into the last resolved problem next, so the step list
            // belongs to this test.
            ProblemsFactory.getInstance().getSelectedProblem().setProblem(problemDescFromHealthTest);

            // Get data from selected problem and last resolved problem
            SelectedProblem selectedProblem = problemsFactory.getSelectedProblem();
            LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();

            // Update with selected problem
            lastResolvedProblem.setProblem(selectedProblem.getProblemDescriptor());

            // Create a GUI-made step to get the first step from the DDF
            lastResolvedProblem.progressResolution();
            // Placeholder step shown while the controller is asked for the first real step. It is
            // removed once that step arrives, or by the handler if the call fails.
            ResolutionStep step = new ResolutionStep( "" );
            step.setTitle("WAIT_FOR_NEXT_STEP");
            lastResolvedProblem.addStep(step);

            // Update the GUI with the GUI made step
            testsResultsView.updateStepTableView(problemsFactory);

            // GET the first step from DDF, it will get the full detail filled
            try {
                // Blocks until the controller returns the first step.
                step = controller.startExecuteHealthTest(healthTest);
            } catch (DDFHealthException e) {
                handleExecutionException(e, healthTest);
                return;
            }

            // Update the GUI clearing the GUI made step
            lastResolvedProblem.removeLastStep();
            // Replaces the placeholder, so the list never holds both.
            lastResolvedProblem.addStep(step);

            // Update the GUI with the first DDF Step
            testsResultsView.updateStepTableView(problemsFactory);

            lastResolvedProblem = problemsFactory.getLastResolvedProblem();
            // Continues with the last step in the list, the one just added.
            step = lastResolvedProblem.getLastStep();

            try {

                // Execute first step if it is not complete
                if (!executeStep(controller, step, lastResolvedProblem)) {
                    return;
                }

                // Execute intermediate steps until we have no more steps
                ResolutionStep.STATUS status = step.getStatus();
                // The first step may already report RESOLUTION_COMPLETE_OK. In that case no
                // further steps are requested.
                while (status != ResolutionStep.STATUS.RESOLUTION_COMPLETE_OK) {

                    // Create a GUI-made step to get the next step from the DDF
                    step = new ResolutionStep( "" );
                    // Same placeholder pattern as for the first step.
                    step.setTitle("WAIT_FOR_NEXT_STEP");
                    lastResolvedProblem.addStep(step);
                    // Update GUI with the GUI step
                    testsResultsView.updateStepTableView(problemsFactory);

                    // Get the next DDF step
                    step = controller.getNextHealthStep(step);
                    // The placeholder is removed before the null check, so a null reply leaves no
                    // placeholder behind.
                    lastResolvedProblem.removeLastStep();

                    // If no more steps then exit
                    if (step == null) {
                        // A null step ends the loop just as RESOLUTION_COMPLETE_OK does. The
                        // completion step is added in both cases.
                        break;
                    }

                    // Update GUI remove GUI Step and updating with DDF One
                    lastResolvedProblem.addStep(step);
                    testsResultsView.updateStepTableView(problemsFactory);

                    // Execute last execution step if it is not complete
                    if (!executeStep(controller, step, lastResolvedProblem)) {
                        return;
                    }
                    status = step.getStatus();
                }

                // Create step to notify that resolution is complete
                step = new ResolutionStep( "" );
                // Added before the history entry, so the stored step list ends with this marker.
                step.setTitle("RESOLUTION_COMPLETED");
                lastResolvedProblem.addStep(step);

                // Add the last resolved Problem steps to the Resolved Problems History
                problemsFactory.getResolvedProblemsHistory().addItem(
                        lastResolvedProblem.getProblemID(), lastResolvedProblem.getStepsList());

                // Update GUI
                testsResultsView.updateStepTableView(problemsFactory);
                // Called only after the final table refresh.
                lastResolvedProblem.completeResolution();

            } catch (DDFHealthException e) {
                handleExecutionException(e, healthTest);
                return;
            }

            // Update test results
            try {
                // Reached only when the resolution finished without an exception. Any failure
                // above returns before results are set.
                controller.setHealthTestResult(healthTest);
            } catch (DDFHealthException e) {
                handleExecutionException(e, healthTest);
                return;
            }
        }

        // Update test results after the execution
        healthTestsView.afterFinishExecuteTests(testsProblemsView, testsDetailsView,
                testsResultsView);
    }

    /**
     * Execute a step an update GUI elements.
     * 
     * 
     * @param controller
     *            the DDFcontroller
     * @param step
     *            the step to execute
     * @param lastResolvedProblem
     *            the last resolved problem
     * @return always true
     * @throws DDFHealthException
     *             if the step could not be executed
     */
    private boolean executeStep(IDDFController controller, ResolutionStep step,
            LastResolvedProblem lastResolvedProblem) throws DDFHealthException {

        ProblemsFactory problemsFactory = ProblemsFactory.getInstance();

        // If the step given is not completed, execute it
        if (step.getStatus() != ResolutionStep.STATUS.STEP_COMPLETE_OK
                && step.getStatus() != ResolutionStep.STATUS.RESOLUTION_COMPLETE_OK) {
            // Steps already reporting STEP_COMPLETE_OK or RESOLUTION_COMPLETE_OK are not sent
            // again. The table is refreshed in every case.
            controller.executeHealthStep(step);
            if (step.getStatus() == ResolutionStep.STATUS.STEP_USER_ACTION) {
                // A step left waiting for the user gets its output replaced with a fixed text.
                step.replaceOutput(" User action");
            }
        }

        // Update GUI
        testsResultsView.updateStepTableView(problemsFactory);
        return true;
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

            // The exception's text is preferred. A null message falls back to the generic one.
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

        // With no test, as when the controller is missing, only the dialog is shown. No steps
        // change and the views are not refreshed.
        if (test != null) {
            // Abort the test
            test.setStatus(HealthTest.HEALTH_STATUS.ABORT);

            // Remove the GUI made step from the LastresolvedProblem
            LastResolvedProblem lastResolvedProblem = ProblemsFactory.getInstance()
                    .getLastResolvedProblem();
            // Read before any removal. When it was the placeholder, the status checks below test
            // the step before it, or the placeholder when no step precedes it.
            ResolutionStep step = lastResolvedProblem.getLastStep();

            // Only the placeholder is removed. A real last step stays in the list.
            if (step != null && step.getTitle().equals("WAIT_FOR_NEXT_STEP")) {
                lastResolvedProblem.removeLastStep();
                if (lastResolvedProblem.getLastStep() != null)
                    step = lastResolvedProblem.getLastStep();
            }

            // Add an error step to indicate the problem, unless the last step already ended with an error, a warning or not completed
            if (step != null && !ResolutionStep.STATUS.STEP_COMPLETE_WITH_ERROR.equals(step.getStatus())
                    && !ResolutionStep.STATUS.STEP_COMPLETE_WITH_WARNING.equals(step.getStatus())
                    && !ResolutionStep.STATUS.STEP_NOT_COMPLETED.equals(step.getStatus())) {
                // Skipped when the last step already reports an error, a warning or not completed,
                // so the failure is not shown twice. It is also skipped when the list has no
                // steps.
                step = new ResolutionStep( "" );
                step.setTitle("Error");
                step.setStatus(ResolutionStep.STATUS.STEP_COMPLETE_WITH_ERROR);
                step.setDetails(e.getMessage() == null ? Messages.HEALTH_TEST_COULD_NOT_BE_EXECUTED : e
                        .getMessage());
                lastResolvedProblem.addStep(step);
            }

            // Called even when no error step was added.
            lastResolvedProblem.abortResolution();

            // Update test results after the execution
            healthTestsView.afterFinishExecuteTests(testsProblemsView, testsDetailsView,
                    testsResultsView);
        }
    }

}
