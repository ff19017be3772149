/*
 * Checked exception for controller failures, such as ControllerManager rejecting an unrecognized
 * execution mode; each constructor passes its arguments unchanged to the matching Exception
 * constructor.
 */
package com.ibm.ddf.console.controller.exceptions;

import com.ibm.ddf.console.utils.Copyright;

/**
 * Signals application controller failures
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class DDFControllerException extends Exception {
	/**
	 * Explicit serialization version; changing it makes earlier serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All overloaded constructors of the exception pass message parameter to Exception constructrors
	 */
	public DDFControllerException() {
		super();
	}
	public DDFControllerException(String message, Throwable cause) {
		super(message, cause);
	}
	public DDFControllerException(String message) {
		super(message);
	}
	public DDFControllerException(Throwable cause) {
		super(cause);
	}
	

}
