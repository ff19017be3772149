/*
 * A checked exception, so callers must catch or declare it; each constructor passes its message
 * and cause straight to the matching Exception constructor.
 */
package com.ibm.ddf.console.model.health.exceptions;

@com.ibm.ddf.console.utils.Copyright ( value = "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n" )
public class DDFHealthException extends Exception {

	// Fixed at 1 because the class adds no fields of its own.
	private static final long serialVersionUID = 1L;

	// Leaves both message and cause null.
	public DDFHealthException() {
	}

	public DDFHealthException(String message, Throwable cause) {
		super(message, cause);
	}

	public DDFHealthException(String message) {
		super(message);
	}

	public DDFHealthException(Throwable cause) {
		super(cause);
	}

}
