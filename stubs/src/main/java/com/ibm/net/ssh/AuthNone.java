package com.ibm.net.ssh;

/**
 * Stand-in for the SSH library's "none" authentication (outside package, not served): the user
 * name that SecureSession offers without a password.
 */
public class AuthNone {

	private final String user;

	public AuthNone(String user) {
		this.user = user;
	}

	String getUser() {
		return user;
	}
}
