/*
 * Lazily creates one shared instance that finds the perspective's problem views on the active
 * workbench page and returns the string IDs of the start, resume, pause and abort problem
 * resolution commands. Each view getter casts the result of findView, so it returns null when that
 * view is not open on the page. The getters go through the active workbench window, which the
 * workbench reports only on the UI thread, so calls from other threads fail with a
 * NullPointerException.
 */
package com.ibm.ddf.console.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 *
 * Get views and initiate commands
 * <p>
 * Provides methods to get the views and initiate commands in the
 * <i>Composite Problem Determination and Resolution</i> perspective.
*/
@Copyright("\n\nLicensed Materials - Property of Sample Corp\n\n(C) Copyright Sample Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Corp.\n\n\n")
public class GetViewsAndCommandsFactory {
	private static GetViewsAndCommandsFactory inst = null; 
	/**
	 * Synchronized so that concurrent first calls cannot build two instances, and every caller
	 * gets the same factory.
	 */
	public static synchronized GetViewsAndCommandsFactory getInstance() {
		if (inst == null) {
			inst = new GetViewsAndCommandsFactory();
		}
		return inst;
	}
	
	public ProblemsView getProblemsView() {
		IWorkbenchPage activePage  = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// findView gives null when the view is not open, and the cast passes that null straight
		// back to the caller.
		return (ProblemsView)activePage.findView("com.ibm.ddf.console.problemresolution.problemsview");
	}
	
	public ProblemsStatusView getProblemsStatusView() {
		IWorkbenchPage activePage  = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return (ProblemsStatusView)activePage.findView("com.ibm.ddf.console.problemresolution.problemsstatusview");
	}
	
	public ProblemsDescriptionView getProblemsDescriptionView() {
		IWorkbenchPage activePage  = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return (ProblemsDescriptionView)activePage.findView(ProblemsDescriptionView.ID);
	}
	
	public String getStartProblemResolutionCommandID() {
		return "com.ibm.ddf.console.problemresolution.start";
	}
	
	public String getResumeProblemResolutionCommandID() {
		return "com.ibm.ddf.console.problemresolution.resume";
	}
	
	public String getPauseProblemResolutionCommandID() {
		return "com.ibm.ddf.console.problemresolution.pause";
	}
	
	public String getAbortProblemResolutionCommandID() {
		return "com.ibm.ddf.console.problemresolution.abort";
	}
	
}
