/*
 * Reads and validates the DDF configuration files at start-up and records the results in DDFCache,
 * where the rest of the program reads them. Each loader returns 0 on success or a nonzero code on
 * failure: 16 for the main configuration, 3 for property types, 10 for the version file, and 5 or
 * 6 for the Director base path. On failure it prints a localized message built from the bundle in
 * DDFCache.getMri(). loadDDFConfigProperties first checks the file path with
 * validatePrefsFilePath, then loads and caches the file, then parses five timeout values in a
 * fixed order. logProperties writes property values to the general logger and masks any key
 * containing "password".
 */
package com.ibm.ddf;

import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class responsible for getting configuration info as needed.
 */
public class ConfigurationService {

        /** ConfigurationService Logger */
        private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

        /**
         * Log the supplied properties.
         * @param usrPrefProps the set of user preferences properties
         * @param overridedProps the set of properties being overriden with command line args
         */
        public static void logProperties(Properties usrPrefProps, Set<String> overridedProps) {

            // A null property set logs nothing at all, not even the overridden keys, because their
            // values are read from it.
            if (null == usrPrefProps) {
                return;
            }

            // create a new Set that is a copy of the key set of the properties
            // since removing from it later (below) would otherwise remove it from the Properties
            // (usrPrefProps.keySet() holds a reference to the Properties obj),
            // which is not desired
            Set<Object> usrPrefPropsSet = new HashSet<Object>(usrPrefProps.keySet());

            // log the appropriate messages for the properties being overridden
            if (null != overridedProps && !overridedProps.isEmpty()) {
                // remove out the overridden props from the list of all (USER_PREFS) props
                // as these will have their own log messages
                usrPrefPropsSet.removeAll(overridedProps);

                // Each overridden key is logged once here, and because it was removed from the
                // copied set above it is not logged again as a file property. A key that is
                // overridden but absent from usrPrefProps is still logged, with getProperty giving
                // null.
                for (Iterator<String> iterator = overridedProps.iterator(); iterator.hasNext();) {
                    Object key = iterator.next();
                    // The match is case-insensitive and on any substring, so keys such as
                    // userPassword or admin.password are logged with asterisks instead of their
                    // value.
                    if (key.toString().toLowerCase().contains("password")) {
                        MYLOGGER.log(Level.INFO, "Overridden property: '" + key + "' value: ******");
                    } else {
                        MYLOGGER.log(Level.INFO, "Overridden property: '" + key + "' value: "+ usrPrefProps.getProperty((String)key));
                    }
                }

            }

            // log the remaining properties
            // these are the ones loaded from file
            for (Iterator<Object> iterator = usrPrefPropsSet.iterator(); iterator.hasNext(); ) {
                Object key = iterator.next();
                // Same masking rule as for overridden keys: any key whose lower-cased name
                // contains "password" has its value hidden.
                if (key.toString().toLowerCase().contains("password")) {
                    MYLOGGER.log(Level.INFO, "Config file property: '" + key + "' value: ******");
                } else {
                    MYLOGGER.log(Level.INFO, "Config file property: '" + key + "' value: "+ usrPrefProps.getProperty((String)key));
                }
            }
        }

