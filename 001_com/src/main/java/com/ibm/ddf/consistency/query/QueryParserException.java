package com.ibm.ddf.consistency.query;

/**
 * A checked exception for a query file whose records cannot be read.
 */
public class QueryParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public QueryParserException(String message){
		super(message);
	}
	
	public QueryParserException(String message, Throwable cause){
		super(message, cause);
	}
}
