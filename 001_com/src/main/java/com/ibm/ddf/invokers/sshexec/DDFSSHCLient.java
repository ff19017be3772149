/*
 * Runs commands and SFTP transfers on a remote host over SSH, using four properties that are
 * checked once at construction and then kept as the only shared state. The constructor copies
 * hostname, port, user and password into the key names that DDFSSHSession.SSHAccessDefs reads. It
 * then proves the host is reachable with a throwaway session. Each later operation builds its own
 * DDFSSHSession from those properties, does one exec or transfer, disconnects and logs the elapsed
 * time at FINEST, so no connection is held between calls.
 */
package com.ibm.ddf.invokers.sshexec;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A client for performing operations using the SSH protocol.
 * 
 */
public class DDFSSHCLient implements ICommandClient {
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

  /**
   * Holds the keys host_name, user_name, remote_port and password built by createSSHProps; it is
   * set once in the constructor and read by every operation.
   */
  private Properties mSSHProperties;

  /**
   * A getter to allow access to the SSH properties
   * 
   * @return the SSH properties
   */
  public Properties getSSHProperties() {
    return mSSHProperties;
  }

  /**
   * Initialize the SSH session with properties required to connect to remote host.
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
    // All four values must be present and non-empty; an empty password is rejected the same as a
    // missing one. The port is not checked for being numeric here. SSHAccessDefs parses it with
    // Integer.parseInt, so a value like "ssh" fails with NumberFormatException during the isAlive
    // probe below.
    if (hostname == null || hostname.equals("") // NOPMD
        || port == null || port.equals("") || username == null || username.equals("") || // NOPMD
        password == null || password.equals("")) {
      String msg =
          "*** Unable to initialize SSH client. One or more SSH related properties are missing. ***"; // NOPMD
      MYLOGGER.log(Level.WARNING, msg);
      throw new IllegalArgumentException(msg);
    }
    mSSHProperties = createSSHProps(hostname, username, port, password);

    if (!isAlive(mSSHProperties)) {
      // This side effect happens on a failed probe even though construction then fails.
      DSCLIInvoker.setDisabled(true);
      String msg =
          "*** Unable to initialize SSH client. Failed to connect the remote host. ***"; // NOPMD
      MYLOGGER.log(Level.WARNING, msg);
      throw new InvokerException(msg);
    }
  }

  /**
   * Connects a new session and closes it at once, returning true only if getConnectedSession
   * produced a session. A failed connect never throws here, because getConnectedSession logs it
   * and returns null.
   */
  private static boolean isAlive(Properties pConnectionProperties) {
    DDFSSHSession session = initSession(pConnectionProperties);
    if (null != session.getConnectedSession()) {
      session.disconnect();
      return true;
    }
    return false;
  }

  @Override
  public DDFResult invokeCommand(String[] pCmd, int timeout) throws InvokerException {
    long startTime = System.currentTimeMillis();
    DDFSSHSession session = initSession(mSSHProperties);
    MYLOGGER.info(session.getAccessDefs().getUserName() + "@"
        + session.getAccessDefs().getRemoteHostname()
        + DDFUtilities.prepareCommandToLog(pCmd).toString().replace(",", ""));
    // Joins the arguments with single spaces and no quoting: {"/bin/ls", "/opt/dir"} becomes
    // "/bin/ls /opt/dir". An argument containing a space reaches the remote side as separate
    // words, and an empty array sends an empty command line.
    StringBuffer result = new StringBuffer();
    if (pCmd.length > 0) {
      result.append(pCmd[0]);
      for (int i = 1; i < pCmd.length; i++) {
        result.append(' ').append(pCmd[i]);
      }
    }
    String cmdLine = result.toString();
    // exec reports a connection failure as exit status DDFSSHCmdOutput.ERROR (-1) with the cause
    // in stderr instead of throwing, so it lands in the generic failure branch below.
    DDFSSHCmdOutput output = session.exec(cmdLine, timeout);
    session.disconnect();
    long endTime = System.currentTimeMillis();
    String msg =
        "invokeCommand() consumed " + (endTime - startTime) + " millis. parameters: "
            + DDFUtilities.prepareCommandToLog(pCmd).toString().replace(",", "");
    MYLOGGER.log(Level.FINEST, msg);
    // Only exit status 0 decides success; stderr text alone does not make the result fail.
    if (output.getExitStatus() == 0) { // NOPMD
      // successful completion, even if something was written to stderr
      return new DDFResult(output.getStdout(), output.getStderr(), output.getExitStatus());
    } else {
      // The session sets ERROR_TIMEOUT (-4) when the timeout in seconds passes; timeout 60 gives
      // "Timeout (60 seconds) reached". No DDFResult is attached here, unlike the other failure
      // branch, which carries stdout, stderr and status with the exception.
      if (output.getExitStatus() == DDFSSHCmdOutput.ERROR_TIMEOUT) {
        throw new InvokerException("*** Timeout (" + timeout
            + " seconds) reached on command \""
            + DDFUtilities.prepareCommandToLog(pCmd).toString().replace(",", "")
            + "\" ***");
      } else { // some other failure
        throw new InvokerException(
            "*** invokeCommand failed to execute: \n\t"
                + DDFUtilities.prepareCommandToLog(pCmd).toString().replace(",", "") + "\n"
                + "Error: " + output.toString(),
            new DDFResult(output.getStdout(), output.getStderr(), output.getExitStatus()));
      }
    }
  }

