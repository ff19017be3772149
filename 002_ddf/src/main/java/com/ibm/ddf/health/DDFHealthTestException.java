package com.ibm.ddf.health;

import com.ibm.ddf.console.utils.Copyright;

/**
 * Exception indicating an error occurring during an execution of health test.
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class DDFHealthTestException extends Exception {

	/** Default serialVersion */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a default <code>DDFHealthTestException</code>.
	 */
	public DDFHealthTestException() {	
	}

	/**
	 * Constructs a <code>DDFHealthTestException</code> with the specified detail message.
	 *
	 * @param message the detail message
	 */
	public DDFHealthTestException(String message) {
		super(message);
	}

	/**
	* Constructs a <code>DDFHealthTestException</code> with the specified cause.
	* @param cause the cause of this exception
	*/
	public DDFHealthTestException(Throwable cause) {
		// super(cause) sets the message to cause.toString(), so exceptions built this way, as in
		// getNextState, report the cause's class name followed by its message.
		super(cause);
	}

	/**
	* Constructs a <code>DDFHealthTestException</code> with the specified detail message and cause.
	* @param message the detail message
	* @param cause the cause of this exception
	*/
	public DDFHealthTestException(String message, Throwable cause) {
		super(message, cause);
	}
}
