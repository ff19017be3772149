package com.ibm.ddf;

/**
 * Starts the DDF command line as a process: runs {@link DDFCLI#main(String[])} and exits with its return code
 * (DDFCLI itself throws {@link SMDFException}, so the console can run it in its own process and read the code).
 */
public class DDFCLILauncher {

	public static void main(String[] args) {
		try {
			DDFCLI.main(args);
		} catch (SMDFException e) {
			System.exit(e.getReturnCode());
		}
		System.exit(0);
	}
}
