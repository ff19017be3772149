/*
 * This IExecClient implementation runs commands and copies scripts on a remote host through an
 * SSHProtocol object rather than JSch. The constructor validates the address and credentials and
 * creates the one SSHProtocol instance kept for the client's lifetime. It then starts and ends a
 * session once to prove the host can be reached and the login is accepted. Each later call begins
 * a session on that same object if none is open, does its work, and ends the session in a finally
 * block, rethrowing connection, authentication and I/O failures as ExecException.
 */
package com.ibm.ddf.exec.ssh;

import com.ibm.ddf.exec.ExecException;
import com.ibm.ddf.exec.ExecResult;
import com.ibm.ddf.exec.IExecClient;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.SSHProtocol;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Properties;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")

public class SshjarX_DDFSSHClient implements IExecClient {

	/**
	 * These keys are for the Properties returned by getSSHProperties; apart from the host name,
	 * they differ from the keys SSHAccessDefs reads.
	 */
	public static final String HOSTNAME = "host_name";
	public static final String SSH_PORT = "ssh_port";
	public static final String SSH_USERNAME = "ssh_username";
	public static final String SSH_PASSWORD = "ssh_password";

	private SSHProtocol sshSession;
	private String ipaddress;
	private Properties sshProps;

	/**
	 * Obtain the SSH related properties.
	 * 
	 * @return a Properties
	 */
	public Properties getSSHProperties() {
		return this.sshProps;
	}

	/**
	 * Initiate a SshjarX_DDFSSHClient.
	 * 
	 * @param ip
	 *            -- the ip address of the remote host.
	 * @param username
	 *            -- username credential.
	 * @param password
	 *            -- password credential.
	 * @param port
	 *            -- SSH port.
	 * @throws ExecException
	 *             unable to connect or authenticate the remote host.
	 * @throws IllegalArgumentException
	 *             thrown when one of the SSH related property is missing.
	 */
	public SshjarX_DDFSSHClient(String ip, String username, String password,
			int port) throws ExecException, IllegalArgumentException {
		// init runs first, so the properties are stored only after validation and the trial
		// connection have succeeded.
		init(ip, username, password, port);
		sshProps = createSSHProps(ip, username, port, password);
	}

	private void init(String address, String username, String password,
			Integer port) throws ExecException, IllegalArgumentException {
		// The port is not checked here because it arrives as an int and cannot be null or empty.
		boolean isValid = ((address != null) && !address.equals(""));
		if ((username == null || username.equals(""))
				|| (password == null || password.equals("")))
			isValid = false;

		if (!isValid) {
			String msg = "*** Unable to initialize SSH client. One or more SSH related properties are missing ***";
			System.err.println(msg);
			throw new IllegalArgumentException(msg);
		}
		this.ipaddress = address;

		// The password is passed as bytes in the platform default charset.
		sshSession = new SSHProtocol(username, password.getBytes(), address);
		sshSession.setPortNumber(port);

		// try to connect
		try {
			if (!sshSession.inSession()) {
				// The timeout is set only here, before the first beginSession on this object.
				sshSession.setTimeout(10 * 1000);
				sshSession.beginSession();
			}
		} catch (ConnectException e) {
			String msg = e.getMessage();
			// A timeout is told apart from other connection errors only by the word "timeout" in
			// the message, and only for the log line; both cases throw the same ExecException.
			if ((msg != null) && msg.contains("timeout")) {
				System.err.println("*** SSH connection due to timed out ***");
			} else { // Connection Error
				System.err.println("*** SSH connection error ***");
			}
			throw new ExecException(
					"*** Unable to establish SSH client connection. Failed to connect the remote host ***",
					e);
		} catch (RemoteAccessAuthException e) { // Password Error
			System.err
					.println("*** SSH client authentication failed ***");
			throw new ExecException(
					"*** Unable to establish SSH client connection. Failed to authenticate the remote host ***",
					e);
		} finally {
			// The session is ended even on success, so the constructor leaves no connection open
			// and every later call must begin its own.
			if (sshSession != null) {
				sshSession.endSession();
			}
		}
	}

	@Override
	public ExecResult invokeCommand(String cmd) throws ExecException {
		ProgramOutput programOutput = null;

		try {
			// A session is begun only if none is open, so one that is still open would be reused.
			if (!sshSession.inSession()) {
				sshSession.beginSession();
			}

			System.err.println("invokeCommand "
					+ ipaddress + ":"+cmd);
			programOutput = sshSession.run(cmd);

			// A non-zero return code is thrown with the full output handed to the exception, the
			// same as in DDFSSHCLient.
			if (programOutput.getReturnCode() != 0) {
				throw new ExecException(
						"*** invokeCommand failed to execute: " + "\n" + "\t"
								+ cmd + "\n" + "Error: "
								+ programOutput.getStderr(),
						new ExecResult(programOutput.getStdout(),
								programOutput.getStderr(),
								programOutput.getReturnCode()));
			}
			return new ExecResult(programOutput.getStdout(),
					programOutput.getStderr(), programOutput.getReturnCode());
		} catch (ConnectException e) {
			throw new ExecException(
					"*** Failed to connect the remote host ***", e);
		} catch (RemoteAccessAuthException e) {
			throw new ExecException(
					"*** Failed to authenticate the remote host ***", e);
		} finally {
			// This also runs when ExecException is thrown for a non-zero return code, so the
			// session is ended on that path too.
			if (sshSession != null && sshSession.inSession()) {
				sshSession.endSession();
			}
		}
	}

	@Override
	public void copyScript(String script, String sourcePath, String targetPath)
			throws ExecException {
		try {
			if (!sshSession.inSession()) {
				sshSession.beginSession();
			}

			System.err.println("transferFile - localhost:" + sourcePath
					+ script + " --> " + ipaddress + ":" + targetPath + script);

			// Make the dir at the target machine
			sshSession.mkDirs(targetPath);

			// Paths are concatenated, so both directories must end with a separator; sourcePath
			// "scripts/" plus "setup.sh" reads scripts/setup.sh.
			sshSession.putFile(sourcePath  + script, targetPath  + script);
			// Only owner execute permission is added here, whereas DDFSSHSession.putFile sets the
			// whole mode to 0755.
			sshSession.chmod(targetPath  + script, "u+x");
		} catch (ConnectException e) {
			throw new ExecException(
					"*** Failed to connect the remote host ***", e);
		} catch (FileNotFoundException e) {
			// This catch must stay above the IOException one, because FileNotFoundException is its
			// subclass and Java rejects the reverse order as unreachable.
			throw new ExecException("*** Failed to find the needed file ***", e);
		} catch (IOException e) {
			throw new ExecException("*** I/O exception occurred ***", e);
		} catch (RemoteAccessAuthException e) {
			throw new ExecException(
					"*** Failed to authenticate the remote host ***", e);
		} finally {
			if (sshSession != null && sshSession.inSession()) {
				sshSession.endSession();
			}
		}
	}
	
	private static Properties createSSHProps(String hostName, String userName, int port, String password){
		Properties props = new Properties();
		props.setProperty(SshjarX_DDFSSHClient.HOSTNAME, hostName);
		props.setProperty(SshjarX_DDFSSHClient.SSH_USERNAME, userName);
		// The port is stored as decimal text, so 22 becomes "22".
		props.setProperty(SshjarX_DDFSSHClient.SSH_PORT, String.valueOf(port));
		props.setProperty(SshjarX_DDFSSHClient.SSH_PASSWORD, password);
		
		return props;
	}

	@Override
	public byte[] getRegistry(String registerPath) throws ExecException {
		
			return null;
	}
}
