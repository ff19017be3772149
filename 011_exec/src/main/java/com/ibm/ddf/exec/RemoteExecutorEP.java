/*
 * Checks whether a TCP connection can be opened to a given host and port, and reports the outcome
 * as a single stdout line. main first calls processArguments, which fills the static fields from
 * name=value arguments. main then dispatches on the operation. For check_conn it calls
 * isReachable, which connects and closes a socket, and main prints remoteexec_ep_RC plus the
 * result's return code and stdout. Any argument or runtime failure prints remoteexec_ep_RC=fail
 * instead.
 */
package com.ibm.ddf.exec;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class RemoteExecutorEP {

	/**
	 * Set by processArguments and read by main; port stays 0 when no port argument is given.
	 */
	private static String ipaddress;
	private static int port;
	private static ExecConstants.OPERATION operation;

	/**
	 * The entry point for checking connectivity to a remote address and port
	 * 
	 * @param args
	 *            - the arguments. Valid arguments are: operation=<operation>
	 *            ipaddress=<ipaddress> port=<port>
	 */
	public static void main(String[] args) {
		
		
		if (!processArguments(args))
		{
			System.err.println("Wrong arguments");
			System.out.println("remoteexec_ep_RC=fail");
			return;
		}

		ExecResult result = null;
		
		try {
			// With no operation argument, operation is null and the switch throws
			// NullPointerException, which the generic catch turns into fail.
			switch (operation) {
				case check_conn:
					result = RemoteExecutorEP.isReachable(ipaddress, port);
					if ((result != null)) {
						
						// isReachable always sets stdout, so a closed port prints
						// remoteexec_ep_RC=success,command_ep_RC=0,result_ep=fail; reachability is
						// reported only in result_ep.
						String command_return_data = ((result.getStdout() != null) && (result.getStdout().length() > 0)) ? "," + result.getStdout() : "";
						System.out.println("remoteexec_ep_RC=" + "success" + ",command_ep_RC=" + result.getReturnCode() + command_return_data);
					} else {
						System.out.println("remoteexec_ep_RC=" + "success");
					}
					break;
				default:
					System.err.println("Wrong arguments");
					System.out.println("remoteexec_ep_RC=fail");
					return;
			}
						
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
			System.out.println("remoteexec_ep_RC=fail");

		} catch (Exception e) {

			System.out.println("remoteexec_ep_RC=fail");

			e.printStackTrace();

		}

	}

	/**
	 * @return a result whose stdout tells whether a socket connection to the passed in ip address and port number succeeded
	 */
	private static ExecResult isReachable(String   ip,  int port) {
		
		// The return code stays SUCCESS; only stdout carries the outcome.
		ExecResult result = new ExecResult();
		boolean reachable = false;
		
  	  	InetAddress inetAddr = null;
    	Socket s;
	  	try {
	  		
	        inetAddr = InetAddress.getByName(ip);
	        if (inetAddr != null) {
	         // Creating the socket performs the connect with no explicit timeout. A port outside
	         // 0–65535 throws IllegalArgumentException, which propagates to main.
	         s = new Socket(inetAddr, port);
	         s.close();
	         reachable = true;
	        }
	        
	        
		} catch (UnknownHostException e) {
			System.err.println("*** Could not validate IP address " + inetAddr + " and port \"" + port + "\" ***");
			
		}
		catch (IOException e) {
			System.err.println("*** Could not to connect to " + inetAddr + " and port \"" + port + "\" ***");
		} catch (SecurityException e) {
			System.err.println("*** Could not verify connectivity to " + inetAddr + " and port \"" + port + "\" Security Exception occured ***");
		}	
				
		if (reachable) {
			result.setStdout("result_ep=" + "success");
		} else {
			result.setStdout("result_ep=" + "fail");
		}
		
		return result;
	}
	

	private static boolean processArguments(String args[]) {
		boolean isValid = true;

		if (args.length == 0) {
			isValid = false;
		} else {
			for (int i = 0; i < args.length; i++) {
				// Empty arguments are skipped
		    	System.err.println("Processing args[" + i + "]=" + "\"" + args[i] + "\"");
		    	// Matching is by prefix, so "ipaddress=" splits into a single token and is
		    	// rejected.
		    	if ("".equals(args[i]))
		    		continue;
		    	
				if (args[i].startsWith(ExecConstants.ARG_IPADDRESS)) {

					String tokens[] = args[i].split(ExecConstants.ARG_DELIMETER);
					if (tokens == null || tokens.length != 2) {
						isValid = false;
					} else {
						ipaddress = tokens[1];
					}

				} else if (args[i].startsWith(ExecConstants.ARG_PORT)) {

					String tokens[] = args[i].split(ExecConstants.ARG_DELIMETER);
					if (tokens == null || tokens.length != 2) {
						isValid = false;
					} else {
						try {
							// The range is not checked here; out-of-range values fail later in the
							// Socket constructor.
							port = Integer.parseInt(tokens[1]);
						} catch (NumberFormatException e) {
							System.err.println("*** port argument is not a valid integer ***");
							isValid = false;
						}
					}

				} else if (args[i].startsWith(ExecConstants.ARG_OPERATION)) {

					String tokens[] = args[i].split(ExecConstants.ARG_DELIMETER);
					if (tokens == null || tokens.length != 2) {
						isValid = false;
					} else {
						try {
							// valueOf is case-sensitive, so only the exact text check_conn is
							// accepted.
							operation =  ExecConstants.OPERATION.valueOf(tokens[1]);
						} catch (IllegalArgumentException e) {
							System.err.println("*** operation argument is not a valid operation ***");
							isValid = false;
						}
					}

				}
			}
		}

		// Only ipaddress is mandatory; a missing port or operation still passes validation.
		if (ipaddress == null) {
			isValid = false;
		}
		return isValid;
	}

	

}
