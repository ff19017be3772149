/*
 * Sets the default values that the console's preference store returns for keys with no stored
 * value, which the preference pages also restore with Restore Defaults. The product type chooses
 * the connection: NGP gets local with IP localhost, and any other type gets ssh with no IP
 * default.
 */
package com.ibm.ddf.preferences;

import com.ibm.ddf.console.Activator;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.Utilities;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class PreferencesInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		Utilities.SolutionType type = Utilities.loadProductType();
		if (type == Utilities.SolutionType.NGP) {
			store.setDefault(PreferencesManager.PREFERENCES.COMMUNICATION
					.name(), "local");
			store.setDefault(PreferencesManager.PREFERENCES.IP.name(),
					"localhost");
		} else
			store.setDefault(PreferencesManager.PREFERENCES.COMMUNICATION
					.name(), "ssh");
		// Port 8422 is also the fallback DirectorSettings shows when a communication type has no
		// saved port.
		store.setDefault(PreferencesManager.PREFERENCES.PORT.name(), "8422");
		store.setDefault(PreferencesManager.PREFERENCES.SSH_PORT.name(), "22");
		store.setDefault(PreferencesManager.PREFERENCES.SSH_USER.name(), "root");
		store.setDefault(PreferencesManager.PREFERENCES.DCOM_USER.name(),
				"Administrator");
		store.setDefault(PreferencesManager.PREFERENCES.CMM_CIM_PORT.name(),
				"5989");
		store.setDefault(PreferencesManager.PREFERENCES.CMM_SSH_PORT.name(),
				"22");
		store.setDefault(PreferencesManager.PREFERENCES.CMM_USERNAME.name(),
				"USERID");
		// One Unix-style path is the default on every OS; DirectorSettings chooses its own
		// per-type path only when the radio selection changes.
		store.setDefault(PreferencesManager.PREFERENCES.LOCAL_PATH.name(),
				"/opt/ibm/director");
	}
}
