package com.ibm.ddf.invokers.offline;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.localexec.LocalConfigurationRetrieve;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of IDSConfigurationRetrieve for offline resource (i.e., local file system used by ISD installation).
 */
@Copyright(/* __NON_NLS_START__ */value = "\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n" /* __NON_NLS_END__ */)
public class OfflineConfigurationRetrieve implements IDSConfigurationRetrieve {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    /**
     * Every dircli call below goes through this client, so the returned output depends on which
     * client was passed in.
     */
    final private ICommandClient mClient;

    /**
     * Creates a new offline invoker that utilizes files from the log collector for feeding results of commands.
     */
    public OfflineConfigurationRetrieve(ICommandClient client) {
        mClient = client;
    }

    /**Empty implementation; used only to maintain compliance with IDSConfigurationRetrieve interface.*/
    @Override
    public boolean validateBasePath(String bsPath) throws InvokerException {
        // Always accepts the path without checking it.
        return true;
    }

    /**
     * Returns Systems Director version used in this installation, by reading from server/version.srv file found
     * in provided log collector path.
     *
     * @return ISD version
     */
    @Override
    public String getSystemsDirectorVersion() throws InvokerException {
        String path = DDFCache.getLogCollectorPath();
        // Resolves to <logcollector path>/server/version.srv using the platform separator.
        String versionFile =
                path + File.separatorChar + "server" + File.separatorChar + "version.srv";
        MYLOGGER.log(Level.FINEST, "Locating ISD version from logcollector file: " + versionFile + " ...");
        try {
            String version = LocalConfigurationRetrieve.getSystemsDirectorVersion(new File(versionFile));
            if (version == null || version.isEmpty()) {
                throw new InvokerException(
                        "*** Null / empty ISD version from logcollector file: " + versionFile + " ***",
                        new DDFResult(28));
            }
            MYLOGGER.log(Level.FINEST, "Detected ISD version: " + version);
            return version;
        } catch (InvokerException e) {
            // Any InvokerException, including the one from the null or empty check above, is
            // rethrown with this message and result code 28.
            throw new InvokerException(
                    "*** Failed to retrieve ISD version from logcollector file: " + versionFile + " ***",
                    new DDFResult(28));
        }
    }

    /**
     * Returns the DDF plug-in version used in this installation, by reading from logcollector files.
     * @return SMDF version
     */
    @Override
    public String getDDFPluginVersion() {
        // This value is returned unchanged when any step fails, so callers get "0.0" rather than
        // an exception.
        String ddfVersion = "0.0";
        // get DDF Version using dircli (ddf_lsver)
        try {
            String dircli = DDFUtilities.getDirCliLocation();
            String[] creds = DDFUtilities.getDirCliCredentials();
            // The command needs exactly four credential tokens, spliced in order right after the
            // dircli path.
            if (creds.length != 4) {
                throw new InvokerException("*** Unable to determine dircli credentials ***");
            }
            if (dircli == null) {
                throw new InvokerException("*** Unable to determine dircli location ***");
            }

            // When mClient is a DDFOfflineScanCLient, only the dircli path and the ddf_lsver token
            // choose the file. The credentials and timeout do not affect that lookup.
            DDFResult result = mClient.invokeCommand(
                    new String[]{dircli, creds[0], creds[1], creds[2], creds[3], "ddf_lsver"},
                    DDFCache.getShortTimeout());
            // Stdout is returned as is. From the offline client it ends with the line separator
            // appended to each line.
            ddfVersion = result.getStdout();
        } catch (InvokerException e) {
            MYLOGGER.log(Level.SEVERE,
                    "*** Error occurred when loading SMDF plug-in version from logcollector files ***");
        }

        return ddfVersion;
    }

    /**Empty implementation; used only to maintain compliance with IDSConfigurationRetrieve interface.*/
    @Override
    public String getSystemsDirectorIPAddress() throws InvokerException {
        // Always returns an empty string.
        return "";
    }

    /**
     * Determines whether this Systems Director instance is in multi-node domain, by looking for the "confighms -s" output provided by the client.
     *
     * @return <b>true</b> if Systems Director instance is multi-node, <b>false</b> otherwise.
     */
    @Override
    public boolean isDSGlobal() throws InvokerException {

        String dircli = DDFUtilities.getDirCliLocation();
        String[] creds = DDFUtilities.getDirCliCredentials();
        if (creds.length != 4) {
            throw new InvokerException("*** Unable to determine dircli credentials ***");
        }
        if (dircli == null) {
            throw new InvokerException("*** Unable to determine dircli location ***");
        }

        // Unlike getDDFPluginVersion, failures here propagate to the caller. For the offline
        // client, "confighms" alone selects the key, whatever follows it.
        DDFResult result = mClient.invokeCommand(
                new String[]{dircli, creds[0], creds[1], creds[2], creds[3], "confighms", "-s"},
                DDFCache.getShortTimeout());
        return DDFUtilities.parseHMSResult(result.getStdout());
    }

    /**Empty implementation; used only to maintain compliance with IDSConfigurationRetrieve interface.*/
    @Override
    public boolean validateBasePath(String bsFilePath, String part) throws InvokerException {
        return true;
    }
}
