/*
 * Records an SSH access outcome in the inherited map, so both the code and the optional port come
 * out of getResultDetails; the class has no separate getter.
 */
package com.ibm.ddf.norvovan.common.access;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class SSHAccessResultBean extends DDFNorvoVanResult {
	public static final String SSH_ACCESS_RESULT = "ssh-access-result";
	public static final String SSH_PREFIX_RESULT = "ssh_";

	
	public enum SSHAccessResult {SSH_NOT_ALLOWED, SSH_AUTH_ERROR, SSH_CONN_ERROR,
									UNKOWN, OK};

	public SSHAccessResultBean(SSHAccessResult RC) {
		// The key is ssh_innerRC, so OK is reported as "ssh_innerRC=OK".
		resultDetails.put("ssh" + "_" + INNER_POSTFIX_RC, RC.toString());
	}
	
	public SSHAccessResultBean(SSHAccessResult RC, String port) {
		resultDetails.put("ssh" + "_" + INNER_POSTFIX_RC, RC.toString());
		resultDetails.put("ssh" + "_" + POSTFIX_PORT, port);
	}
	
	
}
