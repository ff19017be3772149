/*
 * Checked exception for problem-resolution failures that can carry, besides the usual message and
 * cause, a separate versioning message read back through a getter.
 */
package com.ibm.ddf.console.model.problemresolution.exceptions;

import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n" +
"\n" +
"Licensed Materials - Property of IBM\n" +
"\n" +
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"IBM Corp.\n" +
"\n" +
"\n")
public class DDFProblemResolutionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the three-argument constructor sets this, so it stays null for every other constructor.
	 */
	private String versioningMessage;

	/**
	 * Leaves message, cause and versioning message all null.
	 */
	public DDFProblemResolutionException() {
	}

	public DDFProblemResolutionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Keeps versioingMessage apart from message, so getMessage and getVersioningMessage return
	 * different texts.
	 */
	public DDFProblemResolutionException(String message, String versioingMessage, Throwable cause) {
		super(message, cause);
		this.versioningMessage = versioingMessage;
	}

	public DDFProblemResolutionException(String message) {
		super(message);
	}

	public DDFProblemResolutionException(Throwable cause) {
		super(cause);
	}

	/**
	 * Callers must allow for null here.
	 */
	public String getVersioningMessage() {
		return versioningMessage;
	}

}
