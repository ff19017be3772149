package com.ibm.ddf;

import com.ibm.ddf.console.utils.Copyright;

/**
 * This holds a user constructed exception that can be issued from within the SMDF infrastructure.
 * 
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class SMDFException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/** The return code that caused the exception. */
	private int returnCode;

	/** Constructs a new SMDF exception. */
	public SMDFException() {
		// returnCode stays 0, the same value the service methods return for success. A number of 0
		// alone therefore does not mark a failure.
		super();
	}
	
	/** Constructs a new SMDF exception.
	 * 
	 * @param returnCode The return code that caused the exception.
	 */
	public SMDFException(int returnCode) {
		// No message or cause is set, so getMessage returns null.
		super();
		this.returnCode = returnCode;
	}
	
	/** 
	 * Constructs a new SMDF exception with the specified detail message.
	 * 
	 * @param returnCode The return code that caused the exception.
	 * @param message The detail message.
	 */
	public SMDFException(int returnCode, String message) {
		super(message);
		this.returnCode = returnCode;
	}
	
	/**
	 * Constructs a new SMDF exception with the specified cause.
	 * 
	 * @param returnCode The return code that caused the exception.
	 * @param cause The cause of the problem.
	 */
	public SMDFException(int returnCode, Throwable cause) {
		super(cause);
		this.returnCode = returnCode;
	}
	
	/**
	 * Constructs a new SMDF exception with the specified detail message and cause.
	 * 
	 * @param returnCode The return code that caused the exception.
	 * @param message The detail message.
	 * @param cause The cause of the problem.
	 */
	public SMDFException(int returnCode, String message, Throwable cause) {
		super(message, cause);
		this.returnCode = returnCode;
	}

	/** 
	 * Return the return code that caused the exception.
	 * 
	 * @return The return code.
	 */
	public int getReturnCode() {
		// Returns 0 when the exception was built without a return code.
		return returnCode;
	}

}
