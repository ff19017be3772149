/*
 * Loads the framework's property files into the shared DDFCache, checks that they are present and
 * valid, and logs user preference properties. Each loader first passes its file path through
 * validatePrefsFilePath, then reads the file with DDFUtilities.loadProps and stores the result in
 * the cache. Each loader returns 0 on success or a DDFConstants error code, after printing a
 * message for the user. All message text comes from the bundle returned by DDFCache.getMri, so
 * that bundle must be set before any of these methods run. validateDirectorBasePath reports its
 * result in the same 0-or-code style, using a supplied IDSConfigurationRetrieve.
 */
package com.ibm.ddf;

import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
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

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class ConfigurationService {
  /**
   * Receives the detailed log entries; DDFLogUtils.printAndLog is used for the messages that are
   * also shown to the user.
   */
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

  /**
   * This method used to print the list of properties like Override properties and properties added to configuration file
   * 
   * @param usrPrefProps The content of property file
   * @param overridedProps The list of properties overridden
   */
  public static void logProperties(Properties usrPrefProps, Set<String> overridedProps) {
    // A null property set logs nothing, even when overridden keys are given.
    if (null == usrPrefProps) {
      return;
    }
    // Works on a copy of the key set, so the removeAll below does not alter usrPrefProps.
    Set<Object> usrPrefPropsSet = new HashSet<Object>(usrPrefProps.keySet());
    if (null != overridedProps && !overridedProps.isEmpty()) {
      // Removing the overridden keys logs each key only once. For example, with keys {a, b,
      // dbPassword} and overridden {a}: a is logged as overridden, while b and dbPassword are
      // logged as config file properties.
      usrPrefPropsSet.removeAll(overridedProps);
      Iterator iterator = overridedProps.iterator();
      Object key;
      while (iterator.hasNext()) {
        key = (String) iterator.next();
        // The match ignores case and looks anywhere in the key, so "DB_Password" and
        // "passwordFile" both have their values masked.
        if (key.toString().toLowerCase().contains("password")) {
          MYLOGGER.log(Level.INFO, "Overridden property: '" + key + "' value: ******");
        } else
          MYLOGGER.log(Level.INFO, "Overridden property: '" + key + "' value: " + usrPrefProps.getProperty((String) key));
      }
    }
    for (Object key : usrPrefPropsSet) {
      if (key.toString().toLowerCase().contains("password")) {
        MYLOGGER.log(Level.INFO, "Config file property: '" + key + "' value: ******");
      } else
        MYLOGGER.log(Level.INFO, "Config file property: '" + key + "' value: " + usrPrefProps.getProperty((String) key));
    }
  }

  /**
   * Returns 0 only when the config file is found, is readable, and every TIMEOUTTYPE entry holds a
   * positive integer.
   */
  public static int loadDDFConfigProperties() {
    // Validate ddf configurational properties
    if (!validatePrefsFilePath(DDFCache.getDdfConfigFilePath())) {
      String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1001"), "smdfConfiguration.properties")
          + " " + DDFCache.getMri().getString("DDF514");
      DDFLogUtils.printAndLog(Level.INFO, msg);
      return DDFConstants.ERROR_INV_DDF_CONF_PREFS;
    }
    DDFProperties prop;
    try {
      prop = DDFUtilities.loadProps(DDFCache.getDdfConfigFilePath());
    } catch (IOException e) {
      String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1002"), "smdfConfiguration.properties")
          + " " + DDFCache.getMri().getString("DDF514");
      DDFLogUtils.printAndLog(Level.SEVERE, msg);
      MYLOGGER.log(Level.SEVERE, "*** A failure occurred when loading property file " + DDFCache.getDdfConfigFilePath()
          + " ***", e);
      return DDFConstants.ERROR_INV_DDF_CONF_PREFS;
    }

    // store the loaded properties into the cache
    DDFCache.setDdfConfigurationProps(prop);
    
    // Stops at the first invalid timeout type. Setters already called for earlier types keep their
    // values.
    for (DDFConstants.TIMEOUTTYPE timeoutType : DDFConstants.TIMEOUTTYPE.values()) {
      String isAliveTimeoutStr = null;
      String type = timeoutType.getType();
      isAliveTimeoutStr = prop.getProperty(type);

      // validate timeout value type and non-positive or not
      try {
        // A missing property is turned into an IllegalArgumentException so that it follows the
        // same error path as a non-positive value.
        if (isAliveTimeoutStr == null) {
          throw new IllegalArgumentException("*** property " + type + " is not provided ***");
        }

        // For example, "30" stores 30. "0" or "-5" are rejected just below, and "abc" throws
        // NumberFormatException.
        int isAliveTimeout = Integer.parseInt(isAliveTimeoutStr);
        if (isAliveTimeout <= 0) {
          throw new IllegalArgumentException("*** " + type + " should be positive ***");
        }

        // Load the property values
        switch (timeoutType) {
          case REST_ISALIVE_TIMEOUT:
            DDFCache.setRestIsAliveTimeout(isAliveTimeout);
            break;
          case SSH_ISALIVE_TIMEOUT:
            DDFCache.setSshIsAliveTimeout(isAliveTimeout);
            break;
          case DCOM_ISALIVE_TIMEOUT:
            DDFCache.setDcomIsAliveTimeout(isAliveTimeout);
            break;
          case SHORT_TIMEOUT:
            DDFCache.setShortTimeout(isAliveTimeout);
            break;
          case MEDIUM_TIMEOUT:
            DDFCache.setMediumTimeout(isAliveTimeout);
            break;
          case LONG_TIMEOUT:
            DDFCache.setLongTimeout(isAliveTimeout);
            break;
        }
      } catch (NumberFormatException e) {
        String msg = MessageFormat
            .format(DDFCache.getMri().getString("DDF1010_INVALID_PROP"), isAliveTimeoutStr, type,
                "smdfConfiguration.properties")
            + " " + DDFCache.getMri().getString("DDF514");
        DDFLogUtils.printAndLog(Level.SEVERE, msg);
        MYLOGGER.log(Level.SEVERE, "*** " + type + " should be positive integer ***", e);
        return DDFConstants.ERROR_INV_DDF_CONF_PREFS;
      } catch (IllegalArgumentException e) {
        String msg = MessageFormat
            .format(DDFCache.getMri().getString("DDF1010_INVALID_PROP"), isAliveTimeoutStr, type,
                "smdfConfiguration.properties")
            + " " + DDFCache.getMri().getString("DDF514");
        DDFLogUtils.printAndLog(Level.SEVERE, msg);
        MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
        return DDFConstants.ERROR_INV_DDF_CONF_PREFS;
      }
    }

    return 0;
  }

  /**
   * Returns 0 once the property types file has been loaded into the cache. Its contents are not
   * checked here.
   */
  public static int loadPropertyTypesProperties() {
    // Validate property types file
    if (!validatePrefsFilePath(DDFCache.getPropertyTypesFilePath())) {
      String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1001"),
          "property_types.properties") + " " + DDFCache.getMri().getString("DDF514");
      DDFLogUtils.printAndLog(Level.INFO, msg);
      return DDFConstants.ERROR_INV_PROPERTY_PREFS;
    }

    try {
      DDFCache.setConfPropertyTypesProps(DDFUtilities.loadProps(DDFCache.getPropertyTypesFilePath()));
    } catch (IOException e) {
      String msg = DDFCache.getMri().getString("DDF1003") + " " + DDFCache.getMri().getString("DDF514");
      MYLOGGER.info(msg);
      DDFLogUtils.printAndLog(Level.INFO, msg);
      return DDFConstants.ERROR_INV_PROPERTY_PREFS;
    }

    return 0;
  }

  /**
   * This function will load the version.properties file into the cache
   * 
   * @return - EXIT_CODE
   */
  public static int loadDDFVersionProperties() {
    DDFProperties verProp;
    try {
      verProp = getDDFVersionInfo();
      // A null result means the path check failed. getDDFVersionInfo has already printed a message
      // for that case, so none is added here.
      if (verProp == null)
        return DDFConstants.ERROR_INV_DDF_VERSION;
      DDFCache.setDDFVersionProps(verProp);
      MYLOGGER.info("DDF version: " + verProp.getProperty("version"));
    } catch (IOException e) {
      String msg = DDFCache.getMri().getString("DDF1004") + DDFCache.getMri().getString("DDF514");
      MYLOGGER.info(msg);
      DDFLogUtils.printAndLog(Level.INFO, msg);
      return DDFConstants.ERROR_INV_DDF_VERSION;
    }
    return 0;
  }

  /**
   * This method will get the DDF version info
   * 
   * @return - DDFProperties with version info
   * @throws IOException
   */
  private static DDFProperties getDDFVersionInfo() throws IOException {
    // Returns null instead of throwing, which lets the caller tell a missing file apart from a
    // read failure.
    if (!validatePrefsFilePath(DDFCache.getDDFVersionFilePath())) {
      String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1001"),
          "version.properties") + " " + DDFCache.getMri().getString("DDF514");
      DDFLogUtils.printAndLog(Level.INFO, msg);
      return null;
    }

    DDFProperties ver;
    try {
      ver = DDFUtilities.loadProps(DDFCache.getDDFVersionFilePath());
    } catch (IOException e) {
      MYLOGGER.log(Level.SEVERE, "*** Could not load the version info from version.properties: " + e);
      // Rethrown after logging so that loadDDFVersionProperties can show the user message and
      // return ERROR_INV_DDF_VERSION.
      throw e;
    }
    return ver;
  }

  /**
   * Validate the preferences file path, and look for the file in the default location if necessary. This will check for the file in the current
   * directory, as well as the default ddf location.
   * 
   * @param filePath the file path string to validate
   * @return true if the file path was valid, false if otherwise
   */
  public static boolean validatePrefsFilePath(String filePath) {
    String msg = null;
    // A code of -1 means the file was not found. A code of 1 means it was found in
    // DDFConstants.DIRECTORY_PATH_DEFAULT instead. Any other code is accepted without logging.
    int returnCode = DDFUtilities.validatePropertyFilePath(filePath, "file");
    if (returnCode == -1) {
      msg = "The user preferences property file was either missing or could not be found, " + filePath;
      MYLOGGER.severe(msg);
      return false;
    } else if (returnCode == 1) {
      msg = "WARNING: The preferences property file, " + filePath
          + ", was not found in the path provided.  However, it was found in the default user directory, "
          + DDFConstants.DIRECTORY_PATH_DEFAULT + " and will be used from there.";
      MYLOGGER.log(Level.WARNING, msg);
    }
    return true;
  }

  /**
   * A wrapper to validate the ds.path property
   * 
   * @param confRetrieve current configuration retrieve of active connection
   * @return 0 if the base path is valid, otherwise an error code
   */
  public static int validateDirectorBasePath(IDSConfigurationRetrieve confRetrieve) {
    // A null retrieve returns the literal 5 rather than a DDFConstants code.
    if (confRetrieve == null) {
      return 5;
    }

    try {
      // Both a false result and an InvokerException log the same warning, which includes ds.path
      // from the cached user preferences, and both return ERROR_INV_SD_PATH. The user preferences
      // must therefore be cached before this is called.
      if (!confRetrieve.validateSystemsDirectorBasePath()) {
        MYLOGGER.log(
            Level.WARNING,
            MessageFormat.format(DDFCache.getMri().getString("DDF1008"),
                DDFCache.getUserPrefsProps().getProperty("ds.path"))
                + " " + DDFCache.getMri().getString("DDF514"));
        return DDFConstants.ERROR_INV_SD_PATH;
      }
    } catch (InvokerException e) {
      MYLOGGER.log(Level.SEVERE, "*** Exception thrown during Director base path valdation ***", e);
      MYLOGGER.log(Level.WARNING,
          MessageFormat.format(DDFCache.getMri().getString("DDF1008"),
              DDFCache.getUserPrefsProps().getProperty("ds.path"))
              + " " + DDFCache.getMri().getString("DDF514"));
      return DDFConstants.ERROR_INV_SD_PATH;
    }

    return 0;
  }
}
