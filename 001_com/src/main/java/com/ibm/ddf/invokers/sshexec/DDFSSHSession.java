/*
 * Wraps one JSch session per instance for remote command execution and SFTP transfers.
 * getConnectedSession connects lazily with a cached timeout and reuses the connection afterwards.
 * exec, putFile, getFile and getDirectory each open their own channel and close it in a finally
 * block, while the session stays open until the caller calls disconnect. exec never throws; it
 * polls once a second and returns a DDFSSHCmdOutput with a real or synthetic exit status, whereas
 * the SFTP methods raise InvokerException.
 */
package com.ibm.ddf.invokers.sshexec;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a session for communicating with a remote host via
 * SSH.
 */
public class DDFSSHSession {
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
  public static final int BUFFER_SIZE = 1024;
  private final JSch mJSch = new JSch();
  private final SSHAccessDefs mAccessDefs;
  /**
   * Null until the first getConnectedSession call; it is assigned before connecting, so it stays
   * set even when that connect fails.
   */
  private Session mSession = null;
  /** Why the last connect failed: DDFResult.ERROR_AUTH or ERROR_CONN. */
  private int mConnectError = DDFResult.SUCCESS;
  private static final String EXEC_STRING = "exec";

  public DDFSSHSession(SSHAccessDefs pAccessDefs) {
    mAccessDefs = pAccessDefs;
  }

  /**
   * @return the session to use, connected if necessary; null if it could not be connected
   */
  public Session getConnectedSession() {
    // An earlier session, including one whose first connect failed, is reconnected here with
    // connect() and no explicit timeout; mConnectError is not updated on this path.
    if (mSession != null) {
      if (!mSession.isConnected()) {
        try {
          mSession.connect();
        } catch (JSchException e) {
          // failed to reconnect.. return null
          MYLOGGER.log(Level.SEVERE, "Could not reconnect session." + e.toString());
          return null;
        }
      }
      return mSession;
    }
    try {
      mSession =
          mJSch.getSession(mAccessDefs.getUserName(), mAccessDefs.getRemoteHostname(),
              mAccessDefs.getRemotePort());
      mSession.setPassword(mAccessDefs.getPassword());
      java.util.Properties config = new java.util.Properties();
      config.put("StrictHostKeyChecking", "no");
      mSession.setConfig(config);

      // The cached setting is in seconds and JSch takes milliseconds, so 30 becomes 30000.
      int timeout = DDFCache.getSshIsAliveTimeout() * 1000;
      mSession.connect(timeout);
    } catch (JSchException e) {
      String msg = e.getMessage();
      // The exception message picks the user-facing text, checking "timeout" first, then "Auth",
      // then falling back to a generic failure. Only the generic case also logs the full exception
      // at SEVERE.
      if (msg.contains("timeout")) {
        DDFLogUtils.printAndLog(Level.SEVERE,
            DDFCache.getMri().getString("DDF1036_SSH_TIMEOUT"));
      } else {
        if (msg.contains("Auth")) {
          DDFLogUtils.printAndLog(Level.SEVERE,
              DDFCache.getMri().getString("DDF1036_SSH_AUTH"));
        } else {
          DDFLogUtils.printAndLog(Level.SEVERE,
              DDFCache.getMri().getString("DDF1036_FAILED_SSH"));
          MYLOGGER.log(Level.SEVERE, "Could not establish SSH connection.", e);
        }
      }
      MYLOGGER.log(Level.WARNING, "Could not start session.", e);
      // Only "Auth" maps to ERROR_AUTH; timeouts and every other failure record ERROR_CONN.
      // Nothing resets this field to SUCCESS after a later successful connect.
      mConnectError = msg.contains("Auth") ? DDFResult.ERROR_AUTH : DDFResult.ERROR_CONN;
      return null;
    }
    return mSession;
  }

  public int getConnectError() {
    return mConnectError;
  }

  public void disconnect() {
    if (mSession != null) {
      mSession.disconnect();
    }
  }

  /**
   * Execute the given command with no stdin and return the output.
   * 
   * @param pCommand command to execute
   * @param timeout
   * @return output from the command
   */
  public DDFSSHCmdOutput exec(String pCommand, int timeout) {
    return exec(pCommand, timeout, (InputStream) null);
  }

  /**
   * Execute the given command with the given stdin String and return the
   * output.
   * 
   * @param pCommand command to execute
   * @param timeout
   * @param pStdin sent to the command on stdin
   * @return output from the command
   */
  public DDFSSHCmdOutput exec(String pCommand, int timeout, String pStdin) {
    // getBytes uses the platform default charset, and a null pStdin fails with
    // NullPointerException before any connection is made.
    return exec(pCommand, timeout, new ByteArrayInputStream(pStdin.getBytes()));
  }

