package com.ibm.tivoli.remoteaccess;

/**
 * Stand-in (outside remote-access package, not served): the host refused the user or password.
 */
public class RemoteAccessAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public RemoteAccessAuthException(String message) {
		super(message);
	}
}
