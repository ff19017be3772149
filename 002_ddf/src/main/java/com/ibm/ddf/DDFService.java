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
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the external interface to all SMDF actions.
 * 
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class DDFService {
	public static final String ddfConfigFilepath = DDFConstants.DDF_CONF_FOLDER
			+ File.separator + "smdfConfiguration.properties";

	public static final String confPropertyTypesFilepath = DDFConstants.DDF_RESOURCES_FOLDER
			+ File.separator + "property_types.properties";

	public static final String dbSchemaFilepath = DDFConstants.DDF_CONF_FOLDER
			+ File.separator + "dbSchema.properties";

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Return code of the "lsver" test command that setupCmdClient maps to its own code 17.
	 */
	private static final int LSVER_DS_DOWN = 125;
	  
	/**
	 * Return code of the "lsver" test command that setupCmdClient maps to its own code 15.
	 */
	private static final int LSVER_WRONG_CREDENTIALS = 3;

	/**
	 * Stores the configuration, property-type, version and DB schema file paths in DDFCache so
	 * later code reads them from there. The version file path is built here only and has no public
	 * constant.
	 */
	public static void setConstantsToCache() {
		DDFCache.setDdfConfigFilePath(ddfConfigFilepath);
		DDFCache.setPropertyTypesFilePath(confPropertyTypesFilepath);
		DDFCache.setDDFVersionFilePath(DDFConstants.DDF_RESOURCES_FOLDER
				+ File.separator + "version.properties");
		DDFCache.setDBSchemaFilePath(dbSchemaFilepath);
	}

	/**
	 * Initialize the command client used to perform commands on the
	 * Systems Director server.
	 * 
	 * <p>There are two types of clients for the CLI interface:<ul>
	 * <li>remote - either using DCOM or using SSH
	 * <li>local - if the client is on the same machine as the Systems Director server
	 * </ul> 
	 * 
	 * @return 0 - command client initialized successfully<br>
	 *        1 - the test CLI command failed<br>
	 *        2 - invalid communication property type specified<br>
	 *        4 - Unable to initiate a connection to Systems Director (via SSH)<br>
	 *        6 - failed validating Systems Director required path<br>
	 *        15 - wrong or missing Systems Director credentials<br>
	 *        17 - DS is down<br>
	 *        19 - Unable to initiate a connection to Systems Director (via DCOM)<br>
	 */
	public static int setupCmdClient() {
		String commProp = DDFCache.getUserPrefsProps().getProperty(
				"communication");
		// This null and value check is what lets the branches below call equals on a second read
		// of the same property without a null check.
		if ((commProp == null)
				|| (!commProp.equals("local") && !commProp.equals("ssh") && !commProp
						.equals("dcom"))) {
			String msg = MessageFormat.format(DDFCache.getMri().getString(
					"DDF1010_INVALID_PROP"), commProp == null ? "NULL"
					: commProp, "communication",
					"CLI_userPrefs.properties");
			MYLOGGER.log(Level.WARNING, msg);
			return DDFConstants.ERROR_INV_USER_PREFS;
		}
		ICommandClient client;
		IDSConfigurationRetrieve confRetrieve;
		//whether the CLI client should be remote or local
		if (DDFCache.getUserPrefsProps().getProperty("communication")
				.equals("ssh")) {
			try {
				client = new DDFSSHCLient(DDFCache.getUserPrefsProps());
				confRetrieve = new SSHConfigurationRetrieve(
						(DDFSSHCLient) client);
			} catch (Exception e) {
				MYLOGGER.log(Level.WARNING,
						"*** Failed to initialize SSH client "
								+ "to Systems Director server ***");
				return DDFConstants.ERROR_INV_SSH_PREFS;
			}
		} else if (DDFCache.getUserPrefsProps().getProperty("communication")
				.equals("dcom")) {
			try {
				client = new DDFWindowsClient(DDFCache.getUserPrefsProps());
				confRetrieve = new DCOMConfigurationRetrieve(
						(DDFWindowsClient) client);
			} catch (Exception e) {
				MYLOGGER.log(Level.WARNING,
						"*** Failed to initialize DCOM client "
								+ "to Systems Director server ***");
				return 19;
			}
		} else {
			confRetrieve = new LocalConfigurationRetrieve();
			client = new DDFLocalClient();
		}
		// The client and retriever are cached before the checks below, so they stay set even when
		// this method then returns 6, 15, 17 or 1.
		DDFCache.setCommandClient(client);
		DDFCache.setConfigurationRetrieve(confRetrieve);
		String[] creds = DDFUtilities.getDirCliCredentials();
		//testing whether we connected to the CLI client successfully
		if(creds.length == 4){
			String[] testCmd = {DDFUtilities.getDirCliLocation(), creds[0],
					creds[1], creds[2], creds[3], "lsver"};
			
			// The base path is checked before the test command runs. On failure the CLI invoker is
			// disabled and no command is sent.
			int result = ConfigurationService.validateDirectorBasePath(DDFCache.getConfigurationRetrieve());
			if (result != 0) {
				DSCLIInvoker.setDisabled(true);
				MYLOGGER.log(Level.WARNING,
						"failed validating Director Server home directory");
				return DDFConstants.ERROR_INV_SD_PATH;
			} else { // Director Server home directory validated.
				try {
					// The return code is discarded, so only an InvokerException counts as a failed
					// test.
					client.invokeCommand(testCmd, DDFCache.getShortTimeout()).getReturnCode();
				} catch (InvokerException e) {
					MYLOGGER.log(Level.WARNING, "Failed creating CLI invoker",
							e);
					// In offline DB mode a failed test is only logged and the method still returns
					// 0. The same holds for missing credentials below.
					if (!DDFCache.isOfflineDBMode()) {
						// A timed-out command carries no result: it counts as a failed test.
						int rc = e.getFailedFRestult() == null ? 1 : e.getFailedFRestult().getReturnCode();
						switch (rc) {
						case LSVER_WRONG_CREDENTIALS:
							return DDFConstants.ERROR_INV_SD_CREDS;
						case LSVER_DS_DOWN:
							return DDFConstants.ERROR_DS_DOWN;
						default:
							return 1;
						}
					}
				}
			}
		} else {
			DDFLogUtils.printAndLog(Level.SEVERE,
					DDFCache.getMri().getString("DDF1036_FAILED_DS_CREDS"));
			if (!DDFCache.isOfflineDBMode()) {
				return DDFConstants.ERROR_INV_SD_CREDS;
			}
		}
		return 0;
	}


	/**
	 * Load the DDF plug-in version from the Systems Director server.
	 * 
	 * @param confRetrieve The retrieve configuration object to check using.
	 * @return Return code:<ul>
	 * <li>0 - success
	 * <li>5 - could not find the configuration retriever supplied
	 * </ul> 
	 * 
	 * @see DDFService#isDSGlobal(IDSConfigurationRetrieve)
	 */
	public static int loadDDFPluginVersion(IDSConfigurationRetrieve confRetrieve) {
		String key = "DDFPluginVersion";
		String version = null;
		if (confRetrieve == null) return 5;
		// In replay mode the version comes only from saved data. A missing entry is logged, not
		// returned as an error, and the version stays null.
		if (DDFInvokersCache.isUsingSavedData()) {
			MYLOGGER.log(Level.FINEST, "Getting data from cache for key="
					+ key);
			version = (String) DDFInvokersCache.getInstance().get(key);
			if (null == version) {
				MYLOGGER.log(Level.WARNING, "*** Unable to retrieve DDF plug-in version ***"
						+ "\nIn simulator mode, and data is not in cache");
			}
		} else {
			version = confRetrieve.getDDFPluginVersion();
			// In save mode the live value is recorded under the same key so a later replay run can
			// return it.
			if (DDFInvokersCache.isSaveCache()) {
				MYLOGGER.log(Level.FINEST, "Putting data in cache for key="
						+ key);
				DDFInvokersCache.getInstance().put(key, version);
			}
		}
		// A null version is cached too. Once a retriever is given, this method returns 0 whatever
		// the outcome.
		DDFCache.setDDFPluginVersion(version);
		if (null == version || version.equals("0.0")){
			MYLOGGER.info("Unable interact with DDF plugin on the Director server.");
		}
		else
		{
			MYLOGGER.info("Successfully interacted with DDF plugin on the Director server.");
		}
		return 0; // Success.
	}

	/**
	 * Check whether the Systems Director server is a global or a local environment.
	 * 
	 * @param confRetrieve The retrieve configuration object to check using.
	 * @return Return code:<ul>
	 * <li>0 - local environment
	 * <li>5 - could not find the configuration retriever supplied
	 * <li>18 - global environment
	 * </ul>
	 * 
	 * @see DDFService#loadDDFPluginVersion(IDSConfigurationRetrieve)
	 */
	public static int isDSGlobal(IDSConfigurationRetrieve confRetrieve) {
		if (confRetrieve == null) return 5;
		boolean isGlobal;
		// A failed query is treated as a local environment, so it yields 0 rather than an error.
		try {
			isGlobal = confRetrieve.isDSGlobal();
		} catch (InvokerException e) {
			isGlobal = false;
		}
		if (isGlobal) {
			return DDFConstants.ERROR_DS_GLOBAL;
		}
		return 0;
	}

	/**
	 * Load from the Systems Director server its IP address. 
	 * 
	 * @param confRetrieve The retrieve configuration object to check using.
	 * @return Return code:<ul>
	 * <li>0 - success
	 * <li>5 - could not find the configuration retriever supplied
	 * <li>10 - could not retrieve a valid Systems Director IP address.
	 * </ul>
	 *
	 *@see DDFService#loadDirectorServerVersion(IDSConfigurationRetrieve) 
	 */
	public static int loadDirectorIPAddress(IDSConfigurationRetrieve confRetrieve) {
		if (confRetrieve == null) return 5;
		try {
			String ipAddress = confRetrieve.getSystemsDirectorIPAddress();
			DDFCache.setDirectorIPAddress(ipAddress);
			return 0;
		} catch (InvokerException e) {
			MYLOGGER.log(Level.WARNING,
					DDFCache.getMri().getString("DDF1007") + " "
							+ DDFCache.getMri().getString("DDF514"));
			return 10;
		}
	}

	/**
	 * Load from the Systems Director server its version.
	 * 
	 * @param confRetrieve The retrieve configuration object to check using.
	 * @return Return code:<ul>
	 * <li>0 - success
	 * <li>5 - could not find the configuration retriever supplied
	 * <li>7 - could not retrieve a valid Systems Director version.
	 * </ul>
	 * 
	 * @see DDFService#loadDirectorIPAddress(IDSConfigurationRetrieve)
	 */
	public static int loadDirectorServerVersion(
			IDSConfigurationRetrieve confRetrieve) {
		String version = null;
		if (confRetrieve == null) return 5;
		try {
			String key = "DirectorVersion";
			// Unlike loadDDFPluginVersion, a version missing from saved data is turned into
			// failure code 7.
			if (DDFInvokersCache.isUsingSavedData()) {
				MYLOGGER.log(Level.FINEST, "Getting data from cache for key="
						+ key);
				version = (String) DDFInvokersCache.getInstance().get(key);
				if (null == version) {
					throw new InvokerException("In simulator mode, and data is not in cache");
				}
			} else {
				version = confRetrieve.getSystemsDirectorVersion();
				if (DDFInvokersCache.isSaveCache()) {
					MYLOGGER.log(Level.FINEST, "Putting data in cache for key="
							+ key);
					DDFInvokersCache.getInstance().put(key, version);
				}
			}
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** Unable to retrieve Systems Director version ***", e);
			return DDFConstants.ERROR_INV_SD_VERSION;
		}
		// A version file without a version line gives no version.
		if (null == version) {
			MYLOGGER.log(Level.SEVERE, "*** Unable to retrieve Systems Director version ***");
			return DDFConstants.ERROR_INV_SD_VERSION;
		}
		// Whitespace is trimmed from the version before it is parsed into a VRMF.
		DDFCache.setDirectorVersion(new VRMF(version.trim()));
		return 0;
	}

	/**
	 * Set up both the CLI and also the REST clients.
	 * 
	 * @param client The client object to use when interacting with the Systems Director server.
	 * @return Return code:<ul>
	 * <li>0 - success 
	 * <li>1 - unrecognized OS
	 * <li>5 - unable to initialize REST client
	 * </ul>
	 */
	public static int setUpCLIAndRESTInvokers(ICommandClient client) {
		int returnCode = 0;
		// plug-in version "0.0" means the DDF plug-in is not usable
		DSCLIInvoker dsCLIInvoker;
		// This reads the plug-in version cached by loadDDFPluginVersion, so that method has to run
		// first. No version or "0.0" selects the origin invoker; any other value selects the DDF invoker.
		if (null == DDFCache.getDDFPluginVersion() || DDFCache.getDDFPluginVersion().equals("0.0")) {
			dsCLIInvoker = new DSOriginCLIInvoker(client);
		} else {
			dsCLIInvoker = new DSDDFCLIInvoker(client);
		}
		DDFCache.setDSCLIInvoker(dsCLIInvoker);
		// The DCM retriever wraps the CLI invoker that was just cached.
		DDFCache.setDCMRetreive(new DCMRetreive(DDFCache.getDSCLIInvoker()));
		try {
			DSRESTInvoker restInvoker = new DSRESTInvoker(DDFCache.getUserPrefsProps());
			DDFCache.setRESTInvoker(restInvoker);
			DDFCache.setMERetreive(new MERetreive(restInvoker));
		} catch (Exception e) {
			// A REST setup failure is fatal only outside offline DB mode. Otherwise the REST
			// invoker and ME retriever are left unset and setup goes on.
			if (!DDFCache.isOfflineDBMode()) {
				MYLOGGER.log(Level.WARNING,
						"Failed to initialize REST client to Systems Director server. Exiting...",
						e);
				return DDFConstants.ERROR_INV_SD_PREFS;
			} else {
				MYLOGGER.log(Level.WARNING,	"Failed to initialize REST client to Systems Director server. Continuing...",
						e);
			}
		}
		DDFConstants.OS_TYPES osType = OsTypeResolver.getOS(client);
		// The OS type is cached before the null check, so a null type is stored as well.
		DDFCache.setSystemDirectorOsType(osType); // currently only Windows, Linux and AIX are supported

		// By the time 1 is returned here, the CLI and REST invokers have already been cached.
		if( null == osType ){
			return 1;
		}
		switch (osType) {
		case WINDOWS:
			DDFCache.setExternalInvoker(new WinExternalInvoker(client));
			break;
		case LINUX:
			DDFCache.setExternalInvoker(new LinuxExternalInvoker(client));
			break;
		// AIX uses the Linux external invoker.
		case AIX:
			DDFCache.setExternalInvoker(new LinuxExternalInvoker(client));
			break;
		// An unexpected type is only logged. No external invoker is set, and the method still
		// returns 0.
		default:
			MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + osType);
		}
		return returnCode;
	}
}