  /**
   * Execute the given command with the given stdin stream and return the output.
   * 
   * @param pCommand command to execute
   * @param timeout
   * @param pStdin sent to the command on stdin
   * @return output from the command
   */
  public DDFSSHCmdOutput exec(String pCommand, int timeout, InputStream pStdin) {
    Session session = getConnectedSession();
    ChannelExec channel = null;
    try {
      // Throwing here routes a failed connect into the catch below, so the caller gets exit status
      // ERROR (-1) with the message as stderr.
      if (session == null) {
        throw new JSchException("Could not connect SSH session.");
      }
      channel = (ChannelExec) session.openChannel(EXEC_STRING);
      channel.setCommand(pCommand);
      channel.setXForwarding(true);
      channel.setInputStream(pStdin);

      ByteArrayOutputStream stdout = new ByteArrayOutputStream(BUFFER_SIZE);
      channel.setOutputStream(stdout);
      ByteArrayOutputStream stderr = new ByteArrayOutputStream(BUFFER_SIZE);
      channel.setErrStream(stderr);

      channel.connect();

      // Wait until the command finishes. We may be interrupted in the sleep.
      Exception savedExcep = null;
      boolean isExpired = false;
      // timeout is in seconds, so 60 sets a deadline 60000 ms ahead. A timeout of zero or less
      // disables the deadline check in the loop.
      long finish = System.currentTimeMillis() + (timeout * 1000);
      // Waits until the channel has both reached EOF and closed. Because the check runs after each
      // one-second sleep, completion or a deadline overrun is noticed up to a second late.
      while (!channel.isEOF() || !channel.isClosed()) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) { // NOPMD
          if (null == savedExcep) {
            MYLOGGER
                .log(
                    Level.SEVERE,
                    "*** First interrupted exception that occurred while waiting for the process to exit ***",
                    e);
          }
          savedExcep = e;
          // Restores the interrupt flag that catching cleared and stops waiting; the exit status
          // is then read from a channel that may still be running.
          Thread.currentThread().interrupt();
          break;
        }
        if (timeout > 0 && System.currentTimeMillis() > finish) {
          isExpired = true;
          channel.disconnect();
          break;
        }
      }
      if (null != savedExcep) {
        // log the last exception as well.
        MYLOGGER
            .log(
                Level.SEVERE,
                "*** Last interrupted exception that occurred while waiting for the process to exit ***",
                savedExcep);
      }

      int exitStatus;
      // A timed-out run reports ERROR_TIMEOUT (-4) instead of the channel's status, while the
      // output captured so far is still returned.
      if (isExpired) {
        exitStatus = DDFSSHCmdOutput.ERROR_TIMEOUT;
      } else {
        exitStatus = channel.getExitStatus();
      }

