/*
 * Preference page for the SSH port, user name and password, shown as field editors bound to the
 * plug-in preference store under the PREFERENCES constant names. The constructor registers the
 * page with PreferencePages and OK is routed there, while performDefaultOK offers the plain
 * field-editor save; stored changes then reach the listener in PreferencesManager.
 */
package com.ibm.ddf.preferences;

import com.ibm.ddf.console.Activator;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public class SSHConnection extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IDDFPreferencePage {

	public SSHConnection() {
		// GRID lays out each field's label and editor in aligned columns.
		super(GRID);
		PreferencePages.addPage(this);
	}

	public void init(IWorkbench workbench) {
		// Binding the page to the same store PreferencesManager listens on is what lets saved
		// values propagate to the controller.
		this.setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Settings for SSH connection to the Director server");
	}

	/**
	 * Stores the field values using the default page behaviour
	 */
	@Override
	public void performDefaultOK() {
		super.performOk();
	}

	/**
	 * Delegates to the shared handling of all registered preference pages
	 */
	@Override
	public boolean performOk() {
		return PreferencePages.performOK();
	}

	protected void createFieldEditors() {
		Composite composite = getFieldEditorParent();

		// Accepts only integer input, so the page marks a non-numeric port as invalid.
		IntegerFieldEditor sshPortField = new IntegerFieldEditor(PreferencesManager.PREFERENCES.SSH_PORT.name(), "SSH &port:", composite);
		addField(sshPortField);

		StringFieldEditor sshUserField = new StringFieldEditor(PreferencesManager.PREFERENCES.SSH_USER.name(), "&User name:", composite);
		addField(sshUserField);

		StringFieldEditor secretField = new StringFieldEditor(PreferencesManager.PREFERENCES.SSH_PASSWORD.name(), "&Password:", composite);
		// Masks typed characters with asterisks.
		secretField.getTextControl(this.getFieldEditorParent()).setEchoChar('*');
		addField(secretField);
	}
}
