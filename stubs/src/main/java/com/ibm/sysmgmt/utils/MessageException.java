package com.ibm.sysmgmt.utils;

/**
 * Stand-in for the server plug-in API's service failure with a message (outside package, not served): thrown by the
 * manageable element service when its query fails.
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
