package com.ibm.ddf;

import com.ibm.ddf.consistency.ConsistencyModule;
import com.ibm.ddf.consistency.IDDFConsistency;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.consistency.rule.XMLRuleParser;
import com.ibm.ddf.health.HealthModule;
import com.ibm.ddf.health.IDDFHealth;
import com.ibm.ddf.pd.IDDFPD;
import com.ibm.ddf.pd.PDModule;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public abstract class DDF implements IDDF {

  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

  /**
   * Loads the message bundle for the default locale into the cache
   */
  protected DDF() {
    // Every message lookup through DDFCache.getMri() depends on this bundle, so it must be set
    // before any load or connect method runs.
    DDFCache.setMri(ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault()));
  }

  @Override
  public int loadDDFSettings() {

    DDFService.setConstantsToCache();

    int result = ConfigurationService.loadDDFConfigProperties();
    // This runs before the result check, so log settings are updated even when the configuration
    // load failed.
    DDFLogUtils.updateLogSettings();
    if (result != 0) {
      MYLOGGER.log(Level.SEVERE, "failed to load condifurational properties");
      return result;
    }

    result = ConfigurationService.loadPropertyTypesProperties();
    if (result != 0) {
      MYLOGGER.log(Level.SEVERE, "failed to load property types properties");
      return result;
    }

    result = ConfigurationService.loadDDFVersionProperties();
    if (result != 0) {
      MYLOGGER.log(Level.SEVERE, "failed to load DDF version properties");
      return result;
    }

    // The loads stop at the first failure and return its code: 16 for configuration, 3 for
    // property types, 10 for version. loadProperties runs only after all three succeed.
    return loadProperties(); // delegates to the implementation
  }

  @Override
  public int connect(DDFProperties preferences) {

    // reset invokers for first call or for re-call
    DDFCache.setDSCLIInvoker(null);
    DDFCache.setRESTInvoker(null);
    DDFCache.setExternalInvoker(null);
    DDFCache.setMERetreive(null);
    DDFCache.setDCMRetreive(null);
    // Reset the CIM invoker and retrieve
    DDFCache.setCimInvoker(null);
    DDFCache.setCimRetreive(null);

    // The preferences are cached before logging. Passing null overrides makes every key appear as
    // a config file property.
    cacheDDFSettings(preferences);
    // Log preferences
    ConfigurationService.logProperties(DDFCache.getUserPrefsProps(), null);

    return connect(); // delegates to the implementation
  }

  protected int connectToDS() {
    String[] creds = DDFUtilities.getDirCliCredentials();
    // The credentials must have exactly four entries; any other count returns 15.
    if (creds.length != 4) {
      return DDFConstants.ERROR_INV_SD_CREDS;
    }

    // If the simulatorOnly is not detected, assume false
    boolean simulatorOnly = Boolean.parseBoolean(DDFCache.getDdfConfigurationProps().getProperty(
        "simulationOnly"));

    // detects the presence of simulation mode
    DDFCache.setOfflineDBMode(simulatorOnly);

    // Create a command client for the invokers
    int result = DDFService.setupCmdClient();

    // In simulation mode the setupCmdClient result is ignored, and Director setup and invoker
    // creation are skipped, so the method returns 0.
    if (!DDFCache.isOfflineDBMode()) {
      if (result != 0)
        return result;
    }

    if (!DDFCache.isOfflineDBMode()) {
      result = loadDirectorSetup();
      if (result != 0) {
        return result;
      }
    }

    if (!DDFCache.isOfflineDBMode()) {
      result = DDFService.setUpCLIAndRESTInvokers(DDFCache.getCommandClient());
      if (result != 0) {
        return result;
      }
    }

    return 0;
  }

  /**
   * Stops at the first non-zero step and returns its code. The result of loading the plugin
   * version is not checked.
   */
  protected int loadDirectorSetup() {
    // Load the DDF Plugin
    DDFService.loadDDFPluginVersion(DDFCache.getConfigurationRetrieve());

    // Load the IP address
    int result = DDFService.loadDirectorIPAddress(DDFCache.getConfigurationRetrieve());
    if (result != 0) {
      MYLOGGER.log(Level.WARNING, "failed to load Director Server IP address");
      return result;
    }

    // Load the Director Server version
    result = DDFService.loadDirectorServerVersion(DDFCache.getConfigurationRetrieve());
    if (result != 0) {
      MYLOGGER.log(Level.WARNING, "failed to load Director Server version");
      return result;
    }

    // Check if DS is HMS enabled
    result = DDFService.isDSGlobal(DDFCache.getConfigurationRetrieve());
    if (result != 0) {
      MYLOGGER.log(Level.WARNING, "DDF does not support diagnosing Director server that is HMS enabled");
      return result;
    }
    return 0;
  }

  /**
   * parses the rules file, saves the rules to the cache then delegate to implementation of loadRules to do the rest
   * 
   * @param userRulesFile the rules file to use, or null for the default rules file
   * @return the result of loadRules, or an error code if the rules could not be loaded
   */
  @Override
  public int loadDDFRules(String userRulesFile) {

    FileInputStream fis = null;
    try {
      // Use the provided file if it is not null, otherwise use the default rules file
      if (userRulesFile == null) {
        fis = new FileInputStream(DDFConstants.DDF_CONSISTENCY_FOLDER + File.separator + "rules.xml");
      } else {
        fis = new FileInputStream(userRulesFile);
      }

      // Rules are cached only after a successful parse. On failure, the previously cached rules
      // stay and 8 is returned.
      DDFCache.setRules(XMLRuleParser.parseRules(fis));

    } catch (FileNotFoundException e) {
      MYLOGGER.log(Level.SEVERE, "*** Unable to load XML rules file for the Checker to use ***", e);
      DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1015")
          + DDFCache.getMri().getString("DDF514"));
      return DDFConstants.ERROR_INV_RULE_XML; // Rules file was not found or was not readable
    } catch (RuleParserException e) {
      MYLOGGER.log(Level.SEVERE, "*** A failure occurred while parsing XML rules ***", e);
      DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1017")
          + DDFCache.getMri().getString("DDF514"));
      return DDFConstants.ERROR_INV_RULE_XML;
    } finally {
      // A close failure is logged at FINEST and does not change the return value.
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException e) {
        MYLOGGER.log(Level.FINEST, "***IO Exception occurred***", e);
      }
    }

    // Reached only after the rules are cached and the stream is closed.
    return loadRules();
  }

  @Override
  public IDDFConsistency getConsistencyModule(String userRulesFile) {
    return new ConsistencyModule(userRulesFile);
  }

  @Override
  public IDDFPD getPDModule() {
    return new PDModule();
  }

  @Override
  public IDDFHealth getHealthModule() {
    return new HealthModule();
  }

  /**
   * Save the preferences properties given to the cache
   * 
   * @param preferences The preferences to cache
   */
  private void cacheDDFSettings(DDFProperties preferences) {
    // Copy all the given properties into a fresh set of cached preferences
    DDFCache.setUserPrefsProps(new DDFProperties());

    DDFProperties userPrefs = DDFCache.getUserPrefsProps();
    // Copies each entry into a new object, so later puts or removes on preferences do not change
    // the cached set. A null preferences argument throws NullPointerException here.
    for (Object key : preferences.keySet()) {
      userPrefs.put(key, preferences.get(key));
    }
  }

  protected abstract int connect();

  protected abstract int loadProperties();

  protected abstract int loadRules();
}
