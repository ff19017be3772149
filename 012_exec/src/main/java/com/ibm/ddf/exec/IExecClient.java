package com.ibm.ddf.exec;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * Implemented once per protocol. A null from getRegistry is reported as not found, and otherwise
 * its first eight bytes are read as the id.
 */
@Copyright(value=
	"\n\n" + 
    "Licensed Materials - Property of IBM\n\n" +
    "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "IBM Corp.\n\n\n")
public interface IExecClient {

	/**
	 * Execute the command on the remote system
	 * @param command_args
	 * @throws ExecException
	 */
    public ExecResult invokeCommand(String command_args) throws ExecException;

	/**
	 * copy files/directories to the remote system
	 * @param script
	 * @param sourcePath
	 * @param targetPath
	 * @throws ExecException
	 */
	public void copyScript(String script,String sourcePath, String targetPath) throws ExecException;

	/**
	 * Get UID from the remote system registry
	 * @param path to the registry file
	 * @throws ExecException
	 */
	public byte[] getRegistry(String path) throws ExecException;
}
