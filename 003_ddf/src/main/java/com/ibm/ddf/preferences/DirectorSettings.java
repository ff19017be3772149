/*
 * Preference page for the server connection. A radio group picks the communication type, and the
 * IP, installation path, port, user and masked password fields below it are shared by all types.
 * When the radio selection changes, propertyChange saves the current field values under the old
 * type in a static map, then fills the fields from the new type's saved values or from per-type
 * defaults. Because that map is static, values typed for one type survive across page instances
 * until the JVM ends. Only OK, through PreferencePages, writes the visible values to the
 * preference store.
 */
package com.ibm.ddf.preferences;

import com.ibm.ddf.console.Activator;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class DirectorSettings extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IDDFPreferencePage{
	
	private StringFieldEditor directorPathFieldEditor;
	private StringFieldEditor directorIPFieldEditor;
	private StringFieldEditor directorPortFieldEditor;
	private StringFieldEditor directorUserFieldEditor;
	private StringFieldEditor directorPasswdFieldEditor;
	/**
	 * Keyed by communication value such as "ssh"; each inner map is keyed by PREFERENCES enum
	 * names.
	 */
	private static Map<String,Map<String,String>> directorPropertyStore = new HashMap <String,Map<String,String>>(); //(communicationType, properties)
	
	
	public DirectorSettings() {
		super(FieldEditorPreferencePage.GRID);
		PreferencePages.addPage(this);
	}
	
	@Override
	public void performDefaultOK() {
		super.performOk();
	}
	
	@Override
	public boolean performOk() {
		return PreferencePages.performOK();
	}
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("General settings of the Director server");
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// FieldEditor.VALUE events from the radio group carry the chosen value strings, e.g. "ssh"
		// or "local", as the old and new values.
		if (event.getProperty().equals("field_editor_value")
				&& event.getSource() instanceof RadioGroupFieldEditor){
			String oldValue = event.getOldValue().toString();
			String newValue = event.getNewValue().toString();
			// Reselecting the same type leaves nothing to swap, so the saved set is left
			// untouched.
			if(oldValue.endsWith(newValue))
				return;
			// remember the values of the old connection type, then show the ones of the new type
			setDirectorPropertyStore(oldValue);
			// Saving must come before loading, because loading overwrites the same field editors
			// that the save reads from.
			setDirectorProperty(newValue);
		}
	}
	
	/**
	 * Copies the five visible field values into the map entry for comm, creating the entry on
	 * first use and replacing earlier values.
	 */
	private void setDirectorPropertyStore( String comm){
		Map<String,String> directorProperty = directorPropertyStore.get(comm);
		if(directorProperty == null)
			directorProperty = new HashMap<String,String>();
		
		directorProperty.put(PreferencesManager.PREFERENCES.IP.name(),directorIPFieldEditor.getStringValue());
		directorProperty.put(PreferencesManager.PREFERENCES.LOCAL_PATH.name(),directorPathFieldEditor.getStringValue());
		directorProperty.put(PreferencesManager.PREFERENCES.PORT.name(),directorPortFieldEditor.getStringValue());
		directorProperty.put(PreferencesManager.PREFERENCES.USER.name(),directorUserFieldEditor.getStringValue());
		directorProperty.put(PreferencesManager.PREFERENCES.PASSWORD.name(),directorPasswdFieldEditor.getStringValue());
		directorPropertyStore.put(comm, directorProperty);
	}
	
	/**
	 * Fills the fields for communicationType from its saved entry or from defaults, and records
	 * any defaults it applied back into the map. Example: the first switch to "ssh" gives the path
	 * /opt/ibm/director, the saved or empty IP, port 8422, and an empty user and password.
	 */
	private void setDirectorProperty( String communicationType){
		Map<String,String> directorProperty = directorPropertyStore.get(communicationType);
		if(directorProperty == null)
			directorProperty = new HashMap<String,String>();
		
		String pathProp = directorProperty.get(PreferencesManager.PREFERENCES.LOCAL_PATH.name());
		if(pathProp == null){
			if( communicationType.equals("dcom")){
				pathProp = "C:\\Program Files\\IBM\\Director";
			}
			else if( communicationType.equals("ssh")){
				pathProp = "/opt/ibm/director";
			}
			else if( communicationType.equals("local")){
				// For local, the default path follows the operating system the console runs on.
				if(System.getProperty("os.name").startsWith("Windows"))
					pathProp = "C:\\Program Files\\IBM\\Director";
				else
					pathProp = "/opt/ibm/director";
			}
			directorProperty.put(PreferencesManager.PREFERENCES.LOCAL_PATH.name(),pathProp);
		}
		directorPathFieldEditor.setStringValue(pathProp);
		
		String ipProp = directorProperty.get(PreferencesManager.PREFERENCES.IP.name());
		// Any type ending in "local" forces the IP to localhost, overwriting a saved value, and
		// disables the field; other types re-enable it.
		if( communicationType.endsWith("local")){
			ipProp = "localhost";
			directorIPFieldEditor.setEnabled(false, getFieldEditorParent());
			directorProperty.put(PreferencesManager.PREFERENCES.IP.name(),ipProp);
		}else
			directorIPFieldEditor.setEnabled(true, getFieldEditorParent());
		
		directorIPFieldEditor.setStringValue(directorProperty.get(PreferencesManager.PREFERENCES.IP.name())==null?"":directorProperty.get(PreferencesManager.PREFERENCES.IP.name()));
		// 8422 matches the PORT default set in PreferencesInitializer.
		directorPortFieldEditor.setStringValue(directorProperty.get(PreferencesManager.PREFERENCES.PORT.name())==null?"8422":directorProperty.get(PreferencesManager.PREFERENCES.PORT.name()));
		directorUserFieldEditor.setStringValue(directorProperty.get(PreferencesManager.PREFERENCES.USER.name())==null?"":directorProperty.get(PreferencesManager.PREFERENCES.USER.name()));
		directorPasswdFieldEditor.setStringValue(directorProperty.get(PreferencesManager.PREFERENCES.PASSWORD.name())==null?"":directorProperty.get(PreferencesManager.PREFERENCES.PASSWORD.name()));
		
		directorPropertyStore.put(communicationType, directorProperty);
	}
	
	protected void createFieldEditors() {

		Composite composite = getFieldEditorParent();
		// The product type decides the choices: NGP offers only Local, and any other type offers
		// Local, SSH and DCOM.
		Utilities.SolutionType type = Utilities.loadProductType();
		if (type == Utilities.SolutionType.NGP) {
			addField(new RadioGroupFieldEditor(
					PreferencesManager.PREFERENCES.COMMUNICATION.name(),
					"&Connection type to the Director server:", 1,
					new String[][] { { "&Local", "local" } }, composite));
		} else
			addField(new RadioGroupFieldEditor(
					PreferencesManager.PREFERENCES.COMMUNICATION.name(),
					"&Connection type to the Director server:", 1,
					new String[][] { { "&Local", "local" }, { "&SSH", "ssh" }, { "&DCOM", "dcom" } },
					composite));
		directorIPFieldEditor = new StringFieldEditor(PreferencesManager.PREFERENCES.IP.name(),
				"Director &host name (IP):", composite);
		addField(directorIPFieldEditor);
		// The IP field starts disabled when "local" ends with the stored COMMUNICATION value, as
		// it does with the stored value "local"; a later radio change re-enables it through
		// setDirectorProperty.
		if ("local".endsWith(Activator.getDefault().getPreferenceStore().getString(PreferencesManager.PREFERENCES.COMMUNICATION.name())))
			directorIPFieldEditor.setEnabled(false, composite);
		directorPathFieldEditor = new StringFieldEditor(PreferencesManager.PREFERENCES.LOCAL_PATH.name(),
				"&Installation path:", composite);
		addField(directorPathFieldEditor);
		
		// Although it is declared as a StringFieldEditor, this IntegerFieldEditor still rejects
		// non-integer text.
		directorPortFieldEditor = new IntegerFieldEditor(PreferencesManager.PREFERENCES.PORT.name(), "&Port:", composite);
		addField(directorPortFieldEditor);
		directorUserFieldEditor = new StringFieldEditor(PreferencesManager.PREFERENCES.USER.name(), "&User name:",composite);
		addField(directorUserFieldEditor);
		directorPasswdFieldEditor = new StringFieldEditor(PreferencesManager.PREFERENCES.PASSWORD.name(), "&Password:",composite);
		directorPasswdFieldEditor.getTextControl(getFieldEditorParent()).setEchoChar('*');
		addField(directorPasswdFieldEditor);
	}
}
