/*
 * Lazily creates one shared PDController on the first getInstance call and returns that same
 * instance afterwards; synchronization stops two threads from building two controllers. The main
 * method only prints a localized message saying the command line can't be accessed.
 */
package com.ibm.ddf.console.controller;

import com.ibm.ddf.console.controller.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public abstract class DDFController implements IDDFController {

	
	private static IDDFController controller = null;
	public static synchronized IDDFController getInstance(){
		if (controller == null){
			controller =  new PDController();
			String statusMessage = controller.getStatusMessage();
			// Only a non-empty status message opens the error dialog, shown once at creation; the
			// controller is returned either way.
			if (! "".equals(statusMessage)){
				MessageDialog.openError(null, "Initilaization Problem", statusMessage);
			}
		}
		return controller;
	}
	
	
	public static void main(String[] args) {
		System.out.println(Messages.DDF_CLI_CANT_BE_ACCESSED);
	}

}
