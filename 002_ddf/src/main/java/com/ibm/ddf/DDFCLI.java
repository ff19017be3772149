package com.ibm.ddf;

import com.ibm.ddf.consistency.ConsistencyCLI;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.ngp.NGP;
import com.ibm.ddf.pd.PDCLI;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DDFCLI is the main class for the storage hardware diagnostics command line interface (CLI) data collection and data analysis.
 * <ul>
 * <li>com.ibm.ddf.DDFCLI is the entry point to DS CLI module
 * <li>Each DS device powered by Storage Hardware Diagnostics, expose CLI capabilities where the module is running (either DS agent CLIENT or HMC)
 * </ul>
 * 
 *         DDF CLI list the available functions within the diagnostics and call the requested operation
 */

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class DDFCLI extends DDFModuleCLI {
    // Loggers
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    // Members
    private static String utility = "-pd"; // default is '-pd'
    private static Boolean supressParamsValidation = false;
    private static Boolean printHelp = false;

    private static List<String> processedArgs = new ArrayList<String>();

    private static String userPrefFilepath = DDFConstants.DDF_CONF_FOLDER + File.separator
    + "CLI_userPrefs.properties";

    // Internal data
    private static DDFProperties dsSettings = null;
    // Product instance
    private static IDDF ddf = null;

    // flag to determine if when using flow type NGP for -consistency parameters the user wants cmm or CLIENT cons
    private boolean isCmmCons = false;

    /**
     * @param args command line arguments
     * @throws SMDFException if initialization or the requested utility fails
     */
    public static void main(String[] args) throws SMDFException {
        // Handle parameters MRI
        ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
        // Set the bundle before any DDFCLI is built, because DDFModuleCLI copies DDFCache.getMri()
        // into its mri field at construction, and loadDSSettings reads it too.
        DDFCache.setMri(mri);

        StringBuilder cmdArgs = new StringBuilder();
        // Filter the -conf argument input
        for (int i = 0; i < args.length; i++) {
            // The value after -conf is logged only as "-conf..." and is skipped here. For example,
            // "-conf ds.user=x -pd" logs as "-conf... -pd ".
            if (args[i].equalsIgnoreCase("-conf")) {
                cmdArgs.append(args[i] + "...").append(' ');
                i++;
            } else {
                cmdArgs.append(args[i]).append(' ');

                // special handling for -suppress
                if (args[i].equalsIgnoreCase("-suppress")) {
                    // -suppress is recorded so that it is taken out of the arguments handed to the
                    // utility.
                    DDFCache.setSuppressed(true);
                    processedArgs.add(args[i]);
                }
            }
        }

        DDFLogUtils.printAndLog(Level.INFO, mri.getString("DDF1_START_MESSAGE"));

        MYLOGGER.log(Level.FINEST, "DDF was invoked with these arguments: " + cmdArgs);

        // Initialize product instance
        try {
            // This must run before invoke, because processArguments checks the static ddf for NGP
            // to decide whether -consistency takes a "cmm" token.
            ddf = DDFFactory.getInstance().getProductSolutionInstance();
        } catch (InvokerException e) {
            MYLOGGER.severe("*** " + e.getMessage() + " ***");
            DDFLogUtils.printAndLog(Level.SEVERE, "Missing product instance");
            throw new SMDFException(22, e);
        }

        // Load system settings
        int rc = ddf.loadDDFSettings();
        // A nonzero return code from loading settings ends the run with that code.
        if (rc != 0) {
            throw new SMDFException(rc);
        }

        // The user preferences must be loaded before invoke, because -conf overrides write into
        // dsSettings and reject keys it does not already contain.
        rc = loadDSSettings();
        if (rc != 0)
            throw new SMDFException(rc);

        // Create main class and initiate by invoking 'invoke(args)'
        DDFCLI ddfCli = new DDFCLI();
        rc = ddfCli.invoke(args);
        if (rc != 0)
            throw new SMDFException(rc);
    }

    /**
     * This method will call the invoke which will call the invoker of the requested utility that was given as a parameter.
     * 
     * @param args
     **/
    @Override
    public int invoke(String[] args) {
        // Args processing
        if (!processArguments(args)) {
            // Invalid arguments print the general usage and return 12.
            printUsage();
            return DDFConstants.ERROR_INV_EXEC_ARGS;
        }

        // Create utility
        DDFModuleCLI cli = null;

        // With no module flag, utility keeps its "-pd" default, so the PD module runs.
        if ("-consistency".equals(utility)) {
            cli = new ConsistencyCLI(isCmmCons);
        } else if ("-pd".equals(utility)) {
            cli = new PDCLI();
        }
        // Help prints the chosen module's usage and skips the connection entirely.
        if (printHelp && null != cli) {
            cli.printUsage();
            return 0;
        } else if (null != cli) {
            // Create the product according to specific product id
            IDDF ddf = null;
            try {
                // The factory caches its instance, so this is the same object as the static ddf
                // and not a second product.
                ddf = DDFFactory.getInstance().getProductSolutionInstance();
            } catch (InvokerException e) {
                MYLOGGER.severe("*** " + e.getMessage() + " ***");
                DDFLogUtils.printAndLog(Level.SEVERE, "Missing product instance");
                return 22;
            }

            // Establish connection to DS
            int result = ddf.connect(dsSettings);
            // In offline DB mode a failed connect is ignored and the utility still runs. Otherwise
            // known codes get a specific message and the connect code is returned as is.
            if (!DDFCache.isOfflineDBMode() && result != 0) {
                switch (result) {
                    case DDFConstants.ERROR_INV_SSH_PREFS:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_FAILED_DS_SSH"));
                        break;
                    case DDFConstants.ERROR_INV_SD_CREDS:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri()
                        .getString("DDF1036_CLI_FAILED_DS_CREDS"));
                        break;
                    case DDFConstants.ERROR_DS_DOWN:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_DS_DOWN"));
                        break;
                    case DDFConstants.ERROR_DS_GLOBAL:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_DS_GLOBAL"));
                        break;

                    case 20:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1000_CMM"));
                        break;
                    case 21:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_FAILED_CMM_CREDS"));
                        break;
                    default:
                        DDFLogUtils.printAndLog(Level.SEVERE,
                                        DDFCache.getMri().getString("DDF1036_GENERAL_CLI_ERR") + " "
                                                        + DDFCache.getMri().getString("DDF514"));
                }
                return result;
            } else {
                // Invoking the utility
                List<String> argList = Arrays.asList(args);
                // Arrays.asList is fixed-size, so it is copied before removeAll. removeAll drops
                // every string equal to a processed one, wherever it appears.
                List<String> newArgList = new ArrayList<String>(argList);
                // removing the processed args so we won't process them twice
                newArgList.removeAll(processedArgs);
                return cli.invoke(newArgList.toArray(new String[]{}));
            }
        }
        return DDFConstants.ERROR_INV_EXEC_ARGS;
    }

    /**
     * Process the arguments for calling ddf module and load all the ddf settings <ul> <li><b>-pd</b> - PD module <li><b>-consistency</b> - consistency module <li><b>-conf</b> - override CLI_userPrefs.properties parameters <li><b>-supval</b> - suppress validation of user inputs (-conf only) <li><b>-simwrite</b> - write CLI commands to cache file <li><b>-simread</b> - read CLI output from cache file instead of execute the CLI commands <li><b>-?</b> - help </ul>
     * 
     * @param args
     * @return true if the arguments are valid, false otherwise
     */
    @Override
    public boolean processArguments(String[] args) {
        String msg = null;
        boolean isValid = true;

        for (int i = 0; i < args.length; i++) {
            // Matching is case-sensitive here, unlike the other flags.
            if (args[i].equals("-consistency")) {
                processedArgs.add(args[i]);
                utility = "-consistency";
                // Only for an NGP product is a following non-dash token consumed, and it must be
                // "cmm" in any case. For other products that token is left for the utility.
                if (ddf instanceof NGP && (i + 1) < args.length && !args[i + 1].startsWith("-")) {
                    i++;
                    if (!args[i].equalsIgnoreCase("cmm")) {
                        isValid = false;
                        msg = MessageFormat.format(mri.getString("UNRECOGNIZED_ARG"), args[i]);
                        DDFLogUtils.printAndLog(Level.INFO, msg);
                        return isValid;
                    } else {
                        processedArgs.add(args[i]);
                        isCmmCons = true;
                    }
                }
            } else if (args[i].equals("-pd")) {
                processedArgs.add(args[i]);
                utility = "-pd";
            } else if (args[i].equals("-version")) {
                // case -version: print the version and exit
                DDFLogUtils.printAndLog(Level.SEVERE, "DDF Version " + DDFCache.getDDFVersion());
                // Exits the JVM at once, so later arguments are never processed.
                System.exit(0);
            } else if (args[i].equalsIgnoreCase("-conf")) {
                processedArgs.add(args[i]);
                // case -conf with more parameters value
                if ((i + 1) < args.length && !args[i + 1].startsWith("-")) {
                    i++;
                    processedArgs.add(args[i]);
                    // On failure parsing continues, but the result stays false unless a later
                    // -conf succeeds.
                    isValid = overrideDSSettings(args[i]);
                    if (!isValid) {
                        msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-conf");
                        DDFLogUtils.printAndLog(Level.INFO, msg);
                    }
                } else {
                    msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-conf");
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                    isValid = false;
                    return isValid;
                }
            } else if (args[i].equalsIgnoreCase("-supval")) {
                // case -supval for suppressing 'validate input param before run'
                processedArgs.add(args[i]);
                setSupressParamsValidation(true);
                DDFLogUtils.printAndLog(Level.INFO, ">>Suppressing paramaters validation");
            } else if (args[i].equalsIgnoreCase("-simwrite")) {
                // case -simwrite for saving
                processedArgs.add(args[i]);
                DDFInvokersCache.setSaveCache();
                DDFCache.enableInvokersCaching();
            } else if (args[i].equalsIgnoreCase("-simread")) {
                processedArgs.add(args[i]);
                // -simread also turns off input validation. The next token is always taken as the
                // file name, even if it starts with "-".
                DDFInvokersCache.setUseSavedCash();
                setSupressParamsValidation(true);
                DDFCache.enableInvokersCaching();
                // -simread requires a file name
                if ((i + 1) >= args.length) {
                    msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-simread");
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                    isValid = false;
                    return isValid;
                }
                i++;
                // case -simread for using saved setting
                processedArgs.add(args[i]);
                DDFInvokersCache.setFileToLoadFrom(args[i]);
            } else if (args[i].equalsIgnoreCase("-fix")) {
                if (DDFInvokersCache.isSaveCache() && !DDFInvokersCache.isUsingSavedData()) {
                }
            } else if (args[i].equalsIgnoreCase("--help") || args[i].equalsIgnoreCase("-?")) {
                // When a non-dash token follows, help is not set and neither token is recorded, so
                // both reach the utility unchanged.
                if ((i + 1) < args.length && !args[i + 1].startsWith("-")) {
                    i++;
                } else {
                    printHelp = true;
                    // this if for the generic arg
                    processedArgs.add(args[i]);
                }
            }
        }

        return isValid;
    }

    /**
     * The getter and setter share the class lock.
     */
    public synchronized static boolean isSupressParamsValidation() {
        return supressParamsValidation;
    }

    private synchronized static void setSupressParamsValidation(Boolean supressParamsValidation) {
        DDFCLI.supressParamsValidation = supressParamsValidation;
    }

    /**
     * Load the DS properties set in a file named CLI_userPrefs.properties
     */
    private static int loadDSSettings() {
        // Both failures here return 2, which main turns into the exception code.
        if (!ConfigurationService.validatePrefsFilePath(userPrefFilepath)) {
            String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1001"), "CLI_userPrefs.properties")
                            + " " + DDFCache.getMri().getString("DDF514");
            DDFLogUtils.printAndLog(Level.SEVERE, msg);
            return DDFConstants.ERROR_INV_USER_PREFS;
        }
        try {
            dsSettings = DDFUtilities.loadProps(userPrefFilepath);
        } catch (IOException e) {
            String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1002"), "CLI_userPrefs.properties")
                            + " " + DDFCache.getMri().getString("DDF514");
            DDFLogUtils.printAndLog(Level.SEVERE, msg);
            MYLOGGER.log(Level.SEVERE, "*** A failure occurred when loading property file " + userPrefFilepath + " ***",
                            e);
            return DDFConstants.ERROR_INV_USER_PREFS;
        }

        return 0;
    }

    /**
     * The format is comma-separated key=value pairs, for example "ds.user=a, ds.path=/x". Blank or
     * null input changes nothing and returns true. "a=" or "a=b=c" fails because splitting does
     * not give exactly two parts. Pairs applied before a failure stay applied.
     */
    private static boolean overrideDSSettings(String overrideProps) {
        if (overrideProps != null && !overrideProps.trim().isEmpty()) {
            Set<String> overridedProps = new HashSet<String>();
            String[] props = overrideProps.split(",");
            for (String prop : props) {
                String[] key_val = prop.split("=");
                if (key_val.length != 2) {
                    MYLOGGER.log(Level.SEVERE, "Invalid configuration property: " + prop);
                    return false;
                }
                String key = key_val[0].trim();
                String value = key_val[1].trim();
                // Only keys already loaded from CLI_userPrefs.properties may be overridden.
                if (!dsSettings.containsKey(key)) {
                    MYLOGGER.log(Level.SEVERE, "Undefined property: " + key);
                    return false;
                }
                dsSettings.setProperty(key, value);
                overridedProps.add(key);
            }
            return true;
        } else return true;
    }

    @Override
    public void printUsage() {
        // The top-level CLI shows the general usage for the product.
        printUsage("USAGE_MODULE");
    }
}
