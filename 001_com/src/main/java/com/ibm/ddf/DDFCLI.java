/*
 * Runs the command line and hands it to one submodule: main loads the message bundle, notes
 * -suppress, and loads the DDF settings and the user-preference file. invoke then parses the
 * arguments, builds the consistency or PD submodule, connects to the Systems Director server and
 * passes on the arguments it did not consume. Parsing state sits in static fields that main and
 * processArguments share, and processedArgs gathers every consumed token so invoke can strip it.
 * Order matters: the bundle must be in DDFCache before a DDFCLI is built, and dsSettings must be
 * loaded before -conf overrides apply.
 */
package com.ibm.ddf;

import com.ibm.ddf.consistency.ConsistencyCLI;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.pd.PDCLI;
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

public class DDFCLI extends DDFModuleCLI {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * The chosen module flag, "-consistency" or "-pd", is null until processArguments sees one.
     * Because it is static and only set there, a second module flag in the same run is rejected.
     */
    private static String utility = null;
    /**
     * Set by -supval and by -simread; other classes read it through isSupressParamsValidation.
     */
    private static Boolean supressParamsValidation = false;
    /**
     * Set by --help or -?, and only acted on in invoke once a module has been chosen.
     */
    private static Boolean printHelp = false;
    /**
     * Holds the tokens this class consumed: flags, their values, and -suppress from main. invoke
     * removes them from the argument list handed to the submodule.
     */
    private static List<String> processedArgs = new ArrayList<>();

    private static String userPrefFilepath = DDFConstants.DDF_CONF_FOLDER + File.separator + "CLI_userPrefs.properties";
    /**
     * Loaded by loadDSSettings in main, then possibly changed in place by -conf overrides, and
     * finally passed to DDF.connect.
     */
    private static DDFProperties dsSettings = null;

