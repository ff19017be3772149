/*
 * Answers configuration questions about a remote installation through a DDFSSHCLient. The IP
 * address comes straight from the stored SSH properties. The version comes from downloading
 * version.srv into the local logs folder, parsing it with LocalConfigurationRetrieve and deleting
 * the copy. Path checks run /bin/ls remotely and treat any InvokerException as an invalid path.
 * The plug-in version and the global check run the dircli tool with four credential arguments.
 */
package com.ibm.ddf.invokers.sshexec;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.localexec.LocalConfigurationRetrieve;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * A class which permits retrieval of configuration
 * information from the underlying System Director installation
 * 
 */
public class SSHConfigurationRetrieve implements IDSConfigurationRetrieve {

  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
  /**
   * Ends with the separator so a file name can be appended directly, as the version download does.
   */
  private final String TEMP_FOLDER_TO_PUT_FILE = DDFConstants.DDF_LOGS_FOLDER
      + File.separatorChar;
  private static final String LS_COMMAND = "/bin/ls";

  private final DDFSSHCLient mClient;

  public SSHConfigurationRetrieve(DDFSSHCLient client) {
    mClient = client;
  }

  /**
   * Retrieve System Director's IP address
   * 
   * @see com.ibm.ddf.invokers.IDSConfigurationRetrieve#getSystemsDirectorIPAddress()
   */
  @Override
  public String getSystemsDirectorIPAddress() throws InvokerException {
    Properties sshProperties = mClient.getSSHProperties();
    String ip = sshProperties.getProperty(DDFSSHSession.SSHAccessDefs.HOSTNAME);
    // Returns the host_name value as configured, which may be a host name rather than an address;
    // "Unknown" is returned only when it is missing or empty.
    return (null != ip && !ip.isEmpty()) ? ip : "Unknown";
  }

  /**
   * Does the work to retrieve System Director's version from the remote host.
   * This is
   * done with the simple process of retrieving the system's version file
   * 
   * @throws InvokerException
   * @see com.ibm.ddf.invokers.IDSConfigurationRetrieve#getSystemsDirectorVersion()
   */
  @Override
  public String getSystemsDirectorVersion() throws InvokerException {
    File retrivedVersionFile = null;
    try {
      // ds.path comes from user preferences and gets a trailing "/" so "version.srv" can be
      // appended to it for the SFTP download.
      String verDir = (String) DDFCache.getUserPrefsProps().get("ds.path") + "/";
      mClient.getFile("version.srv", verDir, TEMP_FOLDER_TO_PUT_FILE);

      retrivedVersionFile = new File(TEMP_FOLDER_TO_PUT_FILE + "version.srv");
      return LocalConfigurationRetrieve.getSystemsDirectorVersion(retrivedVersionFile);
    } catch (Exception e) {
      throw new InvokerException("Could not retrive Director's version " + e.getMessage(),
          e);
    } finally {
      // If getFile threw, retrivedVersionFile is still null and no delete is attempted; a failed
      // delete is only logged.
      if (null != retrivedVersionFile && !retrivedVersionFile.delete()) {
        MYLOGGER.log(Level.WARNING,
            "Cound not remove Version file " + retrivedVersionFile.getAbsolutePath());
      }
    }

  }

  /**
   * Retrieves the DDF plug-in version
   */
  @Override
  public String getDDFPluginVersion() {
    String ddfVersion = "0.0";

    try {
      String dircli = DDFUtilities.getDirCliLocation();
      String[] creds = DDFUtilities.getDirCliCredentials();

      // These checks throw InvokerException, which the catch below absorbs, so a missing
      // credential or dircli location yields "0.0" just like a failed command.
      if (creds.length != 4) {
        throw new InvokerException("*** Unable to determine dircli credentials ***");
      }

      if (dircli == null) {
        throw new InvokerException("*** Unable to determine dircli location ***");
      }

      DDFResult result =
          mClient.invokeCommand(new String[] {dircli, creds[0], creds[1], creds[2],
              creds[3], "ddf_lsver"}, DDFCache.getShortTimeout());
      // The command's stdout is returned untrimmed.
      ddfVersion = result.getStdout();

    } catch (InvokerException e) {
      MYLOGGER.log(Level.WARNING, "*** Unable to retrieve DDF plug-in version ***");
    }
    return ddfVersion;
  }

  /**
   * Determine if the installation path found for System Director is valid by
   * listing it on the remote host.
   * 
   * @see com.ibm.ddf.invokers.IDSConfigurationRetrieve#validateSystemsDirectorBasePath()
   */
  @Override
  public boolean validateSystemsDirectorBasePath() throws InvokerException {
    return validateBasePath(DDFCache.getUserPrefsProps().getProperty("ds.path"));
  }

  @Override
  public boolean validateBasePath(String dirPath) throws InvokerException {
    boolean isValid = true;
    try {
      // Only the exit status matters and the listing is discarded. A nonzero ls exit for a missing
      // path, a timeout or a failed connection all give false.
      mClient.invokeCommand(new String[] {LS_COMMAND, dirPath},
          DDFCache.getShortTimeout());
    } catch (InvokerException e) {
      isValid = false;
    }
    return isValid;
  }

  @Override
  public boolean isDSGlobal() throws InvokerException {
    String dircli = DDFUtilities.getDirCliLocation();
    String[] creds = DDFUtilities.getDirCliCredentials();

    // Unlike in getDDFPluginVersion, the same checks here propagate InvokerException to the
    // caller.
    if (creds.length != 4) {
      throw new InvokerException("*** Unable to determine dircli credentials ***");
    }

    if (dircli == null) {
      throw new InvokerException("*** Unable to determine dircli location ***");
    }

    DDFResult result =
        mClient.invokeCommand(new String[] {dircli, creds[0], creds[1], creds[2],
            creds[3], "confighms", "-s"}, DDFCache.getShortTimeout());

    return DDFUtilities.parseHMSResult(result.getStdout());
  }

}
