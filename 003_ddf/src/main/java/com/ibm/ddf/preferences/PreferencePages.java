package com.ibm.ddf.preferences;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * this class keeps track of the different preference pages created in the UI. It provides a common method performOK() that can be called from every
 * preference page of the console
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class PreferencePages {
	
	/**
	 * Pages whose controls have been disposed are removed from this list.
	 */
	private static List<FieldEditorPreferencePage> pages = new ArrayList<FieldEditorPreferencePage>();
	private static boolean userNotifiedBefore = false;
	
	public static synchronized void addPage(FieldEditorPreferencePage prefPage){
		removeDisposedPages();
		pages.add(prefPage);
	}
	
	private static void removeDisposedPages(){
		for (Iterator<FieldEditorPreferencePage> it = pages.iterator(); it.hasNext();) {
			Control control = it.next().getControl();
			if (control != null && control.isDisposed())
				it.remove();
		}
	}
	
	/**
	 * iterate on all registered preference pages and call their performDefaultOK().
	 * then the method gets the controller and calls connectToDirector() to check the new user configurations.
	 * 
	 *  @return true if the changes were correctly applied or no controller is available
	 */
	public static synchronized boolean performOK(){
		// Every page is saved first, so connectToDirector reads the new values.
		removeDisposedPages();
		for (FieldEditorPreferencePage prefPage : pages) {
				if(prefPage instanceof IDDFPreferencePage)
					((IDDFPreferencePage)prefPage).performDefaultOK();
		}
		IDDFController controller;
		try {
			controller = ControllerManager.getController();
		} catch (DDFControllerException e) {
			MessageDialog.openError( 
					Display.getDefault().getActiveShell(),
					"Missing controller",
					"Problem could not be resolved. Please approach IBM consultant for help.");
			// Returns true with the values already saved, so the dialog closes despite the error.
			return true;
		}
		int RC = controller.connectToDirector();
		String statusMessage = controller.getStatusMessage();
		// An empty status message shows no dialog and returns true whatever RC is.
		if(!"".equals(statusMessage)){
			// The success notice is shown only once per run.
			if( RC == 0  && !userNotifiedBefore){
				userNotifiedBefore = true;
				MessageDialog.openInformation( 
						Display.getDefault().getActiveShell(),
						"Notification",
						statusMessage);
			}
			else if(RC != 0 )
			{
				MessageDialog.openError( 
						Display.getDefault().getActiveShell(),
						"Connection Problem",
						statusMessage);
				// False keeps the preference dialog open; the values are already stored.
				return false;
			}
		}
		return true;
	}
}
