package com.ibm.ddf.exec;

/**
 * Failure of a remote executor operation. The constructor that takes an ExecResult keeps the
 * result of the failed command with the exception.
 */
public class ExecException extends Exception {

	private static final long serialVersionUID = 1L;

	private ExecResult mResult;

	public ExecException(String message) {
		super(message);
	}

	public ExecException(Throwable cause) {
		super(cause);
	}

	public ExecException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExecException(String message, ExecResult result) {
		super(message);
		mResult = result;
	}

	public ExecResult getResult() {
		return mResult;
	}
}
