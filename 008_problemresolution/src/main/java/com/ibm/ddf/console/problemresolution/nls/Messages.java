/*
 * Supplies the problem-resolution console's localized UI strings through the Eclipse NLS
 * mechanism. When the class is first loaded, its static initializer fills each public static
 * String field from a properties bundle whose key has the same name as the field. Callers then
 * read the fields directly.
 */
package com.ibm.ddf.console.problemresolution.nls;

import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.osgi.util.NLS;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems\n\n\n")
public class Messages extends NLS {
	/**
	 * Base name of the bundle, resolved as messages.properties in this package, with
	 * locale-specific variants chosen for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.ddf.console.problemresolution.nls.messages"; //$NON-NLS-1$

	/**
	 * NLS sets these by reflection, so each field must stay public, static and non-final, and its
	 * name must match a bundle key exactly. Renaming a field without renaming its key leaves the
	 * field unresolved.
	 */
	public static String ACCEPTED_USER_INPUT;
	public static String ACCEPTED_USER_ACTION;
	public static String ABORT_CURRENT_RESOLUTION;
	public static String ABORT;
	public static String MULTIPLE_DISPLAYS_NOT_SUPPORT;
	public static String CANCEL;
	public static String CLICK_DONE_WHEN_COMPLETED;
	public static String COMPLETION_TIME_WITH_VALUE;
	public static String DDF_RESPONSE;
	public static String DETAILS_NOT_PROVIDED;
	public static String DETAILS;
	public static String DIAGNOSIS_STEP;
	public static String DONE;
	public static String ERROR;
	public static String INFORMATION;
	public static String INSTRUCTIONS_NOT_PROVIDED;
	public static String NO;
	public static String OK;
	public static String PAUSE_CURRENT_RESOLUTION;
	public static String PAUSE;
	public static String PROBLEM_COULD_NOT_BE_RESOLVED;
	public static String PROBLEM_RESOLUTION_CANT_RUN_IN_PARALLEL;
	public static String PROBLEM_WAS_PAUSED_AT_TIME;
	public static String PROBLEM_WITH_TITLE;
	public static String QUESTION;
	public static String RESUME_PAUSED_RESOLUTION;
	public static String RESUME;
	public static String RUNNING;
	public static String START_RESOLVE_SELECTED_PROBLEM;
	public static String START;
	public static String STEP_OUTPUT;
	public static String WARNING;
	public static String YES;
	public static String ABORT_PROBLEM_RESOLUTION_CONFIRM_Q;
	public static String PAUSE_PROBLEM_RESOLUTION_CONFIRM_Q;
	public static String PROBLEM_WAS_ABORTED_AT_TIME;
	public static String PLEASE_FOLLOW_INSTRUCTIONS;
	public static String TEST_WAS_NOT_RUN_NO_INFO;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so the class is never instantiated.
	 */
	private Messages() {
	}
}
