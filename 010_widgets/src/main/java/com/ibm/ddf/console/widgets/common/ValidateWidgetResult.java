package com.ibm.ddf.console.widgets.common;

import com.ibm.ddf.console.utils.Copyright;

/**
 * What a widget's validate() found: whether the value is valid, and the message to show when not.
 */
@Copyright
public class ValidateWidgetResult
{
	private boolean valid;
	private String errorMessage;

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
}
