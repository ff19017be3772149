package com.ibm.ddf.norvovan.common.access;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class  SSHAccessResultBean extends DDFNorvoVanResult{
	public static final String SSH_ACCESS_RESULT = "ssh-access-result";
	/**
	 * Keys become "ssh_innerRC" and "ssh_port".
	 */
	public static final String SSH_PREFIX_RESULT = "ssh_";
	
	public enum SSHAccessResult {
		SSH_NOT_ALLOWED,
		SSH_AUTH_ERROR, 
		SSH_CONN_ERROR,
		UNKOWN,
	    OK;
	}

	/**
	 * Construct the bean for the given result
	 * @param RC
	 */
	public SSHAccessResultBean(SSHAccessResult RC) {
		// Stores the enum constant name, for example "SSH_AUTH_ERROR".
		resultDetails.put(SSH_PREFIX_RESULT + "innerRC", ""+RC.toString());
	}

	/** 
	 * Construct the bean for the given RC and port
	 * @param RC
	 * @param port
	 */
	public SSHAccessResultBean(SSHAccessResult RC, String port) {
		resultDetails.put(SSH_PREFIX_RESULT + "innerRC", ""+RC.toString());
		resultDetails.put(SSH_PREFIX_RESULT + "port", port);
	}

}
