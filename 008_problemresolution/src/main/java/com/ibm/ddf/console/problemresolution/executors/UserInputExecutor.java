/*
 * Shows a UserInputDialog for one resolution step under a temporary shell and keeps the dialog's
 * return code for getResult. Because open() blocks until the dialog closes, the result is set only
 * when run returns. As with any SWT Shell, run must execute on the UI thread.
 */
package com.ibm.ddf.console.problemresolution.executors;

import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.problemresolution.forms.UserInputDialog;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.swt.widgets.Shell;

@Copyright("\n\nLicensed Materials - Property of ExampleVendor\n\n(C) Copyright ExampleVendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExampleVendor.\n\n\n")
public class UserInputExecutor implements Runnable {
	private ResolutionStep step;
	/**
	 * Stays 0 until run has completed.
	 */
	private int result;


	public UserInputExecutor(ResolutionStep step) {
		this.step = step;
	}


	@Override
	public void run() {
		Shell parentShell = new Shell();

		UserInputDialog dialog = new UserInputDialog(parentShell, this.step);
		dialog.create();
		this.result = dialog.open();

		parentShell.dispose();
	}
	
    public int getResult() {
		return result;
	}	
}
