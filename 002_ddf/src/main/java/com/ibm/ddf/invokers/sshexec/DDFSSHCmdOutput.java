package com.ibm.ddf.invokers.sshexec;

import com.ibm.ddf.console.utils.Copyright;

/**
 * Represents the output of command executed via SSH. The output could be from
 * stdout or stderr.
 * 
 */
@Copyright(value = "\n\nLicensed Materials - Property of IBM\n\n" +
		"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"IBM Corp.\n\n\n")
public class DDFSSHCmdOutput {

    /**
     * ERROR indicating that the session was terminated with an error.
     */
    public static final int ERROR = -1;
    /**
     * ERROR_TIMEOUT indicating Timeout has been reached.
     */
    public static final int ERROR_TIMEOUT = -4;

    /**
     * Lines are split on "\n" only. The trim that follows also removes a trailing "\r".
     */
    private static final String LINE_SPLIT = "\n";

    private String mStdout;
    private String mStderr;
    private int mExitStatus;
    private String[] mStdoutLines = new String[0];
    private String[] mStderrLines = new String[0];

    /**
     * pStdout and pStderr must be non-null because both are split here. "a\n b \n" gives ["a",
     * "b"], since split drops trailing empty strings. An empty input gives one empty line.
     */
    DDFSSHCmdOutput(String pStdout, String pStderr, int pExitStatus) {
        mStdout = pStdout;
        mStderr = pStderr;
        mExitStatus = pExitStatus;

        String[] lines = pStdout.split(LINE_SPLIT);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        mStdoutLines = lines;

        lines = pStderr.split(LINE_SPLIT);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        mStderrLines = lines;
    }

    /**
     * Get the exit status of the remote command
     * 
     * @return exit status of the remote command
     */
    public int getExitStatus() {
        return mExitStatus;
    }

    public String getStderr() {
        return mStderr;
    }

    public String[] getStderrs() {
        return mStderrLines;
    }

    public String getStdout() {
        return mStdout;
    }

    public String[] getStdouts() {
        return mStdoutLines;
    }

    /**
     * @see java.lang.Object#toString() Returns the exit status, if it is not 0,
     *      the content of stderr and stdout
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A zero status is omitted, so a clean run with no output gives an empty string.
        if (mExitStatus != 0) {
            sb.append("Exit Status is (").append(mExitStatus).append(") ");
        }
        if (mStderr != null && mStderr.length() > 0) {
            sb.append("stderr=").append(mStderr).append("; ");
        }
        if (mStdout != null && mStdout.length() > 0) {
            sb.append("stdout=").append(mStdout);
        }
        return new String(sb);
    }

    /**
     * Empty when the exit status is 0, even if stderr has content.
     */
    public String toErrorString() {
        StringBuffer sb = new StringBuffer();
        if (mExitStatus != 0) {
            sb.append('(').append(mExitStatus).append(") ");
            sb.append(mStderr);
        }
        return new String(sb);
    }

    /**
     * Stricter than the exit status alone: any stderr output counts as an error even with status
     * 0.
     */
    public boolean isError() {
        return mExitStatus != 0 || mStderr.length() > 0;
    }

}
