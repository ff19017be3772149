/*
 * Keeps one jsch session per object, which connected() opens whenever run, the SFTP calls or chmod
 * find none connected, so beginSession need not be called first. Each command or SFTP call opens
 * its own channel and disconnects it afterwards. jsch failures become ConnectException in session
 * and command calls or IOException in SFTP calls, and a refused login becomes
 * RemoteAccessAuthException.
 */
package com.ibm.tivoli.remoteaccess;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;

/**
 * Stand-in (outside remote-access package, not served) for a session with an SSH host, handing on
 * to jsch: password login, commands (waiting for their exit), and files over SFTP. Timeouts are
 * in milliseconds; 0 means none.
 */
public class SSHProtocol {

	private final JSch jsch = new JSch();
	private final String user;
	private final byte[] password;
	private final String host;
	private int port = 22;
	private int timeout = 0;
	private Session session;

	public SSHProtocol(String user, byte[] password, String host) {
		this.user = user;
		this.password = password;
		this.host = host;
	}

	public int getPortNumber() {
		return port;
	}

	public void setPortNumber(int port) {
		this.port = port;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean inSession() {
		return session != null && session.isConnected();
	}

	public void beginSession() throws ConnectException, RemoteAccessAuthException {
		endSession();
		try {
			Session s = jsch.getSession(user, host, port);
			s.setPassword(password);
			s.setConfig("StrictHostKeyChecking", "no");
			s.connect(timeout);
			session = s;
		} catch (JSchException e) {
			String msg = String.valueOf(e.getMessage());
			if (msg.startsWith("Auth fail") || msg.startsWith("Auth cancel")) {
				throw new RemoteAccessAuthException(user + "@" + host + ": " + msg);
			}
			ConnectException ce = new ConnectException(host + ":" + port + ": " + msg);
			ce.initCause(e);
			throw ce;
		}
	}

	public void endSession() {
		if (session != null) {
			session.disconnect();
			session = null;
		}
	}

	public ProgramOutput run(String command) throws ConnectException, RemoteAccessAuthException {
		return run(command, 0);
	}

	/**
	 * Runs the command and waits until it has exited, or until timeout ms have passed; then the
	 * command's channel is closed and the output says the timeout expired.
	 */
	public ProgramOutput run(String command, int timeout) throws ConnectException, RemoteAccessAuthException {
		ChannelExec channel = null;
		try {
			channel = (ChannelExec) connected().openChannel("exec");
			channel.setCommand(command);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setOutputStream(out);
			channel.setErrStream(err);
			channel.connect(this.timeout);
			long end = System.currentTimeMillis() + timeout;
			while (!channel.isClosed()) {
				if (timeout > 0 && System.currentTimeMillis() > end) {
					return new ProgramOutput(-1, out.toString(), err.toString(), true);
				}
				Thread.sleep(20);
			}
			return new ProgramOutput(channel.getExitStatus(), out.toString(), err.toString(), false);
		} catch (JSchException e) {
			ConnectException ce = new ConnectException("exec on " + host + " failed: " + e.getMessage());
			ce.initCause(e);
			throw ce;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConnectException("interrupted: " + command);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	/** Makes the remote folder and any missing parents. */
	public void mkDirs(String path) throws IOException, RemoteAccessAuthException {
		ChannelSftp sftp = sftp();
		try {
			StringBuilder p = new StringBuilder(path.startsWith("/") ? "/" : "");
			for (String part : path.split("/")) {
				if (part.isEmpty()) {
					continue;
				}
				p.append(part);
				try {
					sftp.stat(p.toString());
				} catch (SftpException notThere) {
					sftp.mkdir(p.toString());
				}
				p.append('/');
			}
		} catch (SftpException e) {
			throw new IOException("mkdir " + path + " on " + host + ": " + e.getMessage(), e);
		} finally {
			sftp.disconnect();
		}
	}

	public void putFile(String localFile, String remoteFile) throws IOException, RemoteAccessAuthException {
		if (!new File(localFile).isFile()) {
			throw new FileNotFoundException(localFile);
		}
		ChannelSftp sftp = sftp();
		try {
			sftp.put(localFile, remoteFile);
		} catch (SftpException e) {
			throw new IOException("put " + localFile + " to " + host + ":" + remoteFile + ": " + e.getMessage(), e);
		} finally {
			sftp.disconnect();
		}
	}

	/** Copies the remote file into the local folder (or onto the local file) given. */
	public void getFile(String remoteFile, String local) throws IOException, RemoteAccessAuthException {
		ChannelSftp sftp = sftp();
		try {
			sftp.get(remoteFile, local);
		} catch (SftpException e) {
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				throw new FileNotFoundException(host + ":" + remoteFile);
			}
			throw new IOException("get " + host + ":" + remoteFile + ": " + e.getMessage(), e);
		} finally {
			sftp.disconnect();
		}
	}

	/** Changes the remote file's mode with chmod; mode is what chmod takes ("u+x", "755"). */
	public void chmod(String path, String mode) throws IOException, RemoteAccessAuthException {
		ProgramOutput out = run("chmod " + mode + " '" + path.replace("'", "'\\''") + "'", 0);
		if (out.getReturnCode() != 0) {
			throw new IOException("chmod " + mode + " " + path + " on " + host + ": " + out.getStderr());
		}
	}

	private Session connected() throws ConnectException, RemoteAccessAuthException {
		if (!inSession()) {
			beginSession();
		}
		return session;
	}

	private ChannelSftp sftp() throws IOException, RemoteAccessAuthException {
		try {
			ChannelSftp sftp = (ChannelSftp) connected().openChannel("sftp");
			sftp.connect(timeout);
			return sftp;
		} catch (JSchException e) {
			throw new IOException("sftp to " + host + ": " + e.getMessage(), e);
		}
	}
}
