/*
 * Holds the outcome of one local command run: the captured stdout and stderr, the exit code and
 * any exception thrown while running it. ProcessRunner sets the code to ERROR when running threw
 * and to ERROR_TIMEOUT when it killed the process at its deadline. DDFLocalClient then maps the
 * code to success, timeout or failure.
 */
package com.ibm.ddf.invokers.localexec;

import java.io.Serializable;

public class ProcessResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int ERROR = -1;
    public static final int ERROR_TIMEOUT = -4;
    private String mStdout;
    private String mStderr;
    private int mRc;
    private Throwable mThrowable;

    public ProcessResult(String stdout, String stderr, int rc, Throwable throwable)
    {
        mStdout = stdout;
        mStderr = stderr;
        mRc = rc;
        mThrowable = throwable;
    }

    public String getStdout()
    {
        return mStdout;
    }

    public String getStderr()
    {
        return mStderr;
    }

    public int getReturnCode()
    {
        return mRc;
    }

    public Throwable getException()
    {
        return mThrowable;
    }

    @Override
    public String toString() {
        String lsep = System.getProperty("line.separator");
        // 39 is only the starting capacity; the buffer grows as the labelled lines are appended.
        StringBuffer sb = new StringBuffer(39);

        sb.append(getClass().getName()).append(lsep);
        sb.append("  Stdout: ").append(getStdout()).append(lsep);
        sb.append("  Stderr: ").append(getStderr()).append(lsep);
        sb.append("  Rc: ").append(getReturnCode()).append(lsep);
        sb.append("  Exception: ").append(getException()).append(lsep);
        return sb.toString();
    }
}