    public static void main(String[] args) {
        //Setting Messages Resource Bundle into DDFCache for further usage
        ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
        // Must happen before new DDFCLI(), because DDFModuleCLI copies the bundle from DDFCache
        // into its mri field when an instance is built.
        DDFCache.setMri(mri);

        //Checking if the "suppress" argument exist
        StringBuilder cmdArgs = new StringBuilder();
        // -suppress is handled here, ahead of the start message, so DDFCache has the suppressed
        // state before anything is printed; the same pass builds the argument string for the
        // FINEST log.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-conf")) {
                // The value after -conf is skipped and "..." is appended instead, so it never
                // reaches the log; e.g. "-pd -conf host=a" is logged as "-pd -conf... ".
                cmdArgs.append(args[i]).append("...").append(' ');
                // Skipping the value. It's covered by separate method
                i++;
            } else {
                cmdArgs.append(args[i]).append(' ');
                if (args[i].equalsIgnoreCase("-suppress")) {
                    DDFCache.setSuppressed(true);
                    // Recorded so invoke strips -suppress before the submodule parses its
                    // arguments.
                    processedArgs.add(args[i]);
                }
            }
        }

        DDFLogUtils.printAndLog(Level.INFO, mri.getString("DDF1_START_MESSAGE"));
        MYLOGGER.log(Level.FINEST, "DDF was invoked with these arguments: " + cmdArgs);

        DDF ddf = DDF.getInstance();

        // Loading DDF configuration settings
        int rc = ddf.loadDDFSettings();

        // A nonzero code from loading the DDF settings or the user preferences ends the process
        // with that code as the exit status.
        if (rc != 0) {
            System.exit(rc);
        }

        // Loading user preferences settings
        rc = loadDSSettings();
        if (rc != 0) {
            System.exit(rc);
        }

        DDFCLI ddfCli = new DDFCLI();
        rc = ddfCli.invoke(args);

        // Only a nonzero result exits explicitly; zero lets main return normally.
        if (rc != 0) {
            System.exit(rc);
        }
    }


    // ***************************************************************************************************************
    // *************************************** DDF CLI Implementations ***********************************************
    // ***************************************************************************************************************

    @Override
    public int invoke(String[] args) {
        // Invalid or incomplete arguments, including a missing module flag, print the general
        // usage and give 12.
        if (!processArguments(args)) {
            printUsage();
            return 12;
        }

        DDFModuleCLI cli = null;

        //init submodule
        if (("-consistency").equals(utility)) {
            cli = new ConsistencyCLI();
        } else if (("-pd").equals(utility)) {
            cli = new PDCLI();
        }

        // Help comes from the chosen submodule, and the process exits with 0 before any connection
        // is tried. With no module, processArguments has already failed and the general usage was
        // shown.
        if (isPrintHelp() && null != cli) {
            cli.printUsage();
            System.exit(0);
        }

        if (null != cli) {
            // connect to the Systems Director server using the DS settings
            final DDF ddf = DDF.getInstance();

            int result = ddf.connect(dsSettings);

            // In offline DB mode a failed connection is ignored and the submodule still runs.
            // Otherwise 4 is returned with no message here, 15, 17 and 18 each print their own
            // message, and any other code prints the general error.
            if (!DDFCache.isOfflineDBMode() && result != 0) {
                // Checking if DS exists and responses
                switch (result) {
                    case 4:
                        return result;
                    case 15:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_CLI_FAILED_DS_CREDS"));
                        return result;
                    case 17:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_DS_DOWN"));
                        return result;
                    case 18:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_DS_GLOBAL"));
                        return result;
                    default:
                        DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_GENERAL_CLI_ERR") + " " + DDFCache.getMri().getString("DDF514"));
                        return result;
                }
            }

            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList before
            // removeAll changes it.
            List<String> argList = Arrays.asList(args);
            List<String> newArgList = new ArrayList<>(argList);

            // removeAll drops every occurrence of each consumed token, not only the position it
            // was read from; e.g. "-pd -conf host=a -x" leaves just ["-x"] for PDCLI.
            newArgList.removeAll(processedArgs);

            return cli.invoke(newArgList.toArray(new String[0]));
        }


        return 12;
    }

    @Override
    public boolean processArguments(String[] args) {
        String msg = null;
        // isValid is set only by module flags and -conf, so the last of those decides the result;
        // e.g. "-pd -conf bad" ends false even though -pd set it to true.
        boolean isValid = false;

        for (int i = 0; i < args.length; i++) {

            // Module flags are matched case-sensitively, while the other options use
            // equalsIgnoreCase.
            if (args[i].equals("-consistency")) {
                processedArgs.add(args[i]);

                // A second module flag, or the same one repeated, stops parsing with false.
                if (utility != null) {
                    msg = "choose one module [-pd | -consistency]";
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                    isValid = false;
                    break;
                }

                utility = "-consistency";
                isValid = true;
            } else if (args[i].equals("-pd")) {
                processedArgs.add(args[i]);

                if (utility != null) {
                    msg = "choose one module [-pd | -consistency]";
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                    isValid = false;
                    break;
                }

                utility = "-pd";
                isValid = true;

            } else if (args[i].equals("-version")) {
                // -version prints and exits with 0 at once, so arguments after it are never
                // parsed.
                DDFLogUtils.printAndLog(Level.SEVERE, "DDF Version " + DDFCache.getDDFVersion());
                System.exit(0);
            } else if (args[i].equalsIgnoreCase("-conf")) {
                processedArgs.add(args[i]);

                // Check if next argument in the array is a valid value or not
                if (i + 1 >= args.length || args[i + 1].startsWith("-")) {
                    msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-conf");
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                    isValid = false;
                    break;
                }
                // Get the values of the argument
                i++;
                processedArgs.add(args[i]);
                // Overrides are written into dsSettings as they are parsed, so dsSettings must
                // already be loaded, which main does before invoke.
                isValid = overrideDSSettings(args[i]);
                if (!isValid) {
                    msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-conf");
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                    break;
                }
            } else if (args[i].equalsIgnoreCase("-supval")) {
                processedArgs.add(args[i]);
                setSupressParamsValidation(true);
                DDFLogUtils.printAndLog(Level.INFO, ">>Suppressing paramaters validation");
            } else if (args[i].equalsIgnoreCase("-simwrite")) {
                processedArgs.add(args[i]);
                DDFInvokersCache.setSaveCache();
                DDFCache.enableInvokersCaching();
            } else if (args[i].equalsIgnoreCase("-simread")) {
                // -simread switches the invokers cache to replay saved data and also suppresses
                // parameter validation. These are set before the file-name check, so they stay set
                // even when the name is missing.
                processedArgs.add(args[i]);
                DDFInvokersCache.setUseSavedCash();
                setSupressParamsValidation(true);
                DDFCache.enableInvokersCaching();
                // The cache file name must follow the argument
                if (i + 1 >= args.length) {
                    msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-simread");
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                    isValid = false;
                    break;
                }
                i++;
                processedArgs.add(args[i]);
                // The next token is taken as the file name whatever it looks like, even if it
                // starts with "-".
                DDFInvokersCache.setFileToLoadFrom(args[i]);
            } else if (args[i].equalsIgnoreCase("-fix")) {
                if (DDFInvokersCache.isSaveCache() && !DDFInvokersCache.isUsingSavedData()) {
                }
            } else if (args[i].equalsIgnoreCase("--help") || args[i].equalsIgnoreCase("-?")) {
                setPrintHelp(true);
            }
        }

        // Without a module flag the result is false, whatever else parsed correctly.
        if (utility == null) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void printUsage() {
        StringBuffer sb = new StringBuffer();

        sb.append(mri.getString("USAGE_MODULE"));

        DDFLogUtils.printAndLog(Level.INFO, sb.toString());
    }

    /**
     * These synchronized accessors guard the static flags; other classes read
     * supressParamsValidation through this public getter.
     */
    public static synchronized boolean isSupressParamsValidation() {
        return supressParamsValidation;
    }

    private static synchronized void setSupressParamsValidation(Boolean supressParamsValidation) {
        DDFCLI.supressParamsValidation = supressParamsValidation;
    }

    private static synchronized Boolean isPrintHelp() {
        return printHelp;
    }

    private static synchronized void setPrintHelp(Boolean printHelp) {
        DDFCLI.printHelp = printHelp;
    }

    /**
     * Method that load user preferences properties
     *
     * @return int
     */
    private static int loadDSSettings() {
        // Loading user preferences
        // Validate user preferences file exist
        if (!ConfigurationService.validatePrefsFilePath(userPrefFilepath)) {
            // CLI_userPrefs.properties file is missing.
            String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1001"), "CLI_userPrefs.properties") + " " +
                    DDFCache.getMri().getString("DDF514");
            DDFLogUtils.printAndLog(Level.INFO, msg);
            // Code 2 means the preference file is missing, and the same code is used below when it
            // cannot be read.
            return 2;
        }

        // Load user preferences properties
        try {
            dsSettings = DDFUtilities.loadProps(userPrefFilepath);
        } catch (IOException e) {
            // Unable to load User preferences properties
            String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1002"), "CLI_userPrefs.properties") + " "
                    + DDFCache.getMri().getString("DDF514");
            DDFLogUtils.printAndLog(Level.SEVERE, msg);
            MYLOGGER.log(Level.SEVERE, "*** A failure occurred when loading property file " + userPrefFilepath + " ***", e);
            return 2;
        }

        // On success dsSettings holds the file's properties for -conf overrides and for connect.
        return 0;
    }

    /**
     * In order to input DS settings using the command line, an open form e.g., prop1=val1,prop2=val2...
     * is used. The method parases the values, validate them and override the existing values.
     *
     * @param overrideProps
     * @return boolean
     */
    private static boolean overrideDSSettings(String overrideProps) {
        // A null or blank value changes nothing and counts as valid.
        if (null == overrideProps || overrideProps.trim().isEmpty())
            return true;

        Set<String> overridedProps = new HashSet<>();

        // Entries are comma-separated and applied one by one, so a later failure leaves earlier
        // ones applied; e.g. "host=a,bad" sets host and then returns false.
        String[] props = overrideProps.split(",");
        for (String prop : props) {
            String[] key_val = prop.split("=");
            // Each entry needs exactly one "=" with text after it. "a=b=c" splits into three parts
            // and "a=" into one, since String.split drops trailing empty strings, so both are
            // rejected, as is the empty entry from ",,".
            if (key_val.length != 2) {
                MYLOGGER.log(Level.SEVERE, "Invalid configuration property: " + prop);
                return false;

            }
            // Key and value are trimmed, so "host = a" sets host to "a".
            String key = key_val[0].trim();
            String value = key_val[1].trim();
            // Only keys already present in the preference file can be overridden; new keys are
            // rejected.
            if (!dsSettings.containsKey(key)) {
                MYLOGGER.log(Level.SEVERE, "Undefined property: " + key);
                return false;
            }
            dsSettings.setProperty(key, value);
            overridedProps.add(key);
        }
        return true;
    }
}
