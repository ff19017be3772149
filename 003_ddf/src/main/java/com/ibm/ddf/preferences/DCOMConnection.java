/*
 * Preference page that edits the DCOM user name and a masked password in the console plug-in's
 * preference store. It registers itself with PreferencePages, so a shared OK saves it alongside
 * the other pages and then checks the connection.
 */
package com.ibm.ddf.preferences;

import com.ibm.ddf.console.Activator;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class DCOMConnection extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IDDFPreferencePage{
	
	
	public DCOMConnection() {
		super(FieldEditorPreferencePage.GRID);
		PreferencePages.addPage(this);
	}
	


	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Settings for DCOM connection to the Director server");
	}
	
	@Override
	public void performDefaultOK() {
		// Writes this page's fields to the store when PreferencePages.performOK walks its
		// registered pages.
		super.performOk();
	}
	
	@Override
	public boolean performOk() {
		return PreferencePages.performOK();
	}

	protected void createFieldEditors() {
		

		Composite composite = getFieldEditorParent();
		// The user name defaults to Administrator through PreferencesInitializer, while the
		// password gets no default there.
		addField(new StringFieldEditor(PreferencesManager.PREFERENCES.DCOM_USER.name(), "&User name:", composite));
		StringFieldEditor passwordField = new StringFieldEditor(PreferencesManager.PREFERENCES.DCOM_PASSWORD.name(), "&Password:",composite);
		// The echo character masks the typed password text.
		passwordField.getTextControl(getFieldEditorParent()).setEchoChar('*');
		addField(passwordField);
		
	}
}
