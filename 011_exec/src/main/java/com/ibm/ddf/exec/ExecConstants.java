/*
 * Constants for the remote connectivity-check entry point: the argument names, the name-value
 * separator and the accepted operation values.
 */
package com.ibm.ddf.exec;

public class ExecConstants {

	public static final String NEW_LINE = System.getProperty("line.separator");

	public final static int SESSION_TIMEOUT = 10 * 1000;

	/**
	 * A value that itself contains "=" splits into more than two tokens and is rejected.
	 */
	public final static String ARG_DELIMETER = "=";
	public final static String ARG_OPERATION = "operation";
	public final static String ARG_IPADDRESS = "ipaddress";
	public final static String ARG_PORT = "port";
	
	public static final String ADMIN = "Administrator";
	
	enum OPERATION {
		check_conn
	}
	
	enum PROTOCOL {
		ssh, windows
	}

}
