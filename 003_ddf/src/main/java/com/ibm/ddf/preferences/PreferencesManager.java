/*
 * Keeps the console's controller in step with the plug-in preference store. Constructing the
 * manager, normally through the lazily created shared instance, registers a listener on the store.
 * Whenever a property whose key matches a PREFERENCES constant name changes, the listener builds a
 * full Properties snapshot with getPreferences and hands it to the controller from
 * ControllerManager. Preference pages such as SSHConnection use the same constant names as store
 * keys, so both sides agree on keys. Changes are only forwarded once an instance exists, so
 * getInstance must be called before edits are expected to propagate.
 */
package com.ibm.ddf.preferences;

import com.ibm.ddf.console.Activator;
import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.utils.Copyright;

import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public class PreferencesManager {
	/**
	 * Constant names double as preference store keys and Properties keys; valueOf in the listener
	 * and name() in getPreferences both rely on this, so renaming a constant changes the stored
	 * key.
	 */
	public enum PREFERENCES {
		COMMUNICATION, IP, PORT, USER, PASSWORD, LOCAL_PATH, SSH_PATH, SSH_PORT, SSH_USER, SSH_PASSWORD, DCOM_USER, DCOM_PASSWORD, CMM_IP, CMM_CIM_PORT, CMM_SSH_PORT, CMM_USERNAME, CMM_PASSWORD;
	}

	/**
	 * Shared instance, created on the first getInstance call and guarded by the class lock there.
	 */
	private static PreferencesManager pm = null;

	public PreferencesManager() {

		// attaches a property change listener to the preference store
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				PREFERENCES typeOfChangedProperty = null;
				try {
					// valueOf matches the event key exactly against constant names: "SSH_PORT"
					// maps to SSH_PORT, while a differently cased or unrelated key throws and is
					// ignored by the early return.
					typeOfChangedProperty = PREFERENCES.valueOf(event.getProperty());
				} catch (IllegalArgumentException e) {
					return;
				}
				boolean firePreferencesChanged = false;
				// Every constant is listed, so each recognised key sets the flag; a new constant
				// left out of this switch would keep its changes from reaching the controller.
				switch (typeOfChangedProperty) {
				case COMMUNICATION:
				case IP:
				case PORT:
				case USER:
				case PASSWORD:
				case LOCAL_PATH:
				case SSH_PATH:
				case SSH_PORT:
				case SSH_USER:
				case SSH_PASSWORD:
				case DCOM_USER:
				case DCOM_PASSWORD:
				case CMM_IP:
				case CMM_CIM_PORT:
				case CMM_SSH_PORT:
				case CMM_USERNAME:
				case CMM_PASSWORD:
					firePreferencesChanged = true;
					break;
				default:
					break;
				}
				if (firePreferencesChanged) {
					PreferencesManager p = PreferencesManager.getInstance();
					// The snapshot holds all keys, not just the changed one, so the controller
					// receives the complete current configuration.
					Properties preferences = p.getPreferences();
					// get a controller and call method setPreferences
					try {
						IDDFController c = ControllerManager.getController();
						c.setPreferences(preferences);
					} catch (DDFControllerException e) {
						// A temporary shell parents the error dialog; the finally block disposes
						// it even if opening the dialog throws.
						Shell shell = new Shell();
						try {
							MessageDialog.openError(shell, "Missing controller",
									"Problem could not be resolved. Please approach Examplesoft consultant for help.");
						} finally {
							shell.dispose();
						}
					}

				}
			}
		});
	}

	/**
	 * Synchronized so concurrent first calls cannot create two managers, which would register two
	 * listeners and push each change twice.
	 */
	public static synchronized PreferencesManager getInstance() {
		if (pm == null) {
			pm = new PreferencesManager();
		}
		return pm;
	}

	/**
	 * Reads each key from the plug-in store with getString and copies it into a new Properties
	 * object under the constant name, so numeric settings such as ports arrive as strings; a fresh
	 * object is returned on every call.
	 */
	public Properties getPreferences() {
		Properties preferences = new Properties();
		IPreferenceStore ps = Activator.getDefault().getPreferenceStore();
		String key = PreferencesManager.PREFERENCES.COMMUNICATION.name();
		String value = ps.getString(key);
		preferences.put(key, value);
		// AS.SERVER
		key = PreferencesManager.PREFERENCES.IP.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.PORT.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.USER.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.PASSWORD.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.LOCAL_PATH.name();
		value = ps.getString(key);
		preferences.put(key, value);
		// SSH SERVER
		key = PreferencesManager.PREFERENCES.SSH_PATH.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.SSH_PORT.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.SSH_USER.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.SSH_PASSWORD.name();
		value = ps.getString(key);
		preferences.put(key, value);
		// DCOM SERVER
		key = PreferencesManager.PREFERENCES.DCOM_USER.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.DCOM_PASSWORD.name();
		value = ps.getString(key);
		preferences.put(key, value);
		// CMM SERVER
		key = PreferencesManager.PREFERENCES.CMM_IP.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.CMM_CIM_PORT.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.CMM_SSH_PORT.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.CMM_USERNAME.name();
		value = ps.getString(key);
		preferences.put(key, value);
		key = PreferencesManager.PREFERENCES.CMM_PASSWORD.name();
		value = ps.getString(key);
		preferences.put(key, value);
		return preferences;
	}

}
