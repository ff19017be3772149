/*
 * Holds the result of one remote command: stdout and stderr as whole strings and also split into
 * trimmed lines, plus the exit status. DDFSSHSession builds it after the command's channel closes,
 * and the string methods format it for logs and error text.
 */
package com.ibm.ddf.exec.ssh;

import com.ibm.sysmgmt.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class DDFSSHCmdOutput {
	
    /**
     * Marks a command whose channel was still open when waiting stopped; because it is non-zero,
     * isError and invokeCommand treat the run as failed.
     */
    protected static final int INCOMPLETE_EXECUTION = -666;
    private static final String LINE_SPLIT = "\n";

    private String mStdout;
    private String mStderr;
    private int mExitStatus;
    private String[] mStdoutLines = new String[]{};
    private String[] mStderrLines = new String[]{};

    DDFSSHCmdOutput(String pCommand, String pStdout, String pStderr, int pExitStatus) {
        mStdout = pStdout;
        mStderr = pStderr;
        mExitStatus = pExitStatus;
        // Neither stream may be null, since split is called on both. Trimming also drops the
        // carriage return of CRLF output, so "a \r\nb" becomes ["a", "b"]. An empty string yields
        // one empty line, and trailing empty lines are dropped by split.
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
     * Parts are added only when they carry something; exit 0 with empty stderr and stdout "ok"
     * gives just "stdout=ok".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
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
     * Complete error text of command's execution.
     * 
     * @return "(ExitStatus) "+stderr, or an empty string when the exit status is 0
     */
    public String toErrorString() {
        StringBuffer sb = new StringBuffer();
        // For example, exit status 2 with stderr "not found" gives "(2) not found".
        if (mExitStatus != 0) {
            sb.append("(").append(mExitStatus).append(") ");
            sb.append(mStderr);
        }
        return new String(sb);
    }

    /**
     * Also true when the exit status is 0 but anything at all was written to stderr.
     */
    public boolean isError() {
        return (mExitStatus != 0 || mStderr.length() > 0);
    }

}
