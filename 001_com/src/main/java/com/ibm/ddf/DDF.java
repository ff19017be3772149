/*
 * Provides the single entry point of the DDF API. One eagerly created instance loads the message
 * bundle into DDFCache, loads settings, connects to the Director server and hands out module
 * objects. connect reads the DDF configuration properties from DDFCache, so they must have been
 * loaded before it is called. Connection setup is delegated to DDFService and
 * ConfigurationService. Each step returns 0 on success or the nonzero code of the first step that
 * failed.
 */
package com.ibm.ddf;

import com.ibm.ddf.consistency.ConsistencyModule;
import com.ibm.ddf.consistency.IDDFConsistency;
import com.ibm.ddf.health.HealthModule;
import com.ibm.ddf.health.IDDFHealth;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.pd.IDDFPD;
import com.ibm.ddf.pd.PDModule;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DDF class is the main class of DDF API.
 * it implements singleton pattern
 *
 */
public final class DDF implements IDDF{
	
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
    /**
     * Created when the class initializes, so the constructor and its message bundle setup have run
     * before any getInstance caller gets the object.
     */
    private static DDF instance = new DDF();
    
	/**
	 * 
	 * @return single instance
	 */
	public static DDF getInstance(){
		return instance;
	}
	
	/**
	 * private ctor
	 */
	private DDF(){
		// The bundle follows the JVM default locale; a missing bundle makes getBundle throw
		// MissingResourceException during class initialization.
		ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages",Locale.getDefault());
		DDFCache.setMri(mri);
	}
	
	/**
	 * Loading DDF settings.
	 * 
	 * @return Success indicator
	 */
	@Override
	public int loadDDFSettings() {
		DDFService.setConstantsToCache();
		int result = DDFService.loadProperties();
        // Both branches return result; the check only adds a log entry on failure.
        if (result != 0) {
            MYLOGGER.log(Level.SEVERE, "failed to load properties");
            return result;
        }
        return result;
	}
	
    /**
     * Attempts to connect to Director Server
     * 
     * @param preferences Director Server connection preferences 
     * @return 0 connection successful
     * >0 connection failed or connection does not exist to be returned.
     */
    @Override
    public int connect(DDFProperties preferences) {
    	// Invokers and retrievers left from an earlier connect are cleared first, so a failed
    	// reconnect does not leave the old ones in the cache.
    	DDFCache.setDSCLIInvoker(null);
        DDFCache.setRESTInvoker(null);
        DDFCache.setExternalInvoker(null);
        DDFCache.setMERetreive(null);
        DDFCache.setDCMRetreive(null);
        setDSSettings(preferences);
		// Passing null overrides means every preference is logged as a config file property, with
		// password values masked.
		ConfigurationService.logProperties(DDFCache.getUserPrefsProps(), null);
        return connectToDS();
	}
    
    /**
     * Sets director server settings provided by user 
     * 
     * @param preferences Director Server connection preferences
     */
    private void setDSSettings(DDFProperties preferences) {
    	// Preferences are copied into a new DDFProperties rather than stored by reference; a null
    	// preferences argument throws NullPointerException at the key iteration.
    	DDFCache.setUserPrefsProps(new DDFProperties());
		DDFProperties userPrefs = DDFCache.getUserPrefsProps();
		Iterator<Object> iter = preferences.keySet().iterator();
		while(iter.hasNext()){
			Object key = iter.next();
			userPrefs.put(key, preferences.get(key));
		}
    }

	private int connectToDS() {
		String[] creds = DDFUtilities.getDirCliCredentials();
        // Anything other than exactly four credential entries returns 15 before any connection
        // attempt.
        if (creds.length != 4) {
            return 15;
        }
        
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing
        // simulationOnly key means online mode.
        boolean simulatorOnly = Boolean.parseBoolean(DDFCache.getDdfConfigurationProps().getProperty("simulationOnly"));
        
        DDFCache.setOfflineDBMode(simulatorOnly);

        // In offline mode a failing command client setup is ignored, and the method returns 0
        // because the remaining steps are skipped.
        int result = DDFService.setupCmdClient();
        if (!DDFCache.isOfflineDBMode() && result != 0) {
            return result;
        }
        if(!DDFCache.isOfflineDBMode()){
            result = loadDirectorSetup();
            if (result != 0) {
                return result;
            }
        }
        if(!DDFCache.isOfflineDBMode()){
        	result = DDFService.setUpCLIAndRESTInvokers(DDFCache.getCommandClient());
            if (result != 0) {
                return result;
            }
        }
        return 0;
		
	}

	private int loadDirectorSetup() {
		// The plugin version result is not checked; the steps after it stop at the first nonzero
		// code.
		DDFService.loadDDFPluginVersion(DDFCache.getConfigurationRetrieve());
        int result = DDFService.loadDirectorIPAddress(DDFCache.getConfigurationRetrieve());
        if (result != 0) {
            MYLOGGER.log(Level.WARNING, "failed to load Director Server IP address");
            return result;
        }
        
        result = ConfigurationService.validateDirectorBasePath(DDFCache.getConfigurationRetrieve());
        if (result != 0) {
            // A bad Director base path also disables the CLI invoker before the code is returned.
            DSCLIInvoker.setDisabled(true);             
            MYLOGGER.log(Level.WARNING, "failed validating Director Server home directory");
            return result;
        }
        
        result = DDFService.loadDirectorServerVersion(DDFCache.getConfigurationRetrieve());
        if (result != 0) {
            MYLOGGER.log(Level.WARNING, "failed to load Director Server version");
            return result;
        }
        
        result = DDFService.isDSGlobal(DDFCache.getConfigurationRetrieve());
        if (result != 0) {
            MYLOGGER.log(Level.WARNING, "DDF does not support diagnosing Director server that is HMS enabled");
            return result;
        }
        return 0;
	}

	@Override
	public IDDFConsistency getConsistencyModule() {
		// Each call builds a new module; none is cached.
		return new ConsistencyModule();
	}

	@Override
	public IDDFPD getPDModule() {
		return new PDModule();
	}

	@Override
	public IDDFHealth getHealthModule() {
		return new HealthModule();
	}

}
