/*
 * Holds the health console's localized UI strings as static fields. When the class loads, the
 * static initializer has Eclipse NLS read the properties bundle and copy each value into the field
 * of the same name, so callers just read fields such as Messages.ERROR.
 */
package com.ibm.ddf.console.health.nls;

import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.osgi.util.NLS;

@Copyright(value="\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle NLS looks up, including locale variants; renaming or
	 * moving that file leaves the fields below without their strings.
	 */
	private static final String BUNDLE_NAME = "com.ibm.ddf.console.health.nls.messages"; //$NON-NLS-1$

	/**
	 * NLS fills each field by its name, so every field must stay public, static and non-final and
	 * match a bundle key exactly.
	 */
	public static String ABORT;
	public static String ABORT_HEALTH_TESTS;
	public static String ABORT_TESTS_CONFIRM_Q;
	public static String COMPLETION_TIME;
	public static String DETAILS;
	public static String ERROR;
	public static String HEALTH_TEST_COULD_NOT_BE_EXECUTED;
	public static String HEALTH_TEST_COULD_NOT_BE_STOPPED;
	public static String PROBLEM_DETAILS;
	public static String PROBLEM_RESOLUTION_STATUS;
	public static String RESULTS_ARE_BEING_UPDATED;
	public static String RESULTS_NOT_PROVIDED;
	public static String RUN;
	public static String RUNNING;
	public static String RUN_SELECTED_TESTS;
	public static String SELECT_TEST;
	public static String SELECT_UNSELECT_ALL;
	public static String START_SELECTED_TESTS_CONFIRM_Q;
	public static String STATUS;
	public static String TEST;
	public static String TEST_COMPLETED_WITHOUT_PROBLEMS;
	public static String TEST_COMPLETED_WITH_PROBLEMS;
	public static String TEST_RIGHT_CLICK_TO_FIX;
	public static String TEST_DETAILS;
	public static String TEST_NAME;
	public static String TEST_STATUS;
	public static String TEST_WAS_ABORTED;
	public static String TEST_WAS_NOT_PERFORMED;
	public static String TEST_WAS_NOT_RUN_NO_INFO;
	public static String WARNING;
	public static String MULTIPLE_DISPLAYS_NOT_SUPPORT;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
