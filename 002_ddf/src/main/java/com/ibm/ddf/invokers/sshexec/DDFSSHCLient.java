/*
 * Runs commands and file transfers on a remote host over SSH, building a new DDFSSHSession for
 * each call from the properties checked in the constructor. The constructor requires a non-empty
 * host, port, user and password and copies them under new key names into the Properties that
 * sessions are built from. It then proves connectivity with one throwaway session. invokeCommand
 * joins the arguments into one shell line, quoting any that contain whitespace, runs it with a
 * timeout and turns the exit status into a DDFResult or an InvokerException. The transfer methods
 * open a session, transfer, disconnect and log the elapsed time.
 */
package com.ibm.ddf.invokers.sshexec;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class exposes DDFSSHClient functionality. Implements ICommandClient.
 * 
 */
@Copyright(value = "\n\nLicensed Materials - Property of IBM\n\n" +
		"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"IBM Corp.\n\n\n")
public class DDFSSHCLient implements ICommandClient {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Holds the host_name, user_name, remote_port and password entries built by createSSHProps;
     * every later session is made from it.
     */
    private Properties mSSHProperties;    
    
	public Properties getSSHProperties() {
		return mSSHProperties;
	}

	/**
	 * A constructor which gets the relevant ssh properties and checks that the remote host can be reached.
	 * 
	 * @param pProperties
	 * @throws InvokerException
	 * @throws IllegalArgumentException 
	 */
	public DDFSSHCLient(Properties pProperties) throws InvokerException, IllegalArgumentException {
		String hostname = pProperties.getProperty("ds.hostname");
		String port = pProperties.getProperty("ssh.port");
		String username = pProperties.getProperty("ssh.username");
		String password = pProperties.getProperty("ssh.password");
		// Null and empty values are rejected alike, but whitespace-only values pass.
		if (hostname == null || hostname.equals("") || port == null || port.equals("")
				|| username == null || username.equals("") || password == null || password.equals("")) {
			String msg = "*** Unable to initialize SSH client. One or more SSH related properties are missing. ***";
			MYLOGGER.log(Level.WARNING,msg);
			throw new IllegalArgumentException(msg);
		}
		mSSHProperties = createSSHProps( hostname, username, port, password);
		// The constructor opens and closes one test session. A failed check also calls
		// DSCLIInvoker.setDisabled(true) before throwing.
		// The exception's result carries DDFResult.ERROR_AUTH (refused login) or ERROR_CONN.
		DDFSSHSession session = initSession(mSSHProperties);
		if(!isAlive(session)) {
			DSCLIInvoker.setDisabled(true);
			String msg = "*** Unable to initialize SSH client. Failed to connect the remote host. ***";
			MYLOGGER.log(Level.WARNING,msg);
			throw new InvokerException(msg, new DDFResult(session.getConnectError()));
		}
	}
    
	private static boolean isAlive(DDFSSHSession session) {
           // A session counts as alive only if it holds a connected session, and that session is
           // closed again here so the check leaves nothing open.
           if(session.getConnectedSession()!=null){
               session.disconnect();
               return true;
           }
           return false;
    }

    /**
     * Runs command remotely using passed command and timeout.
     */
    @Override
    public DDFResult invokeCommand(String[] pCmd, int timeout) throws InvokerException {
        long startTime = System.currentTimeMillis();
    	// A new session is built for every call, so no connection is kept between calls.
    	DDFSSHSession session = initSession( mSSHProperties );
    	MYLOGGER.info(session.getAccessDefs().getUserName() + "@" + session.getAccessDefs().getRemoteHostname() 
    			+ DDFUtilities.prepareCommandToLog(pCmd).toString().replace(",", ""));
        StringBuffer result = new StringBuffer();// the command would be in a
                                                 // format of args
        if (pCmd.length > 0) {
            result.append(quoteArg(pCmd[0]));
            for (int i = 1; i < pCmd.length; i++) {
                result.append(' ');
                result.append(quoteArg(pCmd[i]));
            }
        }
        String cmdLine = result.toString();    
        DDFSSHCmdOutput output = session.exec(cmdLine, timeout);
        // The session is closed before the exit status is examined, so the error paths below need
        // not close it.
        session.disconnect();

        long endTime = System.currentTimeMillis();
		String msg = "invokeCommand() consumed " + (endTime - startTime) + " millis. parameters: "
				+ DDFUtilities.prepareCommandToLog(pCmd).toString().replace(",", "");
		MYLOGGER.log(Level.FINEST, msg);

        // The timeout code is tested before the general non-zero test so that a timeout gets its
        // own message; that exception carries no DDFResult.
        if (output.getExitStatus() == DDFSSHCmdOutput.ERROR_TIMEOUT) {
            throw new InvokerException("*** Timeout (" + timeout + " seconds) reached on command \""
                    +  DDFUtilities.prepareCommandToLog(pCmd).toString().replace(",", "") + "\" ***");
        } else if (output.getExitStatus() != 0) {
            // Other non-zero statuses throw with stdout, stderr and the status attached, so
            // callers can still read the output.
            throw new InvokerException(new StringBuilder()
            		.append("*** invokeCommand failed to execute: \n\t")
            		.append(DDFUtilities.prepareCommandToLog(pCmd).toString().replace(",", ""))
            		.append("\n")
            		.append("Error: ")
            		.append(output.toString())
            		.toString(),
                    new DDFResult(output.getStdout(), output.getStderr(), output.getExitStatus()));
        }

        return new DDFResult(output.getStdout(), output.getStderr(), output.getExitStatus());
    }

    private static Properties createSSHProps( String hostName, String userName, String remotePort, String password) {
        Properties sshProps = new Properties();
        sshProps.setProperty("host_name", hostName);
        sshProps.setProperty("user_name", userName);
        sshProps.setProperty("remote_port", remotePort);
        sshProps.setProperty("password", password);
        return sshProps;
    }


    private static DDFSSHSession initSession(Properties pConnectionProperties){
        DDFSSHSession.SSHAccessDefs accessDef = new DDFSSHSession.SSHAccessDefs(pConnectionProperties);
        DDFSSHSession session = new DDFSSHSession(accessDef );
        return session;
    }

    // single-quotes a part that contains whitespace so the remote shell keeps it as one word
    static String quoteArg(String part) {
        // The (?s) flag lets a newline count as whitespace. Parts without whitespace, even ones
        // holding quotes, pass unchanged. A null part is returned as null, which
        // StringBuffer.append then writes as "null".
        if (part == null || !part.matches("(?s).*\\s.*")) {
            return part;
        }
        // Each embedded quote closes the quoting, adds an escaped quote and reopens it, so it's x
        // becomes 'it'\''s x'.
        return "'" + part.replace("'", "'\\''") + "'";
    }
    
    @Override
    public void putFile(final String filename, final String sourcePath, final String targetPath) throws InvokerException {
    	long startTime = System.currentTimeMillis();
		DDFSSHSession session = initSession( mSSHProperties );
		MYLOGGER.info("localhost:" + sourcePath + filename + " --> "
				+ session.getAccessDefs().getUserName() + "@" + session.getAccessDefs().getRemoteHostname() 
				+ ":" + targetPath + filename);
		// The log line above joins directory and file name directly, with no separator added.
		session.putFile(filename, sourcePath, targetPath);
        session.disconnect();
        
        long endTime = System.currentTimeMillis();
		// The access definitions are still read after disconnect to build this timing message.
		String msg = "putFile() consumed " + (endTime - startTime) + " millis. parameters: "
				+ session.getAccessDefs().getRemoteHostname() + ":" + targetPath + filename;
		MYLOGGER.log(Level.FINEST, msg);// no exception if reached here
    }
    
	@Override
	public void getFile(final String fileName, final String sourceDir, final String targetDir) throws InvokerException {
		long startTime = System.currentTimeMillis();
		DDFSSHSession session = initSession( mSSHProperties );
		MYLOGGER.info(session.getAccessDefs().getUserName() + "@" + session.getAccessDefs().getRemoteHostname() + ":" 
				+ sourceDir + fileName + " --> localhost:" + targetDir + fileName);

		// make sure directory is there (create it if it's not)
		new File(targetDir).mkdirs();

		// The local target directory and any missing parents are created just before this call;
		// mkdirs simply returns false if the directory already exists.
		session.getFile(fileName, sourceDir, targetDir);
		session.disconnect();

		long endTime = System.currentTimeMillis();
		String msg = "getFile() consumed " + (endTime - startTime) + " millis. parameters: "
				+ session.getAccessDefs().getRemoteHostname() + ":" + sourceDir + fileName;
		MYLOGGER.log(Level.FINEST, msg);// no exception if reached here

	}

	@Override
	public void getDirectory(String sourceDir, String targetDir) throws InvokerException {
		long startTime = System.currentTimeMillis();
		DDFSSHSession session = initSession( mSSHProperties );
		MYLOGGER.info(session.getAccessDefs().getUserName() + "@" + session.getAccessDefs().getRemoteHostname() + ":"
				+ sourceDir + " --> localhost:" + targetDir);
		// This follows the same session pattern as putFile and getFile but copies a whole
		// directory, and no local directory is created first.
		session.getDirectory(sourceDir, targetDir);
		session.disconnect();

		long endTime = System.currentTimeMillis();
		String msg = "getDirectory() consumed " + (endTime - startTime) + " millis. parameters: "
				+ session.getAccessDefs().getRemoteHostname() + ":" + sourceDir;
		MYLOGGER.log(Level.FINEST, msg);// no exception if reached here

	}
}
