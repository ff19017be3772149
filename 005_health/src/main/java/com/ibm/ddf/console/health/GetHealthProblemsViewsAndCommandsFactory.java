/*
 * Supplies the health test views and the four health problem-resolution command IDs to the shared
 * problem-resolution framework through its GetViewsAndCommandsFactory overrides, so generic code
 * can reach the health-specific views. One instance is created lazily on the first getInstance
 * call and reused afterwards. Each view getter looks its view up on the active workbench page and
 * casts it to the health type. findView returns null when the view is not open, so callers receive
 * null in that case.
 */
package com.ibm.ddf.console.health;

import com.ibm.ddf.console.problemresolution.GetViewsAndCommandsFactory;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Class that can give views and command IDs related to health problem resolution view component  
 *
 */

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class GetHealthProblemsViewsAndCommandsFactory extends GetViewsAndCommandsFactory{
	/**
	 * Shared instance, stays null until the first getInstance call.
	 */
	private static GetHealthProblemsViewsAndCommandsFactory inst=null;
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private GetHealthProblemsViewsAndCommandsFactory(){}
	
	public static GetHealthProblemsViewsAndCommandsFactory getInstance()
	{
		if(inst==null)
			inst=new GetHealthProblemsViewsAndCommandsFactory();
		return inst;
	}
	@Override
	public HealthTestsProblemsView getProblemsView(){
		// Needs an active workbench window; getActiveWorkbenchWindow returns null without one, and
		// the chained call then throws.
		IWorkbenchPage activePage=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		HealthTestsProblemsView problemsView=(HealthTestsProblemsView)activePage.findView(HealthTestsProblemsView.ID);
		return problemsView;
	}
	@Override
	public HealthTestsStatusView getProblemsStatusView(){
		IWorkbenchPage activePage=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// This literal ID has to match the ID that HealthTestsProblemsView uses to find the same
		// status view.
		HealthTestsStatusView problemsStatusView=(HealthTestsStatusView)activePage.findView("com.ibm.ddf.console.health.statusview"); //$NON-NLS-1$
		return problemsStatusView;
	}	
	@Override
	public HealthTestsDetailsView getProblemsDescriptionView(){
		IWorkbenchPage activePage=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		HealthTestsDetailsView problemsDescrView=(HealthTestsDetailsView)activePage.findView(HealthTestsDetailsView.ID);
		return problemsDescrView;
	}
	
	/**
	 * The four command IDs share the health problemresolution prefix and differ only in the final
	 * start, resume, pause or abort segment.
	 */
	public String getStartProblemResolutionCommandID(){
		return "com.ibm.ddf.console.health.problemresolution.start";
	}
	public String getResumeProblemResolutionCommandID(){
		return "com.ibm.ddf.console.health.problemresolution.resume";
	}
    public String getPauseProblemResolutionCommandID(){
    	return "com.ibm.ddf.console.health.problemresolution.pause";
    }
    public String getAbortProblemResolutionCommandID(){
    	return "com.ibm.ddf.console.health.problemresolution.abort";
    }
}
