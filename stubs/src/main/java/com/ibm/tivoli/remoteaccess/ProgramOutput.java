package com.ibm.tivoli.remoteaccess;

/**
 * Stand-in (outside remote-access package, not served): what a program run on a remote host
 * gave back.
 */
public class ProgramOutput {

	private final int returnCode;
	private final String stdout;
	private final String stderr;
	private final boolean timeoutExpired;

	ProgramOutput(int returnCode, String stdout, String stderr, boolean timeoutExpired) {
		this.returnCode = returnCode;
		this.stdout = stdout;
		this.stderr = stderr;
		this.timeoutExpired = timeoutExpired;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getStdout() {
		return stdout;
	}

	public String getStderr() {
		return stderr;
	}

	/** True when the program was stopped because it ran past the time it was given. */
	public boolean isTimeoutExpired() {
		return timeoutExpired;
	}
}
