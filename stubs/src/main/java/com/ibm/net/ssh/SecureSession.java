package com.ibm.net.ssh;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.net.InetSocketAddress;
import java.util.Locale;

/**
 * Stand-in for the SSH library's session (outside package, not served), handing on to jsch. It
 * runs the key exchange with the server, keeps the server's host key and offers "none"
 * authentication, which a server that wants a password refuses.
 * connect returns 1 when "none" was accepted, 5 when the server sent its host key but refused
 * "none", and -1 when no key exchange took place (the server cannot be reached or is no SSH server).
 */
public class SecureSession {

	private final JSch jsch = new JSch();
	private Session session;
	private HostKey hostKey;

	public int connect(InetSocketAddress address, int timeout, AuthNone auth, Locale locale) {
		disconnect();
		hostKey = null;
		try {
			session = jsch.getSession(auth.getUser(), address.getHostString(), address.getPort());
			session.setConfig("StrictHostKeyChecking", "no");
			session.setConfig("PreferredAuthentications", "none");
			session.connect(timeout);
			hostKey = session.getHostKey();
			return 1;
		} catch (JSchException e) {
			hostKey = session == null ? null : session.getHostKey();
			if (hostKey == null) {
				System.err.println("SSH connect to " + address + " failed: " + e.getMessage());
				return -1;
			}
			return 5;
		}
	}

	/**
	 * The fingerprint of the host key received by the last connect, in jsch's form
	 * ("SHA256:<base64>"), or null.
	 */
	public Object getFingerprint() {
		return hostKey == null ? null : hostKey.getFingerPrint(jsch);
	}

	public void disconnect() {
		if (session != null) {
			session.disconnect();
			session = null;
		}
	}
}
