/*
 * Runs shell commands and copies scripts on one remote host over SSH, for callers of the
 * IExecClient interface. The constructor first checks that host, user, password and port are all
 * non-empty. It then stores them in a Properties object under the keys defined by
 * DDFSSHSession.SSHAccessDefs, and opens and closes a trial session to prove the host can be
 * reached. Each later invokeCommand or copyScript call builds a fresh DDFSSHSession from those
 * same properties, does its one job, and disconnects in a finally block, so no connection is held
 * between calls.
 */
package com.ibm.ddf.exec.ssh;

import com.ibm.ddf.exec.ExecException;
import com.ibm.ddf.exec.ExecResult;
import com.ibm.ddf.exec.IExecClient;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Arrays;
import java.util.Properties;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")


public class DDFSSHCLient implements IExecClient{

	/**
	 * Obtain the SSH related properties.
	 * @return a Properties object.
	 */
	public Properties getSSHProperties() {
		// Returns the object this client itself reads on every call, so changes a caller makes to
		// it change the host, user, port or password used by later calls.
		return mSSHProperties;
	}
	
	private Properties mSSHProperties;
	
	/**
	 * Initiate a DDFSSHClient
	 * 
	 * @param ip -- ip address
	 * @param username -- username
	 * @param password -- password
	 * @param port -- ssh port
	 * @throws ExecException unable to connect the remote host.
	 * @throws IllegalArgumentException thrown when one of the SSH related property is missing.
	 */	
	public DDFSSHCLient(String ip, String username, String password, String port) throws ExecException, IllegalArgumentException{
		// Empty strings count as missing, the same as null. The port is only checked for presence
		// here; a non-numeric value such as "ssh" fails later with a NumberFormatException when
		// SSHAccessDefs parses it during the connection check.
		boolean isValid = (ip != null && !ip.equals("")) && (port != null && !port.equals(""));
		if ((username == null || username.equals("")) || (password == null || password.equals("")))
			isValid = false;
		
		if (!isValid){
			String msg = "*** Unable to initialize SSH client. One or more SSH related properties are missing. ***";
			System.err.println(msg);
			throw new IllegalArgumentException(msg);
		}
	
		mSSHProperties = createSSHProps(ip, username, port, password);
		
		// The trial session is disconnected straight away and only proves that login works, so the
		// constructor throws ExecException rather than returning a client that cannot reach the
		// host.
		if (!isAlive(mSSHProperties)){  // try to connect
			String msg = "*** Unable to initialize SSH client. Failed to connect the remote host.";
			System.err.println(msg);			
			throw new ExecException(msg);			
		}		
	}	
		
	/**
	 * Returns true only when a session could be connected; getConnectedSession signals a failed
	 * connect by returning null.
	 */
	private static boolean isAlive(Properties pConnectionProperties){
		DDFSSHSession session = initSession(pConnectionProperties);
		if (session.getConnectedSession() != null){
			session.disconnect();
			return true;
		}
		return false;
	}

	@Override
	public ExecResult invokeCommand(String pCmd) throws ExecException {
		DDFSSHSession session = initSession(mSSHProperties);
		// Wrapping the command in a list prints it in brackets, for example "invokeCommand
		// host1[ls -l]".
		System.err.println("invokeCommand " + session.getAccessDefs().getRemoteHostname() + Arrays.asList(pCmd));
		DDFSSHCmdOutput output;
		// Disconnecting in finally closes the session even when exec throws. Connection and
		// channel failures come out of exec as RuntimeException and pass through here unchanged,
		// not as ExecException.
		try {
			output = session.exec(pCmd);
		} finally {
			session.disconnect();
		}
		
		// Any non-zero exit status, including the -666 that marks a command whose wait was
		// interrupted, is thrown as ExecException with the full output handed to the exception.
		if (output.getExitStatus() != 0){	// get Error
			throw new ExecException("*** invokeCommand failed to execute: \n\t" + pCmd + "\n" + "Error: " + output.getStderr(),
										new ExecResult(output.getStdout(), output.getStderr(), output.getExitStatus()));

		}
		return new ExecResult(output.getStdout(), output.getStderr(), output.getExitStatus());
			
	}

	/**
	 * These keys must match the ones SSHAccessDefs reads; the port stays a string here and is
	 * trimmed and parsed there.
	 */
	private static Properties createSSHProps(String hostName, String userName, String remotePort, String password){
		Properties sshProps = new Properties();
		sshProps.setProperty(DDFSSHSession.SSHAccessDefs.HOSTNAME, hostName);
		sshProps.setProperty(DDFSSHSession.SSHAccessDefs.USER_NAME, userName);
		sshProps.setProperty(DDFSSHSession.SSHAccessDefs.REMOTE_PORT, remotePort);
		sshProps.setProperty(DDFSSHSession.SSHAccessDefs.PASSWORD, password);
		
		return sshProps;
	}
	
	private static DDFSSHSession initSession(Properties pConnectionProperties){
		DDFSSHSession.SSHAccessDefs accessDef = new DDFSSHSession.SSHAccessDefs(pConnectionProperties);				

		DDFSSHSession session = new DDFSSHSession(accessDef);

		return session;
	}
	
	@Override
	public void copyScript(String script, String sourcePath, String targetPath) throws ExecException {
		DDFSSHSession session = initSession(mSSHProperties);
		// The logged paths are plain concatenations of directory and script name, so both
		// directories are expected to end with a separator.
		System.err.println("transferFile: localhost:" + sourcePath  + script + " --> " + session.getAccessDefs().getRemoteHostname() + ":" + targetPath  + script);				
		try {
			session.putFile(script, sourcePath, targetPath);
		} finally {
			session.disconnect();
		}
	}
	
	@Override
	public byte[] getRegistry(String registerPath) throws ExecException {
		// not implemented
		return null;
	}
	
}
