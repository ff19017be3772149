package com.ibm.ddf.preferences;

import com.ibm.ddf.console.utils.Copyright;

/**
 * an interface with defined methods that needs to be implemented by every preference page class of the console
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IDDFPreferencePage {

	/**
	 * Saves the page's own values without the shared connection check; called for every page by
	 * PreferencePages.performOK.
	 */
	void performDefaultOK();
	
}
