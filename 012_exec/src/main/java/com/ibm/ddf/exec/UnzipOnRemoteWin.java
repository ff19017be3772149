package com.ibm.ddf.exec;

import java.io.IOException;

/**
 * Main of unzipOnRemoteWin.jar, which the Unzip step copies beside a zip file on a Windows server and starts
 * there: {@code java -jar unzipOnRemoteWin.jar <zip file> <target folder>}. Extracts with the remote executor's
 * unzip; the exit code is 0 when every entry was extracted, else 1.
 */
public class UnzipOnRemoteWin {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: java -jar unzipOnRemoteWin.jar <zip file> <target folder>");
			System.exit(1);
		}
		try {
			System.exit(RemoteExecutor.unzip(args[0], args[1]) ? 0 : 1);
		} catch (IOException e) {
			System.err.println(e);
			System.exit(1);
		}
	}
}
