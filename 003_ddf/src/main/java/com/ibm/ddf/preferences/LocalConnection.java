package com.ibm.ddf.preferences;

import com.ibm.ddf.console.Activator;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LocalConnection extends FieldEditorPreferencePage implements
IWorkbenchPreferencePage, IDDFPreferencePage {

	public LocalConnection() {
		super(GRID);

		// Registers this page with PreferencePages as soon as it is created.
		PreferencePages.addPage(this);
	}

	public void init(IWorkbench workbench) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		setPreferenceStore(store);
		setDescription("Settings for local connection to the Director server");
	}

	protected void createFieldEditors() {
	}
	
	/*
	 * Stores this page's own field editor values through the base implementation.
	 */
	@Override
	public void performDefaultOK() {
		// Calls the base version directly, since this class's performOk only hands off to
		// PreferencePages.
		super.performOk();	
	}

	@Override
	public boolean performOk() {
		/*
		 * One "OK"/"Apply" click saves the values of all registered preference pages.
		 */
		PreferencePages.performOK();
		// Always reports success, whatever the other pages did.
		return true;
	}
}
