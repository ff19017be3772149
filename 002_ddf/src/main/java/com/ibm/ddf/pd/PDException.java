package com.ibm.ddf.pd;

import com.ibm.ddf.consistency.compat.VersioningResult;
import com.ibm.ddf.console.utils.Copyright;

/**
 * Checked exception for problem determination flows. It can carry a VersioningResult, which
 * PDCLI.runPD reads to print a warning when a flow cannot start.
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class PDException extends Exception {

	/**
	 * Stays null unless one of the two VersioningResult constructors is used.
	 */
	private VersioningResult verResult;

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new {@code PDException} instance with a <code>null</code>
	 * detail message.
	 */
	public PDException() {
		super();
	}

	/**
	 * Constructs a new {@code PDException} instance with the specified detail
	 * message. The detail message provides additional information regarding
	 * the problem that occurred.
	 */
	public PDException(String message) {
		super(message);
	}

	/**
	 * Constructs a new {@code PDException} instance with the specified
	 * {@code Throwable} object. This {@code Throwable} object is the source
	 * exception that caused the problem that triggered this
	 * {@code PDException}.
	 */
	public PDException(Throwable e) {
		super(e);
	}

	/**
	 * Constructs a new {@code PDException} instance with the specified detail
	 * message and the {@code Throwable} object, which is the source
	 * {@code Throwable} object that caused the problem that triggered this
	 * {@code PDException} object.
	 */
	public PDException(String message, Throwable e) {
		super(message, e);
	}

	/**
	 * Constructs a new {@code PDException} instance with the specified detail
	 * message and verResult, which is {@code VersioningResult} object that
	 * triggered a failure for this {@code PDException} object
	 */
	public PDException(String message, VersioningResult verResult) {
		super(message);
		this.verResult = verResult;
	}
	

	/**
	 * Constructs a new {@code PDException} instance with the specified detail
	 * message, the {@code Throwable} object, which is the source
	 * {@code Throwable} object that caused the problem that triggered this
	 * {@code PDException} object, and the {@code VersioningResult} object.
	 */
	public PDException(String message, Throwable e, VersioningResult verResult) {
		super(message, e);
		this.verResult = verResult;
	}

	/**
	 * May return null, so callers check it before use.
	 */
	public VersioningResult getVersioningResult() {
		return verResult;
	}
}
