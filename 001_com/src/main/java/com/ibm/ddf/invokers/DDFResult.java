package com.ibm.ddf.invokers;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;

import java.io.Serializable;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class DDFResult implements Serializable{


	/**
	 * Fixed at 1, so serialized results stay readable across class changes only while the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * Indicates that the Invoker call successfully retrieved resources with no
     * error. Similarly, a rule evaluation test execution returned 0 return code
     * indicates that the target matched the rule expectation
     */
    public static final int SUCCESS = 0;
    /**
     * A an Invoker call that retrieved resources did not match any target
     * resources for a rule. Similarly, a rule evaluation test executed to tests
     * that a rule represents resources in the DCM, and that no resources match
     * the collection filter. A -1 return code indicates that the RULE is not
     * defined at DV or represent resources on DCM.
     */
    public static final int ERROR_UNMATCHED = -1;
    /**
     * A 'probable configuration issue' error has occurred. For example,
     * permission, packaging, plugin or prerequisite, etc. A check of the error
     * output would help determine the origin of this error. A
     * 'probable configuration issue' error could occur during a Invoker call
     * that retrieves resources as well as during a rule evaluation test
     * execution.
     */
    public static final int ERROR_CONFIGURATION = -2;
    /**
     * An 'inconsistent model' error has occurred. For example, during a Invoker
     * call, the resource was removed before it could be retrieved. Similarly, a
     * rule evaluation test execution returned an inconsistent model error. A
     * check of the error output would help determine the origin of this error.
     */
    public static final int ERROR_CONSISTENCY = -3;
    /**
     * A 'communication timeout' error has occurred. This error is similar to
     * the -3 error. However, a check of the error output would help determine
     * the origin of this error. This error could occur during a Invoker call
     * that retrieves resources as well as during a rule evaluation test
     * execution.
     */
    public static final int ERROR_TIMEOUT = -4;
    /**
     * A command execution failure occurred. The execution did not fail due to
     * timeout. This error is similar to the -3 error. However, a check of the
     * error output would help determine the origin of this error
     */
    public static final int ERROR_COMMAND_FALIED = -5;
    /**
     * An unknown error that is not any of the above has occurred. A check of
     * the error output would help determine the origin of this error. This
     * error could occur during a Invoker call that retrieves resources as well
     * as during a rule evaluation test execution.
     */
    public static final int ERROR_UNKNOWN = -7;
    /**
     * Indicates when the last DDF APAR or plugin installation was halted due to
     * errors and was suspended by DV/USM DDF Invoker (Plugin).
     */
    public static final int ERROR_SUSPEND = -8;
    /**
     * Indicates when an iFlow run did not fail during its execution, but did
     * not succeed either. Rather, the iFlow ran to the end with some errors
     * during the execution. A good example for such errors would be complete
     * failures of rule validations.
     */
    public static final int COMPLETED_WITH_ERROR = -9;

    /**
     * These codes continue the negative sequence after -9. -6 is not assigned by any constant
     * here.
     */
    public static final int ERROR_CIM = -10;
    public static final int ERROR_CONN = -11;
    public static final int ERROR_AUTH = -12;
    public static final int ERROR_FILE_NOT_FOUND = -13;

	/**
	 * The no-argument and code-only constructors keep stdout and stderr as "". Only the
	 * three-argument constructor or the setters can make them null.
	 */
	protected int mReturnCode;
	protected String mStdout = "";
	protected String mStderr = "";

	public DDFResult(){
	    mReturnCode = SUCCESS;
	}
	
	/**
	 * Values are stored as given. A null stdout reaches callers that wrap getStdout() in a
	 * StringReader, which throws NullPointerException on null.
	 */
	public DDFResult(String pStdOut, String pStdErr, int pReturnCode){
		mStdout = pStdOut;
		mStderr = pStdErr;
		mReturnCode = pReturnCode;
	}

	public DDFResult(int pReturnCode){
	    mReturnCode = pReturnCode;
	}
	
	/**
	 * @return the return code
	 */
	public int getReturnCode() {
		return mReturnCode;
	}
	/**
	 * @param rc the return code to set
	 */
	public void setReturnCode(int rc) {
		mReturnCode = rc;
	}
	/**
	 * @return the stdout
	 */
	public String getStdout() {
		return mStdout;
	}
	/**
	 * @param stdout the stdout to set
	 */
	public void setStdout(String stdout) {
		mStdout = stdout;
	}
	/**
	 * @return the stderr
	 */
	public String getStderr() {
		return mStderr;
	}
	/**
	 * @param stderr the stderr to set
	 */
	public void setStderr(String stderr) {
		mStderr = stderr;
	}

	@Override
	public String toString(){
		// 23 is only the starting capacity; the buffer grows as needed. The output has four lines,
		// each ended by DDFConstants.NEW_LINE, for example "com.ibm.ddf.invokers.DDFResult", "
		// RC=0", "  stdout=", "  stderr=".
		StringBuffer s = new StringBuffer(23);
		String lsep = DDFConstants.NEW_LINE;
		s.append(this.getClass().getName()).append(lsep);
		s.append("  RC=").append(mReturnCode).append(lsep);
		s.append("  stdout=").append(mStdout).append(lsep);
		s.append("  stderr=").append(mStderr).append(lsep);

		return s.toString();
	}
}