  private static Properties createSSHProps(String hostName, String userName,
      String remotePort, String password) {
    Properties sshProps = new Properties();
    sshProps.setProperty("host_name", hostName);
    sshProps.setProperty("user_name", userName);
    sshProps.setProperty("remote_port", remotePort);
    sshProps.setProperty("password", password);
    return sshProps;
  }

  private static DDFSSHSession initSession(Properties pConnectionProperties) {
    DDFSSHSession.SSHAccessDefs accessDef =
        new DDFSSHSession.SSHAccessDefs(pConnectionProperties);
    DDFSSHSession session = new DDFSSHSession(accessDef);
    return session;
  }

  @Override
  public void putFile(String filename, String sourcePath, String targetPath)
      throws InvokerException {
    long startTime = System.currentTimeMillis();
    DDFSSHSession session = initSession(mSSHProperties);
    // Paths are built by plain concatenation with filename, so sourcePath and targetPath must end
    // with a separator, as in "/tmp/" + "a.txt".
    MYLOGGER.info("localhost:" + sourcePath + filename + " --> "
        + session.getAccessDefs().getUserName() + "@"
        + session.getAccessDefs().getRemoteHostname() + ":" + targetPath + filename);
    session.putFile(filename, sourcePath, targetPath);
    session.disconnect();
    long endTime = System.currentTimeMillis();
    String msg =
        "putFile() consumed " + (endTime - startTime) + " millis. parameters: "
            + session.getAccessDefs().getRemoteHostname() + ":" + targetPath + filename;
    MYLOGGER.log(Level.FINEST, msg);
  }

  @Override
  public void getFile(String fileName, String sourceDir, String targetDir)
      throws InvokerException {
    long startTime = System.currentTimeMillis();
    DDFSSHSession session = initSession(mSSHProperties);
    MYLOGGER.info(session.getAccessDefs().getUserName() + "@"
        + session.getAccessDefs().getRemoteHostname() + ":" + sourceDir + fileName
        + " --> localhost:" + targetDir + fileName);
    File targetDirFileObject = new File(targetDir);
    // Creates the local target directory and its parents before downloading; a false result from
    // mkdirs, as when the directory already exists, is ignored.
    targetDirFileObject.mkdirs();
    session.getFile(fileName, sourceDir, targetDir);
    session.disconnect();
    long endTime = System.currentTimeMillis();
    String msg =
        "getFile() consumed " + (endTime - startTime) + " millis. parameters: "
            + session.getAccessDefs().getRemoteHostname() + ":" + sourceDir + fileName;
    MYLOGGER.log(Level.FINEST, msg);
  }

  @Override
  public void getDirectory(String sourceDir, String targetDir) throws InvokerException {
    long startTime = System.currentTimeMillis();
    DDFSSHSession session = initSession(mSSHProperties);
    MYLOGGER.info(session.getAccessDefs().getUserName() + "@"
        + session.getAccessDefs().getRemoteHostname() + ":" + sourceDir
        + " --> localhost:" + targetDir);
    // sourceDir and targetDir should end with "/" because the session builds child paths by
    // appending names.
    session.getDirectory(sourceDir, targetDir);
    session.disconnect();
    long endTime = System.currentTimeMillis();
    String msg =
        "getDirectory() consumed " + (endTime - startTime) + " millis. parameters: "
            + session.getAccessDefs().getRemoteHostname() + ":" + sourceDir;
    MYLOGGER.log(Level.FINEST, msg);
  }

}
