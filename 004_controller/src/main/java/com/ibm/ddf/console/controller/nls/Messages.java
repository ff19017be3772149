package com.ibm.ddf.console.controller.nls;

import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.osgi.util.NLS;

/**
 * Represents messages bundle.
 * All client-side messages must go through this central class in 
 * order to take care about National Language Support and otherwise localization issues,
 * such as format of certain text contents (e.g numbers etc.).
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class Messages extends NLS {
	/**
	 * NLS loads messages.properties from this package, plus any locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.ddf.console.controller.nls.messages"; //$NON-NLS-1$
	/**
	 * NLS fills each public static String field from the bundle key of the same name. Renaming a
	 * field needs a matching key change in the bundle, or the field will not get its intended
	 * text.
	 */
	public static String COULD_NOT_IDENTIFY_CONTROLLER;
	public static String DDF_CLI_CANT_BE_ACCESSED;
	public static String NO_INITIAL_STATE_FOUND_FOR_FLOW;
	public static String MISSING_DIRECTOR_PARAMETERS;
	public static String MISSING_SSH_PARAMETERS;
	public static String MISSING_DCOM_PARAMETERS;
	public static String UNKNOWN_ERROR;
	public static String ALREADY_TEST;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class is used only through its static fields, so it is never instantiated.
	 */
	private Messages() {
	}

}
