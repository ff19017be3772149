package com.ibm.ddf.exec;

import java.io.Serializable;

/**
 * Outcome of one command. Only the return code says whether it succeeded, and a value equal to
 * SUCCESS means success.
 */
public class ExecResult implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Defines the RC to be equivalent to success
	 */
	public final static int SUCCESS = 0;

	/**
	 * The return code of the execution
	 */
	protected int mReturnCode;

	/**
	 * the stdout
	 */
	protected String mStdout = "";

	/**
	 * the stderr
	 */
	protected String mStderr = "";

	/**
	 * Empty constructor
	 */
	public ExecResult() {
		super();
		mReturnCode = SUCCESS;
	}

	/**
	 * Constructor
	 * 
	 * @param pStdOut
	 *            - stdout
	 * @param pStdErr
	 *            - stderr
	 * @param pReturnCode
	 *            - return code
	 */
	public ExecResult(String pStdOut, String pStdErr, int pReturnCode) {
		super();
		// Null is stored as given, and toString then prints it as "null".
		mStdout = pStdOut;
		mStderr = pStdErr;
		mReturnCode = pReturnCode;
	}

	/**
	 * Construct with only a return code
	 * 
	 * @param pReturnCode
	 *            - the return code
	 */
	public ExecResult(int pReturnCode) {
		// Stdout and stderr keep their empty-string initial values here.
		mReturnCode = pReturnCode;
	}

	/**
	 * Get the return code
	 * 
	 * @return Returns the return code
	 */
	public int getReturnCode() {
		return mReturnCode;
	}

	/**
	 * Get the stdout
	 * 
	 * @return Returns the stdout
	 */
	public String getStdout() {
		return mStdout;
	}

	/**
	 * Set the stdout
	 * 
	 * @param pStdout
	 *            - stdout
	 */
	public void setStdout(String pStdout) {
		mStdout = pStdout;
	}

	/**
	 * Get the stderr
	 * 
	 * 
	 * @return Returns stderr
	 */
	public String getStderr() {
		return mStderr;
	}

	/**
	 * Set the stderr
	 * 
	 * @param pStderr
	 *            - stderr
	 */
	public void setStderr(String pStderr) {
		mStderr = pStderr;
	}

	/**
	 * Print the results
	 * 
	 * @return the string representation of the results
	 */
	public String toString() {
		// Prints one line per field, using the platform line separator from ExecConstants.
		StringBuffer s = new StringBuffer();
		final String lsep = ExecConstants.NEW_LINE;
		s.append(this.getClass().getName()).append(lsep);
		s.append("  RC=").append(mReturnCode).append(lsep);
		s.append("  stdout=").append(mStdout).append(lsep);
		s.append("  stderr=").append(mStderr).append(lsep);
		return s.toString();
	}

}
