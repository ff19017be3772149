package com.ibm.ddf.invokers.sshexec;

/**
 * Output from executing an SSH command.
 */
public class DDFSSHCmdOutput {

  public static final int ERROR = -1;
  public static final int ERROR_TIMEOUT = -4;
  private static final String LINE_SPLIT = "\n";
  private String mStdout;
  private String mStderr;
  private int mExitStatus;
  private String[] mStdoutLines = new String[0];
  private String[] mStderrLines = new String[0];

  DDFSSHCmdOutput(String pStdout, String pStderr, int pExitStatus) {
    mStdout = pStdout;
    mStderr = pStderr;
    mExitStatus = pExitStatus;

    // Pre-trim the lines for getStderrs and getStdouts.
    String[] lines;
    if (pStdout != null) {
      lines = pStdout.split(LINE_SPLIT);
      for (int i = 0; i < lines.length; i++) {
        lines[i] = lines[i].trim();
      }
      mStdoutLines = lines;
    }

    if (pStderr != null) {
      lines = pStderr.split(LINE_SPLIT);
      for (int i = 0; i < lines.length; i++) {
        lines[i] = lines[i].trim();
      }
      mStderrLines = lines;
    }
  }

  /**
   * Get the "status" from the process that was executed.
   * 
   * @return the status whatever exec said it was
   */
  public int getExitStatus() {
    return mExitStatus;
  }

  /**
   * @return the complete stderr output from exec()
   */
  public String getStderr() {
    return mStderr;
  }

  /**
   * @return the stderr lines trimmed of leading/trailing whitespace
   */
  public String[] getStderrs() {
    return mStderrLines;
  }

  /**
   * @return the complete stdout output from exec()
   */
  public String getStdout() {
    return mStdout;
  }

  /**
   * @return the stdout lines trimmed of leading/trailing whitespace
   */
  public String[] getStdouts() {
    return mStdoutLines;
  }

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

  public String toErrorString() {
    StringBuffer sb = new StringBuffer();
    if (mExitStatus != 0) {
      sb.append('(').append(mExitStatus).append(") ");
      sb.append(mStderr);
    }
    return new String(sb);
  }

  public boolean isError() {
    return mExitStatus != 0 || (mStderr != null && mStderr.length() > 0);
  }
}
