/*
 * Holds two process-wide static values and no instance state: whether a problem resolution is
 * running, which LastResolvedProblem sets true on progress and false on abort, complete or a new
 * problem, and a perspective name that is only stored and returned. Access is unsynchronized, and
 * perspectiveName starts null.
 */
package com.ibm.ddf.console.problemresolution.common;

import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class ResolveProblemRunningFlag {
	private static boolean resolutionInProgress = false;
	
	private static String perspectiveName;

	public static boolean isResolutionInProgress() {
		return resolutionInProgress;
	}

	public static void setResolutionInProgress(boolean resolutionInProgress) {
		ResolveProblemRunningFlag.resolutionInProgress = resolutionInProgress;
	}

	public static String getPerspectiveName() {
		return perspectiveName;
	}

	public static void setPerspectiveName(String perspectiveName) {
		ResolveProblemRunningFlag.perspectiveName = perspectiveName;
	}
}
