/*
 * Static steps for setting up access to the Systems Director server, each storing its result in
 * DDFCache. They register the configuration file paths and load the property files, then choose a
 * command client and configuration retriever from the "communication" preference and test the
 * credentials with lsver. Next they read the plug-in version, global flag, IP address and server
 * version, and finally build the CLI, REST and OS-specific invokers. Each step returns 0 on
 * success or a numeric code, and the methods taking a retriever return 5 when it is null.
 * setUpCLIAndRESTInvokers picks its CLI invoker from the plug-in version cached by
 * loadDDFPluginVersion.
 */
package com.ibm.ddf;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.MERetreive;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.invokers.cli.DSDDFCLIInvoker;
import com.ibm.ddf.invokers.cli.DSOriginCLIInvoker;
import com.ibm.ddf.invokers.dcomexec.DCOMConfigurationRetrieve;
import com.ibm.ddf.invokers.dcomexec.DDFWindowsClient;
import com.ibm.ddf.invokers.external.LinuxExternalInvoker;
import com.ibm.ddf.invokers.external.OsTypeResolver;
import com.ibm.ddf.invokers.external.WinExternalInvoker;
import com.ibm.ddf.invokers.localexec.DDFLocalClient;
import com.ibm.ddf.invokers.localexec.LocalConfigurationRetrieve;
import com.ibm.ddf.invokers.rest.DSRESTInvoker;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.invokers.sshexec.DDFSSHCLient;
import com.ibm.ddf.invokers.sshexec.SSHConfigurationRetrieve;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DDFService {
    private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Return codes of the lsver test that setupCmdClient translates: 125 becomes 17 and 3 becomes
     * 15.
     */
    private static final int LSVER_DS_DOWN = 125;
    private static final int LSVER_WRONG_CREDENTIALS = 3;
    public static final String ddfConfigFilepath = DDFConstants.DDF_CONF_FOLDER + File.separator + "ddfConfiguration.properties";
    public static final String confPropertyTypesFilepath = DDFConstants.DDF_RESOURCES_FOLDER + File.separator + "property_types.properties";
    public static final String dbSchemaFilepath = DDFConstants.DDF_CONF_FOLDER + File.separator + "dbSchema.properties";

    /**
     * Records the configuration, property-type, version and database-schema file paths in
     * DDFCache, where the loading code reads them.
     */
    public static void setConstantsToCache() {
        DDFCache.setDdfConfigFilePath(ddfConfigFilepath);
        DDFCache.setPropertyTypesFilePath(confPropertyTypesFilepath);
        DDFCache.setDDFVersionFilePath(DDFConstants.DDF_RESOURCES_FOLDER + File.separator + "version.properties");
        DDFCache.setDBSchemaFilePath(dbSchemaFilepath);
    }

    public static int loadProperties() {
        int result = ConfigurationService.loadDDFConfigProperties();

        // Log settings are refreshed right after the configuration load and before its result is
        // checked, so they update even when that load reports an error.
        DDFLogUtils.updateLogSettings();

        // Stops at the first nonzero code from the three loads and returns it unchanged.
        if (result != 0) {
            return result;
        }

        result = ConfigurationService.loadPropertyTypesProperties();

        if (result != 0) {
            return result;
        }

        result = ConfigurationService.loadDDFVersionProperties();

        if (result != 0) {
            return result;
        }

        return 0;
    }

    public static int setupCmdClient() {
        final String commProp = DDFCache.getUserPrefsProps().getProperty("communication");
        // The value must be exactly "local", "ssh" or "dcom" (case-sensitive). A missing value is
        // reported as "NULL", and any invalid value gives 2.
        if (null == commProp || (!commProp.equals("local") && !commProp.equals("ssh") && !commProp.equals("dcom"))) {

            final String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1010_INVALID_PROP"),
                    commProp == null ? "NULL" : commProp,
                    "communication",
                    "CLI_userPrefs.properties");

            MYLOGGER.log(Level.WARNING, msg);

            return 2;
        }

        ICommandClient client = null;
        IDSConfigurationRetrieve confRetrieve = null;

        // ssh and dcom build a remote client, and a constructor failure there gives 4; the local
        // branch cannot fail at this point.
        if (DDFCache.getUserPrefsProps().getProperty("communication").equals("ssh")) {
            try {
                client = new DDFSSHCLient(DDFCache.getUserPrefsProps());
                confRetrieve = new SSHConfigurationRetrieve((DDFSSHCLient) client);
            } catch (Exception e) {
                MYLOGGER.log(Level.WARNING, "*** Failed to initialize SSH client to Systems Director server ***");
                return 4;
            }
        } else if (DDFCache.getUserPrefsProps().getProperty("communication").equals("dcom")) {
            try {
                client = new DDFWindowsClient(DDFCache.getUserPrefsProps());
                confRetrieve = new DCOMConfigurationRetrieve((DDFWindowsClient)client);
            } catch (Exception e) {
                MYLOGGER.log(Level.WARNING, "*** Failed to initialize DCOM client to Systems Director server ***");
                return 4;
            }
        } else {
            confRetrieve = new LocalConfigurationRetrieve();
            client = new DDFLocalClient();
        }

        // The client and retriever are cached before the credential test, so they stay set even
        // when the test below fails.
        DDFCache.setCommandClient(client);
        DDFCache.setConfigurationRetrieve(confRetrieve);

        // Testing if DS credentials are correct
        String[] creds = DDFUtilities.getDirCliCredentials();

        // Exactly four credential parts are required; they go between the CLI location and the
        // command, e.g. {location, c0, c1, c2, c3, "lsver"}.
        if (creds.length == 4) {
            // Testing connection with DS using CLI
            String[] testCmd = {DDFUtilities.getDirCliLocation(), creds[0], creds[1], creds[2], creds[3], "lsver"};

            try {
                // Only an InvokerException counts as failure; the return code read here is
                // discarded.
                client.invokeCommand(testCmd, DDFCache.getShortTimeout()).getReturnCode();
            } catch (InvokerException e) {
                MYLOGGER.log(Level.WARNING, "Failed creating CLI invoker", e);

                // Checking if the creds is the issue when failing to run CLI
                if (!DDFCache.isOfflineDBMode()) {
                    // In offline DB mode the failure is only logged and setup returns 0. Otherwise
                    // lsver's code 3 gives 15, 125 gives 17, and anything else gives 1.
                    final int rc = e.getFailedFRestult().getReturnCode();
                    switch (rc) {
                        case LSVER_WRONG_CREDENTIALS:
                            return 15;
                        case LSVER_DS_DOWN:
                            return 17;
                        default:
                            return 1;
                    }
                }
            }
        } else {
            // Credentials are incomplete
            DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_FAILED_DS_CREDS"));
            // Incomplete credentials give 15 only outside offline DB mode; in offline mode setup
            // goes on and returns 0.
            if (!DDFCache.isOfflineDBMode()) {
                return 15;
            }
        }

        return 0;
    }

    public static int loadDDFPluginVersion(IDSConfigurationRetrieve confRetrieve) {
        String version = null;

        if (confRetrieve == null) {
            return 5;
        }

        // When replaying saved simulator data, the version comes from the invokers cache under
        // "DDFPluginVersion"; a missing entry is only logged and leaves the version null.
        if (DDFInvokersCache.isUsingSavedData()) {
            version = (String) DDFInvokersCache.getInstance().get("DDFPluginVersion");
            if (null == version) {
                MYLOGGER.log(Level.WARNING, "*** Unable to retrieve DDF plug-in version ***\n" +
                        "In simulator mode, and data is not in cache");
            }
        } else {
            version = confRetrieve.getDDFPluginVersion();
            // When recording is enabled, the live value is stored under the same key so a later
            // replay run can find it.
            if (DDFInvokersCache.isSaveCache()) {
                DDFInvokersCache.getInstance().put("DDFPluginVersion", version);
            }
        }

        // A null or "0.0" version is cached as is and means the plug-in was not reached; the
        // method returns 0 either way.
        DDFCache.setDDFPluginVersion(version);
        if (null != version && !version.equals("0.0")) {
            MYLOGGER.info("Successfully interacted with DDF plugin on the Director server.");
        } else {
            MYLOGGER.info("Unable interact with DDF plugin on the Director server.");
        }

        return 0;
    }

    public static int isDSGlobal(IDSConfigurationRetrieve confRetrieve) {
        boolean isGlobal;

        if (confRetrieve == null) {
            return 5;
        }

        try {
            isGlobal = confRetrieve.isDSGlobal();
        } catch (InvokerException e) {
            // A failed query counts as not global, so only a confirmed global server gives 18.
            isGlobal = false;
        }

        if (isGlobal) {
            return 18;
        }

        return 0;
    }

    public static int loadDirectorIPAddress(IDSConfigurationRetrieve confRetrieve) {
        String ipAddress;

        if (confRetrieve == null) {
            return 5;
        }

        try {
            ipAddress = confRetrieve.getSystemsDirectorIPAddress();
            DDFCache.setDirectorIPAddress(ipAddress);
        } catch (InvokerException e) {
            MYLOGGER.log(Level.WARNING, DDFCache.getMri().getString("DDF1007") + " " + DDFCache.getMri().getString("DDF514"));
            // On failure the cached address is left unchanged and 10 is returned.
            return 10;
        }

        return 0;
    }

    public static int loadDirectorServerVersion(IDSConfigurationRetrieve confRetrieve) {
        String version = null;

        if (confRetrieve == null) {
            return 5;
        }

        try {
            String directorVersionKey = "DirectorVersion";
            if (DDFInvokersCache.isUsingSavedData()) {
                version = (String) DDFInvokersCache.getInstance().get(directorVersionKey);
                // A missing cached entry is raised as an InvokerException, so it takes the same
                // path to 7 as a failed live query.
                if (null == version) {
                    throw new InvokerException("In simulator mode, and data is not in cache");
                }
            } else {
                version = confRetrieve.getSystemsDirectorVersion();
                if (DDFInvokersCache.isSaveCache()) {
                    DDFInvokersCache.getInstance().put(directorVersionKey, version);
                }
            }
        } catch (InvokerException e) {
            MYLOGGER.log(Level.SEVERE, "*** Unable to retrieve Systems Director version ***", e);
            return 7;
        }

        // The version text is trimmed before being wrapped in a VRMF, so surrounding whitespace or
        // a trailing newline from the query is dropped.
        DDFCache.setDirectorVersion(new VRMF(version.trim()));

        return 0;
    }

    public static int setUpCLIAndRESTInvokers(ICommandClient client) {
        int returnCode = 0;

        // Setting Systems Director CLI invoker into cache
        DSCLIInvoker dsCLIInvoker;
        // A null or "0.0" plug-in version selects DSOriginCLIInvoker. Any other version selects
        // DSDDFCLIInvoker.
        if (null == DDFCache.getDDFPluginVersion() || DDFCache.getDDFPluginVersion().equals("0.0")) {
            dsCLIInvoker = new DSOriginCLIInvoker(client);
        } else {
            dsCLIInvoker = new DSDDFCLIInvoker(client);
        }
        DDFCache.setDSCLIInvoker(dsCLIInvoker);
        // DCMRetreive is built from the invoker just cached, so it uses whichever CLI invoker was
        // chosen above.
        DDFCache.setDCMRetreive(new DCMRetreive(DDFCache.getDSCLIInvoker()));

        // Setting Systems Director REST invoker into cache
        try {
            // A REST setup failure returns 5 before the OS type is resolved, except in offline DB
            // mode, where setup continues without a REST invoker.
            DSRESTInvoker restInvoker = new DSRESTInvoker(DDFCache.getUserPrefsProps());
            DDFCache.setRESTInvoker(restInvoker);
            DDFCache.setMERetreive(new MERetreive(restInvoker));
        } catch (Exception e) {
            if (!DDFCache.isOfflineDBMode()) {
                MYLOGGER.log(Level.WARNING, "Failed to initialize REST client to Systems Director server. Exiting...", e);
                return 5;
            } else {
                MYLOGGER.log(Level.WARNING, "Failed to initialize REST client to Systems Director server. Continuing...", e);
            }
        }

        // Setting DS OS type into cache
        DDFConstants.OS_TYPES osType = OsTypeResolver.getOS(client);
        // The OS type is cached even when null, and a null type then gives 1 with no external
        // invoker set.
        DDFCache.setSystemDirectorOsType(osType);
        if (null == osType) {
            return 1;
        }
        switch (osType) {
            case WINDOWS:
                DDFCache.setExternalInvoker(new WinExternalInvoker(client));
                break;
            case LINUX:
                DDFCache.setExternalInvoker(new LinuxExternalInvoker(client));
                break;
            // AIX reuses the LinuxExternalInvoker that Linux uses.
            case AIX:
                DDFCache.setExternalInvoker(new LinuxExternalInvoker(client));
                break;
            // An unrecognised type is only logged: no external invoker is set and 0 is still
            // returned.
            default:
                MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + osType);
        }

        return returnCode;
    }
}
