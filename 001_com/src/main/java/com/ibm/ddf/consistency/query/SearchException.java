package com.ibm.ddf.consistency.query;

/**
 * A checked exception for a query that cannot be parsed or evaluated; QueryActionPlan wraps it in InvokerException.
 */
public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchException(String message){
		super(message);
	}
	
	public SearchException(String message, Throwable cause){
		super(message, cause);
	}
}
