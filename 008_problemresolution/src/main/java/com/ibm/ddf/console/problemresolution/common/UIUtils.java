/*
 * Refreshes the enabled state of the start, pause, resume and abort problem-resolution commands
 * taken from a CommandStatesFactory, running the updates on the SWT display thread.
 */
package com.ibm.ddf.console.problemresolution.common;

import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class UIUtils {
	public static void setProblemResolutionMenuItemsState(final CommandStatesFactory commandStatesFactory) {
		try {
    		// syncExec runs the updates on the UI thread and blocks the caller until they finish,
    		// so this can be called from a non-UI thread.
    		Display.getDefault().syncExec( new Runnable() {
    			@Override
    			public void run() {
    				commandStatesFactory.getStartProblemResolutionCommandState().updateSelectedItemEnableState();
    				commandStatesFactory.getPauseProblemResolutionCommandState().updateSelectedItemEnableState();
    				commandStatesFactory.getResumeProblemResolutionCommandState().updateSelectedItemEnableState();
    				commandStatesFactory.getAbortProblemResolutionCommandState().updateSelectedItemEnableState();    				
    			}
    		});
		} catch (SWTException e) {
			// SWTException is ignored
		}
	}
}
