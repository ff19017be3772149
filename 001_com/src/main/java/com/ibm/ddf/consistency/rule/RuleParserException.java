/*
 * Checked exception for rule-parsing failures, built from a message, a cause, or both.
 */
package com.ibm.ddf.consistency.rule;

public class RuleParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleParserException(String message){
		super(message);
	}
	
	public RuleParserException(Throwable cause){
		super(cause);
	}
	
	public RuleParserException(String message, Throwable cause){
		super(message, cause);
	}
}