        /**
         * Load DDF configuration file.
         * @return appropriate return code
         */
        public static int loadDDFConfigProperties() {
            // validate the property file path
            if (!validatePrefsFilePath(DDFCache.getDdfConfigFilePath())) {
                // invalid path = fatal error in processing
                // print preferences file path error and return
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1001"), "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                // A path that fails validation stops loading before the file is read; 16 is the
                // code every failure in this method returns.
                DDFLogUtils.printAndLog(Level.INFO, msg);
                return 16;
            }

            DDFProperties prop = null;
            // The file is loaded from the same path just validated; an IOException is reported
            // both to the user and, with its stack trace, to the log.
            try {
                prop = DDFUtilities.loadProps(DDFCache.getDdfConfigFilePath());
            } catch (IOException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1002"), "ddfConfiguration.properties")  + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, "*** A failure occurred when loading property file " + DDFCache.getDdfConfigFilePath() + " ***", e);
                return 16;
            }


            // The loaded properties are cached before any timeout is checked, so if a timeout
            // below is invalid the cache already holds this file and any timeouts parsed before
            // it, even though the method returns 16.
            DDFCache.setDdfConfigurationProps(prop);

            // Declared outside the try so the catch blocks can put the offending text, or null
            // when the key is missing, into the DDF1010_INVALID_PROP message.
            String isAliveTimoutStr = null;
            try {
               isAliveTimoutStr = prop.getProperty("rest.isAliveTimeout");
               if (isAliveTimoutStr == null) {
                   throw new IllegalArgumentException("*** property rest.isAliveTimeout is not provided ***");
               }
               // Integer.parseInt accepts only a plain decimal integer: "30" gives 30, while "30s"
               // throws NumberFormatException and is handled by the first catch.
               int isAliveTimeout = Integer.parseInt(isAliveTimoutStr);
               // Zero is rejected here as well as negatives, unlike the three command timeouts
               // below, which accept 0.
               if (isAliveTimeout<=0) {
                   throw new IllegalArgumentException("*** REST isAlive timeout should be positive ***");
               }
               DDFCache.setRestIsAliveTimeout(isAliveTimeout);
            } catch (NumberFormatException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), isAliveTimoutStr, "rest.isAliveTimeout", "ddfConfiguration.properties")  + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, "*** REST isAlive timeout should be positive integer ***", e);
                return 16;
            }
            catch (IllegalArgumentException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), isAliveTimoutStr, "rest.isAliveTimeout", "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, null, e);
                return 16;
            }

            try {
               // The same variable is reassigned before anything can fail, so an error message
               // here always shows the SSH text, not the REST one.
               isAliveTimoutStr = prop.getProperty("ssh.isAliveTimeout");
               if (isAliveTimoutStr == null) {
                   throw new IllegalArgumentException("*** property ssh.isAliveTimeout is not provided ***");
               }
               // Same rules as the REST timeout: required, a decimal int, and strictly positive;
               // for example ssh.isAliveTimeout=0 throws at the next check and returns 16.
               int isAliveTimeout = Integer.parseInt(isAliveTimoutStr);
               if (isAliveTimeout<=0) {
                   throw new IllegalArgumentException("*** SSH isAlive timeout should be positive ***");
               }
               DDFCache.setSshIsAliveTimeout(isAliveTimeout);
            } catch (NumberFormatException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), isAliveTimoutStr, "ssh.isAliveTimeout", "ddfConfiguration.properties")  + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, "*** SSH isAlive timeout should be positive integer ***", e);
                return 16;
            }
            catch (IllegalArgumentException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), isAliveTimoutStr, "ssh.isAliveTimeout", "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, null, e);
                return 16;
            }

            // The three command timeouts follow the same pattern but only reject negatives, so a
            // value of 0 is accepted and stored.
            String shortTimeout = null;
            try {
               shortTimeout = prop.getProperty("shortCommandTimeout");
               if (shortTimeout == null) {
                   throw new IllegalArgumentException("*** property shortCommandTimeout is not provided ***");
               }
               int shortTimeoutSeconds = Integer.parseInt(shortTimeout);
               // For example shortCommandTimeout=-1 throws here, and the IllegalArgumentException
               // handler returns 16 with -1 in the message.
               if (shortTimeoutSeconds<0) {
                   throw new IllegalArgumentException("*** short commands timeout should be non-negative ***");
               }
               DDFCache.setShortTimeout(shortTimeoutSeconds);
            } catch (NumberFormatException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), shortTimeout, "shortCommandTimeout", "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, "*** short commands timeout should be non-negative ***", e);
                return 16;
            }
            catch (IllegalArgumentException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), shortTimeout, "shortCommandTimeout", "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, null, e);
                return 16;
            }

            // Checked only after the short timeout passed; required, decimal and non-negative.
            String mediumTimeout = null;
            try {
               mediumTimeout = prop.getProperty("mediumCommandTimeout");
               if (mediumTimeout == null) {
                   throw new IllegalArgumentException("*** property mediumCommandTimeout is not provided ***");
               }
               int mediumTimeoutSeconds = Integer.parseInt(mediumTimeout);
               if (mediumTimeoutSeconds<0) {
                   throw new IllegalArgumentException("*** medium commands timeout should be non-negative ***");
               }
               DDFCache.setMediumTimeout(mediumTimeoutSeconds);
            } catch (NumberFormatException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), mediumTimeout, "mediumCommandTimeout", "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, "*** medium commands timeout should be non-negative ***", e);
                return 16;
            }
            catch (IllegalArgumentException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), mediumTimeout, "mediumCommandTimeout", "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, null, e);
                return 16;
            }

            // Checked last; required, decimal and non-negative, like the short and medium
            // timeouts.
            String longTimeout = null;
            try {
               longTimeout = prop.getProperty("longCommandTimeout");
               if (longTimeout == null) {
                   throw new IllegalArgumentException("*** property longCommandTimeout is not provided ***");
               }
               int longTimeoutSeconds = Integer.parseInt(longTimeout);
               if (longTimeoutSeconds<0) {
                   throw new IllegalArgumentException("*** long commands timeout should be non-negative ***");
               }
               DDFCache.setLongTimeout(longTimeoutSeconds);
            } catch (NumberFormatException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), longTimeout, "longCommandTimeout", "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, "*** long commands timeout should be non-negative ***", e);
                return 16;
            }
            catch (IllegalArgumentException e) {
                String msg = MessageFormat.format(
                        DDFCache.getMri().getString("DDF1010_INVALID_PROP"), longTimeout, "longCommandTimeout", "ddfConfiguration.properties") + " " + DDFCache.getMri().getString("DDF514");
                DDFLogUtils.printAndLog(Level.SEVERE, msg);
                MYLOGGER.log(Level.SEVERE, null, e);
                return 16;
            }

            // 0 is returned only when the file loaded and all five timeouts were present and
            // valid.
            return 0;
        }

        /**
         * Load propertyTypes properties file.
         * @return appropriate return code
         */
        public static int loadPropertyTypesProperties() {

            // Load propertyTypes
            try {
                // The property-types file is cached without any key validation; only a read
                // failure is reported.
                DDFCache.setConfPropertyTypesProps(DDFUtilities.loadProps(DDFCache.getPropertyTypesFilePath()));
            } catch (IOException e) {
                 // A load failure is logged twice, once through MYLOGGER and once through
                 // printAndLog, and yields code 3.
                 String msg = DDFCache.getMri().getString("DDF1003") + " " + DDFCache.getMri().getString("DDF514");
                 MYLOGGER.info(msg);
                 DDFLogUtils.printAndLog(Level.INFO, msg);
                 return 3;
            }
            return 0;
        }

        /**
         * Load DDF version file.
         * @return appropriate return code
         */
        public static int loadDDFVersionProperties() {
            try {
                // getDDFVersionInfo has already logged the cause at SEVERE before rethrowing, so
                // this catch only adds the user message and the code 10.
                DDFProperties verProp = getDDFVersionInfo();
                DDFCache.setDDFVersionProps(verProp);
                // The version is logged after caching; a file without a version key logs null.
                MYLOGGER.info("DDF version: " + (verProp).getProperty("version"));
            } catch (IOException e) {
                String msg = DDFCache.getMri().getString("DDF1004") + DDFCache.getMri().getString("DDF514");
                MYLOGGER.info(msg);
                DDFLogUtils.printAndLog(Level.INFO, msg);
                return 10;
            }
            return 0;
        }

        /**
         * Obtains the DDF version.
         *
         * @return DDF version properties
         * @throws IOException any exception to indicate reading version properties
         *         file failure.
         */
        private static DDFProperties getDDFVersionInfo()
                throws IOException {
            DDFProperties ver;

            try {
                ver = DDFUtilities.loadProps(DDFCache.getDDFVersionFilePath());
            } catch (IOException e) {
                // The exception is logged here and rethrown unchanged so the caller decides the
                // return code.
                MYLOGGER.log(Level.SEVERE, "*** Could not load the version info from "
                        + "version.properties: " + e);
                throw e;
            }

            return ver;
        }

        /**
         * Validate the path string to verify it points to a valid file.
         *
         * @param filePath required path of the user preferences property file
         * @return true if the path exists or the file exists in the default location
         */
        public static boolean validatePrefsFilePath(String filePath) {

            // flag as true to indicate that the execution was successful
            boolean successful = true;

            String msg = null;

            // call the utility to validate the property file path and file name
            int returnCode = DDFUtilities.validatePropertyFilePath(
                                                           filePath, "file");
            // Only -1 makes validation fail; 1 is accepted with a warning, and any other code is
            // accepted silently.
            if (returnCode == -1) {

                // invalid path = fatal error in processing
                msg = "The user preferences property file was either missing or could not be found, " + filePath;
                MYLOGGER.severe(msg);

                successful = false;

            } else if (returnCode == 1) {

                // path and file not found, but file was found in default user location
                msg = "WARNING: The preferences property file, " + filePath + ", was not found in the path provided.  However, " +
                                 "it was found in the default user directory, " + DDFConstants.DIRECTORY_PATH_DEFAULT + " and will be" +
                                 " used from there.";
                MYLOGGER.log(Level.WARNING, msg);
            }

            return successful;
        }

        /**
         * Checks the Director installation path through the given retriever. Returns 0 when the
         * path is valid, 5 when no retriever is given, and 6 when the check reports it invalid or
         * throws InvokerException. Failures are logged as warnings with the ds.path user
         * preference in the message, so DDFCache.getUserPrefsProps() must be set before a failing
         * call.
         */
        public static int validateDirectorBasePath(IDSConfigurationRetrieve confRetrieve) {
            // validate Director installation path
            if (confRetrieve == null) {
                return 5;
            }
    		    try {
    		    	    boolean valid = confRetrieve.validateSystemsDirectorBasePath();
    		    	    if (!valid) {
    	                MYLOGGER.log(Level.WARNING, 
    	                        MessageFormat.format(DDFCache.getMri().getString("DDF1008"), DDFCache.getUserPrefsProps().getProperty("ds.path")) + " " + DDFCache.getMri().getString("DDF514"));
    	                return 6;
    		    	    }
    		    } catch (InvokerException e) {
        				// An exception is handled like an invalid path: it is logged with its
        				// stack trace and the same DDF1008 warning, then 6 is returned.
        				MYLOGGER.log(Level.SEVERE, "*** Exception thrown during Director base path valdation ***", e);
            		MYLOGGER.log(Level.WARNING, 
            				MessageFormat.format(DDFCache.getMri().getString("DDF1008"), DDFCache.getUserPrefsProps().getProperty("ds.path")) + " " + DDFCache.getMri().getString("DDF514"));
                return 6;
    		    }

    		    return 0;

        }

    }
