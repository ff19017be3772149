package com.ibm.ddf.consistency.reports;

/**
 * A checked exception for a report that cannot be written; the consistency command catches it and ends with return code 11.
 */
public class ReportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportException(String message){
		super(message);
	}
	
	public ReportException(String message, Throwable cause){
		super(message, cause);
	}
}
