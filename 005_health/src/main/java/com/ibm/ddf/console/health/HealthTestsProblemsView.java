/*
 * Lists the problem descriptors (recommendations) for the selected health test in a
 * single-selection table and coordinates the related health views. updateView runs on the UI
 * thread. It empties the table and refills it only for a non-running test with ALERT status. While
 * refilling, it prunes the resolution history and may reset the last resolved problem's steps.
 * Selecting a row brings the problems tabs of the status and details views to the front and
 * disables the tests view's actions. Activating the view refreshes the problem-resolution menu
 * states. The overridden factory hooks supply the health-specific factories used by the inherited
 * ProblemsView.
 */
package com.ibm.ddf.console.health;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.health.commandstates.HealthCommandStatesFactory;
import com.ibm.ddf.console.health.common.HealthProblemsFactory;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.problemresolution.ProblemsView;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.UIUtils;
import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Subclass of ProblemsView. Provides a list of recommendations for the selected health test when
 * the test completed with an alert status. In the case when the test is in a "running" state, no recommendations 
 * are shown in the problems view.
 *
 */

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class HealthTestsProblemsView extends ProblemsView {
	
	public static final String ID = "com.ibm.ddf.console.health.problemsview";	//$NON-NLS-1$
	private HealthLogger _logger = HealthLogger.getInstance();

	@Override
	protected void createViewer(Composite parent) {
		// SINGLE allows at most one recommendation to be selected at a time.
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		// ArrayContentProvider turns each element of the List passed to setInput into a row.
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
	}

	@Override
	protected void initViewer() {
		// The table starts empty; rows appear only after updateView receives an alerting test.
		cleanViewer();		
	}

	private void cleanViewer() {
		// An empty list rather than null gives the viewer a valid input with no rows.
		viewer.setInput(new ArrayList<ProblemDescriptor>());
		
	}
	private void updateViewer(String healthTestID) {
		//Refreshes the list of recommendations for the given health test
		IDDFController c;
		try {	
			c = ControllerManager.getController();
 			List<ProblemDescriptor> problemList = c.getProblemList(healthTestID);
			// A null result becomes an empty list so that setInput and the loop below work
			// unchanged.
			if (problemList == null) {
				problemList = new ArrayList<ProblemDescriptor>();
			}
			viewer.setInput(problemList);
			//Clean all the history and data for problem descriptors that are not in a finished state (complete or abort)
			LastResolvedProblem lastResolvedProblem = problemsFactory.getLastResolvedProblem();
			for (ProblemDescriptor problemDescriptor : problemList) {
				// For example, a descriptor with status NONE loses its history entry, while a
				// COMPLETE one keeps it.
				if (problemDescriptor.getStatus() != ProblemDescriptor.PROBLEM_STATUS.COMPLETE && problemDescriptor.getStatus() != ProblemDescriptor.PROBLEM_STATUS.ABORT) {
					problemsFactory.getResolvedProblemsHistory().removeItem(problemDescriptor.getId());
				}
				// Only the descriptor whose ID equals the last resolved problem's ID is checked,
				// and its steps are cleared only when its status is back to NONE.
				if (lastResolvedProblem != null && lastResolvedProblem.getProblemID() != null && lastResolvedProblem.getProblemID().equals(problemDescriptor.getId())) {
					if (problemDescriptor.getStatus() == ProblemDescriptor.PROBLEM_STATUS.NONE) {
						lastResolvedProblem.cleanSteps();
					}
				}
			}
		} catch (DDFControllerException e) {
			_logger.error("Missing controller"); //$NON-NLS-1$
		} catch (DDFProblemResolutionException e) {
			_logger.error("Missing controller"); //$NON-NLS-1$
		}
	}
	
	@Override
	public void createPartControl(Composite parent){
		// Runs first so that the viewer exists before the listener is attached to it.
		super.createPartControl(parent);
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Each related view is looked up when the selection changes and skipped when it is
				// not open.
				IWorkbenchPage activePage=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		    	HealthTestsStatusView testsStatusView = (HealthTestsStatusView)activePage.findView("com.ibm.ddf.console.health.statusview"); //$NON-NLS-1$
		    	if (testsStatusView != null)
		    		testsStatusView.selectProblemsTab();
		    	HealthTestsDetailsView testsDetailsView = (HealthTestsDetailsView)activePage.findView(HealthTestsDetailsView.ID);
		    	if (testsDetailsView != null)
		    		testsDetailsView.selectProblemsTab();
		    	
		    	// Disables the tests view's actions while the user works with recommendations.
		    	HealthTestsView testsView = (HealthTestsView)activePage.findView("com.ibm.ddf.console.health.testsview"); //$NON-NLS-1$
		    	if (testsView != null)
		    		testsView.disableAllActions();
		    	
			}
		});
		
		// When this view's area is activated, the problem-resolution menu items are set from this
		// view's command states.
		parent.addListener(SWT.Activate,new Listener() {
			@Override
			public void handleEvent(Event event) {
                UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);
                
				IWorkbenchPage activePage=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		    	HealthTestsView testsView = (HealthTestsView)activePage.findView("com.ibm.ddf.console.health.testsview"); //$NON-NLS-1$
		    	if (testsView != null)
		    		testsView.disableAllActions();
				
			}
		});
	}
	@Override
	protected GetHealthProblemsViewsAndCommandsFactory createViewsAndCommandsFactory() {
		return GetHealthProblemsViewsAndCommandsFactory.getInstance();
	}
	protected ProblemsFactory createProblemsFactory(){
		 return HealthProblemsFactory.getInstance();
	  }
	@Override
	protected CommandStatesFactory createCommandStatesFactory() {
		return HealthCommandStatesFactory.getInstance();
	}

	public void updateView(final HealthTest selectedTest, final boolean running){
 
 		try { 					
			Display.getDefault().syncExec(new Runnable()  {

				@Override
				public void run() {
					cleanViewer();
					// For example, a running test or a test with PASS status leaves the table
					// empty; only a finished ALERT test loads recommendations.
					if (running !=true && selectedTest != null && selectedTest.getStatus() == HealthTest.HEALTH_STATUS.ALERT){
						updateViewer(selectedTest.getId());
					}
					// Runs after the table is refilled, so the enable state reflects the new
					// content.
					updateActionsEnableState();
				}
			});
		} catch (SWTException e){
			_logger.throwing(e);
		}
	}
	public void disableAllActions() {

 		try { 					
			Display.getDefault().syncExec(new Runnable()  {

				@Override
				public void run() {
					// All four problem-resolution commands are forced off on the UI thread,
					// whatever their computed state.
					commandStatesFactory.getStartProblemResolutionCommandState().forceEnableState(false);
					commandStatesFactory.getPauseProblemResolutionCommandState().forceEnableState(false);
					commandStatesFactory.getResumeProblemResolutionCommandState().forceEnableState(false);
					commandStatesFactory.getAbortProblemResolutionCommandState().forceEnableState(false);
				}
			});
		} catch (SWTException e){
			_logger.throwing(e);
  		}
	}		
}
