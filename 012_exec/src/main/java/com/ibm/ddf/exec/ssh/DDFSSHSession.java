/*
 * Wraps one JSch connection to a remote host for running commands and copying files by SFTP.
 * getConnectedSession creates the session lazily from the host, user, password and port in the
 * nested SSHAccessDefs. It caches the session and shares it across exec, putFile and getFile calls
 * until disconnect, while each of those opens its own channel and closes it in a finally block.
 * When connecting fails, the JSchException is kept in mConnectError so the caller's exception can
 * carry it as cause.
 */
package com.ibm.ddf.exec.ssh;

import com.ibm.ddf.exec.ExecConstants;
import com.ibm.ddf.exec.ExecException;
import com.ibm.sysmgmt.utils.Copyright;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class DDFSSHSession {	
	/**
	 * This is the starting capacity of the stdout and stderr buffers; they grow as needed, so it
	 * does not cap output size.
	 */
	public static final int BUFFER_SIZE = 1024;
	
    private final JSch mJSch = new JSch();
    private final SSHAccessDefs mAccessDefs;
    private Session mSession = null;
    /**
     * Holds the last connection failure. It is set only by getConnectedSession and read by the
     * methods that turn a null session into an exception.
     */
    private JSchException mConnectError = null;
    private static String EXEC_STRING = "exec";


    public DDFSSHSession(SSHAccessDefs pAccessDefs) {
    	mAccessDefs = pAccessDefs;
	}
    
    /**
     * Returns null instead of throwing when connecting fails. An existing session is reconnected
     * if it has dropped; otherwise a new one is built, configured and connected, each connect
     * bounded by ExecConstants.SESSION_TIMEOUT.
     */
    public Session getConnectedSession() {
    	if (mSession != null) {
    		if(! mSession.isConnected()) {
    			try {
    				mSession.connect(ExecConstants.SESSION_TIMEOUT);
    			} catch (JSchException e) {
    				System.err.println("Could not reconnect session." + e.toString());
    				mConnectError = e;
    				return null;
    			}
    		}
    		return mSession;
    	}
    	
    	try {
    		mSession = mJSch.getSession(mAccessDefs.getUserName(),
  				mAccessDefs.getRemoteHostname(),
  				mAccessDefs.getRemotePort() );
    		mSession.setPassword(mAccessDefs.getPassword());
    		Properties config = new Properties();
    		// With this setting JSch connects to hosts whose key is not already known rather than
    		// refusing them.
    		config.put("StrictHostKeyChecking", "no");
    		mSession.setConfig(config);
    		mSession.connect(ExecConstants.SESSION_TIMEOUT);
    	} catch (JSchException e) {
    		System.err.println("Could not start session. " + e);
    		mConnectError = e;
    		return null;
    	}
    	return mSession;
    }
    
	/**
	 * Only closes the cached session. mSession stays set, so a later getConnectedSession takes the
	 * reconnect path on that same object.
	 */
	public void disconnect() {
		if (mSession != null) {
			mSession.disconnect();
		}
	}

	public DDFSSHCmdOutput exec(String pCommand) {
		return exec(pCommand, (InputStream)null);
	}

	public DDFSSHCmdOutput exec(String pCommand, String pStdin) {
		// The text is encoded with the platform default charset before being fed to the command as
		// stdin.
		return exec(pCommand, new ByteArrayInputStream(pStdin.getBytes()));
	}
	
	public DDFSSHCmdOutput exec(String pCommand, InputStream pStdin) {
		Session session = getConnectedSession();
		if (session == null) {
			// Connection failures surface as an unchecked RuntimeException with the stored
			// JSchException as cause, unlike putFile and getFile, which throw ExecException.
			throw new RuntimeException("Execution failed for command " + pCommand, mConnectError);
		}
		ChannelExec channel = null;
		try {
			channel = (ChannelExec) session.openChannel(EXEC_STRING);
			channel.setCommand(pCommand);
			channel.setXForwarding(true);
			channel.setInputStream(pStdin);

			// Output is captured in memory, so the whole stdout and stderr of the command are held
			// until it ends.
			ByteArrayOutputStream stdout = new ByteArrayOutputStream(BUFFER_SIZE);
			channel.setOutputStream(stdout);
			ByteArrayOutputStream stderr = new ByteArrayOutputStream(BUFFER_SIZE);
			channel.setErrStream(stderr);
			
			channel.connect();

			// Polls once a second until the remote side closes the channel, so a command that
			// never exits blocks this thread. An interrupt stops the wait and restores the
			// interrupt flag for the caller.
			while (true) {
				if (channel.isClosed()) {
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}

			// The exit status is read only once the channel is closed; after an interrupt it is
			// replaced by INCOMPLETE_EXECUTION, which is -666.
			int exitStatus = (channel.isClosed()) ? channel.getExitStatus() : DDFSSHCmdOutput.INCOMPLETE_EXECUTION;
			return new DDFSSHCmdOutput(pCommand, stdout.toString(), stderr.toString(), exitStatus);

		} catch (JSchException e) {
			throw new RuntimeException("Execution failed for command " + pCommand, e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}

	}
	
	public void putFile(String script, String sourcePath, String targetPath) throws ExecException {
		Session session = getConnectedSession();
		if (session == null) {
			throw new ExecException("Failed to creat sFTP connection", mConnectError);
		}
		ChannelSftp channel = null;
		try {
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect();
			// Paths are joined by plain concatenation: sourcePath "/tmp/" and script "run.sh" read
			// /tmp/run.sh, and without a trailing separator the name would be glued onto the
			// directory.
			channel.put(sourcePath  + script, targetPath  + script);
			// Octal 0755 gives the owner read, write and execute and everyone else read and
			// execute, so the copied script can be run.
			channel.chmod(0755, targetPath  + script);
		} catch (JSchException e) {
			throw new ExecException("Failed to creat sFTP connection", e);
		} catch (SftpException se) {
			throw new ExecException("Failed to transfer file " + sourcePath + " to " + targetPath, se);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}

	}
	
	public void getFile(String sourcePath, String targetPath) throws ExecException {
		Session session = getConnectedSession();
		if (session == null) {
			throw new ExecException("Failed to creat sFTP connection", mConnectError);
		}
		ChannelSftp channel = null;
		try {
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect();
			// Unlike putFile, both paths are used exactly as given, with no name appended and no
			// mode change.
			channel.get(sourcePath  , targetPath );
		} catch (JSchException e) {
			throw new ExecException("Failed to creat sFTP connection", e);
		} catch (SftpException se) {
			throw new ExecException("Failed to transfer file " + sourcePath + " to " + targetPath, se);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}

	}
    /**
     * Connection settings that cannot change once built; the constants are the Properties keys
     * that DDFSSHCLient writes.
     */
    public static class SSHAccessDefs {
        public static final String HOSTNAME = "host_name";
        public static final String REMOTE_PORT = "remote_port";
        public static final String USER_NAME = "user_name";
        public static final String PASSWORD = "password";
        private final String mRemoteHostname;
        private final int mRemotePort;
        private final String mUserName;
        private final String mPassword;
        
        
        /**
         * Get the logon password
         */
        public String getPassword(){
        	return mPassword;
        }

        public SSHAccessDefs(String pRemoteHostname, String pUserName,String pPassword, int pRemotePort) {
        	mRemoteHostname = pRemoteHostname.trim();
        	mRemotePort = pRemotePort;
        		mUserName = pUserName;
        		mPassword = pPassword;
        	
        }
        
        /**
         * A missing host or port key throws NullPointerException at trim, and a port that is not a
         * whole number throws NumberFormatException; " 22 " parses to 22. User name and password
         * are kept as read, without trimming.
         */
        public SSHAccessDefs(Properties pConnectionProperties) {
            mRemoteHostname = pConnectionProperties.getProperty(HOSTNAME).trim();
            mRemotePort = Integer.parseInt(pConnectionProperties.getProperty(REMOTE_PORT).trim());
            mUserName = pConnectionProperties.getProperty(USER_NAME);
            mPassword = pConnectionProperties.getProperty(PASSWORD);

        }

        public String getRemoteHostname() {
            return mRemoteHostname;
        }

        public int getRemotePort() {
            return mRemotePort;
        }


        public String getUserName() {
            return mUserName;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();

       		// The password is shown as ****; user "admin", port 22 and host "h1" give "ssh
       		// -ladmin -p22(****)  h1".
       		sb.append("ssh ").append(" -l").append(getUserName()).append(" -p").append(getRemotePort()).append("(").append("****").append(")").append("  ").append(getRemoteHostname());
            return sb.toString();
        }

    }

	/**
	 * Get the SSHAccessDefs object
	 * @return the SSHAccessDefs
	 */
	public SSHAccessDefs getAccessDefs() {
		return mAccessDefs;
	}




}
