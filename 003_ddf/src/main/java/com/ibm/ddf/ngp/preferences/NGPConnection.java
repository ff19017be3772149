/*
 * Preference page with grid-laid field editors for the CMM host, its CIM and SSH ports, user name
 * and masked password, all kept in the console plug-in's preference store. The constructor
 * registers the page with PreferencePages, so OK on any registered page saves every live page
 * through performDefaultOK and then runs one connection check.
 */
package com.ibm.ddf.ngp.preferences;

import com.ibm.ddf.console.Activator;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.preferences.IDDFPreferencePage;
import com.ibm.ddf.preferences.PreferencePages;
import com.ibm.ddf.preferences.PreferencesManager;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class NGPConnection extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IDDFPreferencePage{
	
	
	/**
	 * Each instance registers once, and PreferencePages drops the page again after its controls
	 * are disposed.
	 */
	public NGPConnection() {
		super(FieldEditorPreferencePage.GRID);
		PreferencePages.addPage(this);
	}
	


	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Settings for PureFlex components");
	}
	
	@Override
	public void performDefaultOK() {
		// Stores the field values into the preference store; PreferencePages.performOK calls this
		// for each registered page.
		super.performOk();
	}
	
	@Override
	public boolean performOk() {
		// A false result comes from a failed connection check with a status message, and leaves
		// the OK unaccepted.
		return PreferencePages.performOK();
	}

	protected void createFieldEditors() {
		
		Composite composite = getFieldEditorParent();
		// Keys are enum constant names, so they match PreferencesInitializer's defaults, e.g.
		// CMM_CIM_PORT defaults to 5989.
		addField(new StringFieldEditor(PreferencesManager.PREFERENCES.CMM_IP.name(), "CMM host name (IP):", composite));
		addField(new IntegerFieldEditor(PreferencesManager.PREFERENCES.CMM_CIM_PORT.name(), "CMM CIM port:", composite));
		addField(new IntegerFieldEditor(PreferencesManager.PREFERENCES.CMM_SSH_PORT.name(), "CMM SSH port:", composite));
		addField(new StringFieldEditor(PreferencesManager.PREFERENCES.CMM_USERNAME.name(), "CMM username:", composite));
		StringFieldEditor passwordField = new StringFieldEditor(PreferencesManager.PREFERENCES.CMM_PASSWORD.name(), "CMM password:",composite);
		passwordField.getTextControl(getFieldEditorParent()).setEchoChar('*');
		addField(passwordField);
		
	}
}