      return new DDFSSHCmdOutput(stdout.toString(), stderr.toString(), exitStatus);

    } catch (JSchException e) {
      // Uses the wrapped cause's message when there is one. stdout is null, so getStdouts of the
      // result is an empty array.
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      return new DDFSSHCmdOutput(null, cause.getMessage(), DDFSSHCmdOutput.ERROR);
    } finally {
      // Also runs after a timeout, where the loop has already disconnected the channel.
      if (channel != null) {
        channel.disconnect();
      }
    }
  }

  @Deprecated
  public void putFile(InputStream is, String targetPath) throws InvokerException {
    Session session = getConnectedSession();
    ChannelSftp channel = null;
    try {
      if (session == null) {
        throw new JSchException("Could not connect SSH session.");
      }
      channel = (ChannelSftp) session.openChannel("sftp");
      channel.connect();
      channel.put(is, targetPath);

    } catch (JSchException e) {
      throw new InvokerException("Failed to creat sFTP connection", e);
    } catch (SftpException e) {
      throw new InvokerException("Failed to transfer inputstream to" + targetPath, e);
    } finally {
      if (channel != null) {
        channel.disconnect();
      }
    }
  }

  public void putFile(String fileName, String sourceDir, String targetDir)
      throws InvokerException {
    Session session = getConnectedSession();
    ChannelSftp channel = null;
    try {
      if (session == null) {
        throw new JSchException("Could not connect SSH session.");
      }
      channel = (ChannelSftp) session.openChannel("sftp");
      channel.connect();
      channel.put(sourceDir + fileName, targetDir + fileName);

    } catch (JSchException e) {
      throw new InvokerException("Failed to creat sFTP connection", e);
    } catch (SftpException e) {
      throw new InvokerException("Failed to transfer file " + sourceDir + fileName
          + " to " + targetDir + fileName, e);
    } finally {
      if (channel != null) {
        channel.disconnect();
      }
    }
  }

  public void getFile(String fileName, String sourceDir, String targetDir)
      throws InvokerException {
    Session session = getConnectedSession();
    ChannelSftp channel = null;
    try {
      if (session == null) {
        throw new JSchException("Could not connect SSH session.");
      }
      channel = (ChannelSftp) session.openChannel("sftp");
      channel.connect();
      File directory = new File(targetDir);
      directory.mkdirs();
      channel.get(sourceDir + fileName, targetDir + fileName);

    } catch (JSchException e) {
      throw new InvokerException("Failed to creat sFTP connection", e);
    } catch (SftpException e) {
      throw new InvokerException("Failed to transfer file " + sourceDir + " to "
          + targetDir, e);
    } finally {
      if (channel != null) {
        channel.disconnect();
      }
    }
  }

  public void getDirectory(String sourceDir, String targetDir) throws InvokerException {
    Session session = getConnectedSession();
    ChannelSftp channel = null;
    try {
      if (session == null) {
        throw new JSchException("Could not connect SSH session.");
      }
      channel = (ChannelSftp) session.openChannel("sftp");
      channel.connect();
      getDir(channel, sourceDir, sourceDir, targetDir);
    } catch (JSchException e) {
      throw new InvokerException("Failed to creat sFTP connection", e);
    } catch (SftpException e) {
      throw new InvokerException("Failed to transfer directory " + sourceDir + " to "
          + targetDir, e);
    } catch (Exception e) {
      // Any other exception, including runtime ones from the recursive walk, is wrapped so callers
      // only see InvokerException.
      throw new InvokerException("Unknown error" + targetDir, e);
    } finally {
      if (channel != null) {
        channel.disconnect();
      }
    }
  }

  // Local function to get a directory called by getDirectory
  private void getDir(ChannelSftp channel, String remoteDir, String remoteBaseDir,
      String localBaseDir) throws SftpException, Exception {
    // Maps a remote directory to its local twin by removing the base prefix. With base "/data/"
    // and remoteDir "/data/logs/a/", the suffix is "logs/a/" and the local directory is
    // localBaseDir + "logs/a/", so localBaseDir must end with a separator.
    String relativeSuffix = remoteDir.substring(remoteBaseDir.trim().length()).trim();
    String currentLocalDir = localBaseDir + relativeSuffix;
    File localDirectory = new File(currentLocalDir);
    localDirectory.mkdirs();

    Vector<ChannelSftp.LsEntry> list = channel.ls(remoteDir);
    // A null or empty listing ends this level after the local directory has already been created.
    if (list == null || list.isEmpty()) {
      return;
    }
    Iterator<ChannelSftp.LsEntry> itr = list.iterator();
    ChannelSftp.LsEntry entry = null;
    while (itr.hasNext()) {
      entry = itr.next();
      if (entry.getAttrs().isDir()) { // if we have a directory
        // The listing includes "." and "..", which are directories; recursing into them would
        // revisit the same or parent directory without end.
        if (".".equals(entry.getFilename().trim())) {
          continue;
        }
        if ("..".equals(entry.getFilename().trim())) {
          continue;
        }
        // The trailing "/" lets names appended inside the recursive call form valid remote paths.
        getDir(channel, remoteDir + entry.getFilename() + "/", remoteBaseDir,
            localBaseDir);
      } else if (entry.getAttrs().isLink()) {
        // symbolic links are skipped
      } else { // if we have a file
        channel.get(remoteDir + entry.getFilename(), currentLocalDir + entry.getFilename());
      }
    }
  }

  /**
   * Holds the connection settings for one host; the constants are the property keys that the
   * Properties constructor reads.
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

    public SSHAccessDefs(String pRemoteHostname, String pUserName, String pPassword,
        int pRemotePort) {
      mRemoteHostname = pRemoteHostname.trim();
      mRemotePort = pRemotePort;
      mUserName = pUserName;
      mPassword = pPassword;
    }

    public String getPassword() {
      return mPassword;
    }

    public SSHAccessDefs(Properties pConnectionProperties) {
      // A missing host_name or remote_port makes trim throw NullPointerException, and a
      // non-numeric port throws NumberFormatException. User and password are stored untrimmed and
      // may be null.
      mRemoteHostname = pConnectionProperties.getProperty(SSHAccessDefs.HOSTNAME).trim();
      mRemotePort =
          Integer.parseInt(pConnectionProperties.getProperty(REMOTE_PORT).trim());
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
      // Masks the password: user "ops" on port 22 of host "h" prints "ssh  -lops -p22(****)  h".
      sb.append("ssh ").append(" -l").append(getUserName()).append(" -p")
          .append(getRemotePort()).append('(').append("****").append(')')
          .append("  ").append(getRemoteHostname());
      return sb.toString();
    }
  }

  public SSHAccessDefs getAccessDefs() {
    return mAccessDefs;
  }
}
