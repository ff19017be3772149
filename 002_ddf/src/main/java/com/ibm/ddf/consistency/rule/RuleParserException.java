/*
 * Checked exception for failures while parsing rules or building conditions. Its three
 * constructors pass a message, a cause or both straight to Exception. Callers such as the action
 * plans wrap it in InvokerException.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.console.utils.Copyright;

@Copyright(value =

"\n" +

		"\n" +

		"Licensed Materials - Property of Example Vendor\n" +

		"\n" +

		"(C) Copyright Example Vendor Ltd. 2013 All Rights Reserved.\n" +

		"\n" +

		"US Government Users Restricted Rights - Use, duplication or\n" +

		"disclosure restricted by GSA ADP Schedule Contract with\n" +

		"Example Vendor Ltd.\n" +

		"\n" +

		"\n"

)
public class RuleParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public RuleParserException (String message)
	{
		super(message);
	}
	public RuleParserException (Throwable cause)
	{
		super(cause);
	}
	public RuleParserException (String message, Throwable cause)
	{
		super(message, cause);
	}

}
