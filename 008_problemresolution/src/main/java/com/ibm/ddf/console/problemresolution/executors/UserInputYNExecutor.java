/*
 * Asks a question in a JFace Yes/No/Cancel MessageDialog under a temporary shell and keeps the
 * value returned by open() for getResult. Because open() blocks, the result is ready only after
 * run returns, and run must execute on the SWT UI thread.
 */
package com.ibm.ddf.console.problemresolution.executors;

import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

@Copyright("\n\nLicensed Materials - Property of ExampleVendor\n\n(C) Copyright ExampleVendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExampleVendor.\n\n\n")
public class UserInputYNExecutor implements Runnable {
	private String question;
	private int result;

	public UserInputYNExecutor(String question) {
		this.question = question;
	}
	
	@Override
	public void run() {
		Shell             shell;                  // Parent shell for dialog.
		MessageDialog     dialog;                 // A dialog.
		
		shell = new Shell();
		
		// Prefix put before the question text: two line breaks and a space.
		final String questionMark = "\n\n ";
		
		// The label order fixes the indexes: Yes 0, No 1, Cancel 2. The last constructor argument,
		// 0, makes Yes the default button.
		String[] dialogButtonLabels = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
		dialog = new MessageDialog(shell, Messages.QUESTION, null,
				questionMark + this.question, MessageDialog.QUESTION, dialogButtonLabels , 0);

		this.result = dialog.open();
		shell.dispose();
	}
	
    public int getResult() {
		return result;
	}
}
