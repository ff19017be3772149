/*
 * Keeps process-wide settings in static fields: file paths, loaded property sets, the message
 * bundle, database connection details, parsed rules and queries, invokers and retrievers, timeouts
 * and mode flags. Each value is written through a setter by other code and read back through the
 * matching getter; no method here loads, derives or checks anything. Until its setter runs, each
 * getter returns the field's start value: null for objects, zero for numbers, false for flags, an
 * empty list for the rule and query lists, and "0.0" for the plugin version. No member locks, so
 * values are meant to be set before the readers that depend on them run. The invoker caching
 * switch is a plain flag, while cleaning the invoker cache goes to the DDFInvokersCache singleton.
 */
package com.ibm.ddf.utils;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.consistency.query.QueryRecord;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.MERetreive;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.invokers.rest.DSRESTInvoker;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.ngp.invokers.CMMCLIInvoker;
import com.ibm.ddf.ngp.invokers.CimSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Static cache for the different configuration required by DDF consistency
 * objects
 *
 */
public class DDFCache {

	/**
	 * The six timeouts stay at zero until a setter runs, and no unit is fixed by this class.
	 */
	private static int restIsAliveTimeout;
	private static int sshIsAliveTimeout;
	private static int dcomIsAliveTimeout;
	private static int shortTimeout;
	private static int mediumTimeout;
	private static int longTimeout;

	/**
	 * The path of the ddf configuration file
	 */
	private static String ddfConfigFilePath = null;

	/**
	 * The path of the property types file
	 */
	private static String PropertyTypesFilePath = null;

	/**
	 * The path of the version file
	 */
	private static String DDFVersionFilePath = null;

	/**
	 * The user preferences properties
	 */
	private static DDFProperties UserPrefsProps = null;

	/**
	 * The ddf configuration properties
	 */
	private static DDFProperties DdfConfProps = null;

	/**
	 * The configuration property types properties
	 */
	private static DDFProperties ConfPropertyTypes = null;

	/**
	 * The system director version
	 */
	private static VRMF SystemDirectorVersion = null;

	/**
	 * The system director os type
	 */
	private static DDFConstants.OS_TYPES SystemDirectorOsType = null;

	/**
	 * The director server ip address to connect to.
	 */
	private static String SystemDirectorIpAddress = null;

	/**
	 * The properties holding the DDF version
	 */
	private static DDFProperties DDFVersionProperties = null;

	/**
	 * The DDF plugin version
	 */
	private static String DDFPluginVersion = "0.0";

	/**
	 * The type of the DB which the DDF uses
	 */
	private static DDFConstants.DB_TYPES dbType = null;

	/**
	 * The jdbc schema name
	 */
	private static String dbSchemaName = null;

	/**
	 * The JDBC connection URL
	 */
	private static String jdbcUrl = null;

	/**
	 * The JDBC driver used to connect DB
	 */
	private static String jdbcDriver = null;

	/**
	 * The manager text resource bundle
	 */
	private static ResourceBundle mri = null;

	/**
	 * Parsed user defined rules cache
	 */
	private static List<RuleRecord> Rules = new ArrayList<RuleRecord>();

	/**
	 * Declared and parsed user defined queries
	 */
	private static List<QueryRecord> Queries = new ArrayList<QueryRecord>();

	/**
	 * The local command client invoker
	 */
	private static ICommandClient client = null;

	/**
	 * The storage configuration retrieve
	 */
	private static IDSConfigurationRetrieve config = null;

	/**
	 * The return code
	 */
	private static int ReturnCode = 0;

	/**
	 * The database schema properties
	 */
	private static DDFProperties DBSchemaProperties = null;

	/**
	 * The database schema file path
	 */
	private static String DBSchemaFilePath = null;

	/**
	 * The DCM retrieve command 
	 */
	private static IDSRetrieve DCMRetrieve = null;

	/**
	 * The ME retrieve command
	 */
	private static IDSRetrieve MERetrieve = null;

	/**
	 * The cli command invoker
	 */
	private static DSCLIInvoker DSCLInvoker = null;

	/**
	 * The rest command invoker
	 */
	private static DSRESTInvoker DSRESTInvoker = null;
	
	/**
	 * Set and read through setExternalInvoker and getExternalInvoker; null until set.
	 */
	private static IExternalInvoker ExternalInvoker = null;
	
	/**
	 * The CIM invoker and retrieve of the chassis management module (NGP product)
	 */
	private static IDSInvoker CimInvoker = null;
	/**
	 * Set and read through setCimRetreive and getCimRetreive, separate from CimInvoker, which has
	 * a setter here but no getter.
	 */
	private static IDSRetrieve CimRetrieve = null;

	/**
	 * The command line invoker of the chassis management module (NGP product)
	 */
	private static CMMCLIInvoker CMMInvoker = null;

	/**
	 * The CIM classes and their key properties, as the NGP product defines them
	 */
	private static CimSchema cimSchema = null;

	/**
	 * Parsed rules of the chassis management module CIM checks
	 */
	private static List<RuleRecord> CMMCimRules = new ArrayList<RuleRecord>();

	/**
	 * If true, output is suppressed
	 */
	private static boolean Suppress = false;

	/**
	 * If true, the offline DB mode is on
	 */
	private static boolean offlineDBMode = false;

	/**
	 * Starts disabled and changes only through enableInvokersCaching and disableInovkersCaching.
	 */
	private static boolean isInvokersCachingEnabled = false;
	
	
	public static String getDBSchemaFilePath() {
		return DBSchemaFilePath;
	}

	public static void setDBSchemaFilePath(String dBSchemaFilePath) {
		DBSchemaFilePath = dBSchemaFilePath;
	}

	/**
	 * Returns the stored DDFProperties typed as java.util.Properties, so callers see only the
	 * Properties methods without a cast; the same holds for the other Properties getters here.
	 */
	public static Properties getDBSchemaProperties() {
		return DBSchemaProperties;
	}

	public static void setDBSchemaProperties(DDFProperties dBSchemaProperties) {
		DBSchemaProperties = dBSchemaProperties;
	}

	/**
	 * The stored VRMF object is kept by reference and returned by getDirectorVersion.
	 */
	public static void setDirectorVersion(VRMF version) {
		SystemDirectorVersion = version;
	}

	public static VRMF getDirectorVersion() {
		return SystemDirectorVersion;
	}

	public static String getDdfConfigFilePath() {
		return ddfConfigFilePath;
	}

	public static void setDdfConfigFilePath(String ddfConfigFilePath) {
		DDFCache.ddfConfigFilePath = ddfConfigFilePath;
	}

	public static String getPropertyTypesFilePath() {
		return PropertyTypesFilePath;
	}

	/**
	 * Despite the parameter name, this sets the property types file path returned by
	 * getPropertyTypesFilePath.
	 */
	public static void setPropertyTypesFilePath(String prefsFilePath) {
		PropertyTypesFilePath = prefsFilePath;
	}

	public static String getDDFVersionFilePath() {
		return DDFVersionFilePath;
	}

	public static void setDDFVersionFilePath(String versionFilePath) {
		DDFVersionFilePath = versionFilePath;
	}

	public static DDFProperties getUserPrefsProps() {
		return UserPrefsProps;
	}

	public static void setUserPrefsProps(DDFProperties userPrefsProps) {
		UserPrefsProps = userPrefsProps;
	}

	public static Properties getDdfConfigurationProps() {
		return DdfConfProps;
	}

	public static void setDdfConfigurationProps(DDFProperties ddfConfProps) {
		DdfConfProps = ddfConfProps;
	}

	public static Properties getConfPropertyTypesProps() {
		return ConfPropertyTypes;
	}

	public static void setConfPropertyTypesProps(DDFProperties confPropertyTypes) {
		ConfPropertyTypes = confPropertyTypes;
	}

	public static void setDirectorIPAddress(String ipAddress) {
		SystemDirectorIpAddress = ipAddress;
	}

	public static String getDirectorIPAddress() {
		return SystemDirectorIpAddress;
	}

	public static void setDDFVersionProps(DDFProperties versionProperties) {
		DDFVersionProperties = versionProperties;
	}

	public static String getDDFVersion() {
		// Reads the "version" key from the properties given to setDDFVersionProps; calling this
		// before that setter throws NullPointerException, and a missing key gives null.
		return DDFVersionProperties.getProperty("version");
	}

	public static void setDDFPluginVersion(String version) {
		DDFPluginVersion = version;
	}

	/**
	 * Returns "0.0" until setDDFPluginVersion stores another value.
	 */
	public static String getDDFPluginVersion() {
		return DDFPluginVersion;
	}

	public static ResourceBundle getMri() {
		return mri;
	}

	public static void setMri(ResourceBundle mri) {
		DDFCache.mri = mri;
	}

	public static ICommandClient getCommandClient() {
		return client;
	}

	public static void setCommandClient(ICommandClient client) {
		DDFCache.client = client;
	}

	public static IDSConfigurationRetrieve getConfigurationRetrieve() {
		return config;
	}

	public static void setConfigurationRetrieve(IDSConfigurationRetrieve confRetrieve) {
		DDFCache.config = confRetrieve;
	}

	public static IDSRetrieve getDCMRetreive() {
		return DCMRetrieve;
	}

	/**
	 * Accepts only the concrete DCMRetreive type but stores and returns it as the IDSRetrieve
	 * interface.
	 */
	public static void setDCMRetreive(DCMRetreive dcmRetreive) {
		DCMRetrieve = dcmRetreive;
	}

	public static IDSRetrieve getMERetreive() {
		return MERetrieve;
	}

	/**
	 * As with the DCM retrieve, the concrete MERetreive is stored behind the IDSRetrieve
	 * interface.
	 */
	public static void setMERetreive(MERetreive meRetreive) {
		MERetrieve = meRetreive;
	}

	/**
	 * The CLI invoker and the REST invoker are held in separate fields, so setting one leaves the
	 * other unchanged.
	 */
	public static void setDSCLIInvoker(DSCLIInvoker invoker) {
		DSCLInvoker = invoker;
	}

	public static void setRESTInvoker(DSRESTInvoker invoker) {
		DSRESTInvoker = invoker;
	}

	public static DSRESTInvoker getDSRestInvoker() {
		return DSRESTInvoker;
	}

	public static DSCLIInvoker getDSCLIInvoker() {
		return DSCLInvoker;
	}

	public static IExternalInvoker getExternalInvoker() {
		return ExternalInvoker;
	}
	
	/**
	 * Replaces the list reference rather than copying it, so later changes the caller makes to
	 * that list show through getRules; null is stored as given.
	 */
	public static void setRules(List<RuleRecord> rules) {
		Rules = rules;
	}

	/**
	 * Returns the live list held here, so changes made through it are seen by every later caller.
	 */
	public static List<RuleRecord> getRules() {
		return Rules;
	}

	/**
	 * Like setRules, this keeps the caller's list itself, and null is accepted.
	 */
	public static void setQueries(List<QueryRecord> queries) {
		Queries = queries;
	}

	public static List<QueryRecord> getQueries() {
		return Queries;
	}

	/**
	 * A single shared code starting at zero; each call overwrites the previous value.
	 */
	public static void setReturnCode(int rc) {
		ReturnCode = rc;
	}
	
	public static int getReturnCode() {
		return ReturnCode;
	}

	/**
	 * Stores the flag read back by isSuppressed; it starts false.
	 */
	public static void setSuppressed(boolean supress) {
		Suppress = supress;
	}
	
	public static boolean isSuppressed() {
		return Suppress;
	}

	public static void setExternalInvoker(IExternalInvoker invoker) {
		DDFCache.ExternalInvoker = invoker;
	}

	public static DDFConstants.DB_TYPES getDbType() {
		return dbType;
	}

	public static void setDbType(DDFConstants.DB_TYPES dbType) {
		DDFCache.dbType = dbType;
	}

	public static String getDbSchemaName() {
		return dbSchemaName;
	}

	public static void setDbSchemaName(String dbSchemaName) {
		DDFCache.dbSchemaName = dbSchemaName;
	}

	public static String getJdbcUrl() {
		return jdbcUrl;
	}

	public static void setJdbcUrl(String jdbcUrl) {
		DDFCache.jdbcUrl = jdbcUrl;
	}

	public static String getJdbcDriver() {
		return jdbcDriver;
	}

	public static void setJdbcDriver(String jdbcDriver) {
		DDFCache.jdbcDriver = jdbcDriver;
	}

	public static DDFConstants.OS_TYPES getSystemDirectorOsType() {
		return SystemDirectorOsType;
	}

	public static void setSystemDirectorOsType(DDFConstants.OS_TYPES systemDirectorOsType) {
		SystemDirectorOsType = systemDirectorOsType;
	}
	
	public static boolean isOfflineDBMode() {
		return offlineDBMode;
	}

	/**
	 * Only records the mode; what offline DB mode changes is decided by the code that reads
	 * isOfflineDBMode.
	 */
	public static void setOfflineDBMode(boolean offlineDB) {
		offlineDBMode = offlineDB;
	}

	public static int getRestIsAliveTimeout() {
		return restIsAliveTimeout;
	}

	public static void setRestIsAliveTimeout(int restIsAliveTimeout) {
		DDFCache.restIsAliveTimeout = restIsAliveTimeout;
	}

	public static int getSshIsAliveTimeout() {
		return sshIsAliveTimeout;
	}

	public static void setSshIsAliveTimeout(int sshIsAliveTimeout) {
		DDFCache.sshIsAliveTimeout = sshIsAliveTimeout;
	}

	public static int getDcomIsAliveTimeout() {
		return dcomIsAliveTimeout;
	}

	public static void setDcomIsAliveTimeout(int dcomIsAliveTimeout) {
		DDFCache.dcomIsAliveTimeout = dcomIsAliveTimeout;
	}

	public static void setCimInvoker(IDSInvoker invoker) {
		CimInvoker = invoker;
	}

	public static IDSRetrieve getCimRetreive() {
		return CimRetrieve;
	}

	public static void setCimRetreive(IDSRetrieve cimRetreive) {
		CimRetrieve = cimRetreive;
	}

	public static CMMCLIInvoker getCMMInvoker() {
		return CMMInvoker;
	}

	public static void setCMMInvoker(CMMCLIInvoker invoker) {
		CMMInvoker = invoker;
	}

	public static CimSchema getCimSchema() {
		return cimSchema;
	}

	public static void setCimSchema(CimSchema schema) {
		cimSchema = schema;
	}

	public static List<RuleRecord> getCMMCimRules() {
		return CMMCimRules;
	}

	/**
	 * Replaces the CIM rule list reference in the same way setRules does, with no copy.
	 */
	public static void setCMMCimRules(List<RuleRecord> rules) {
		CMMCimRules = rules;
	}

	public static int getShortTimeout() {
		return shortTimeout;
	}

	public static void setShortTimeout(int shortTimeout) {
		DDFCache.shortTimeout = shortTimeout;
	}

	public static int getMediumTimeout() {
		return mediumTimeout;
	}

	public static void setMediumTimeout(int mediumTimeout) {
		DDFCache.mediumTimeout = mediumTimeout;
	}

	public static int getLongTimeout() {
		return longTimeout;
	}

	public static void setLongTimeout(int longTimeout) {
		DDFCache.longTimeout = longTimeout;
	}

	/**
	 * Only sets the flag; the invoker cache itself is held by DDFInvokersCache.
	 */
	public static void enableInvokersCaching() {
		DDFCache.isInvokersCachingEnabled = true;
	}
	
	/**
	 * Clearing the flag leaves entries already held in DDFInvokersCache until cleanInvokersCache
	 * is called.
	 */
	public static void disableInovkersCaching() {
		DDFCache.isInvokersCachingEnabled = false;
	}
	
	public static boolean isInvokersCachingEnabled() {
		return isInvokersCachingEnabled;
	}

	/**
	 * Delegates to the DDFInvokersCache singleton whatever the caching flag holds, so it also runs
	 * when caching is disabled.
	 */
	public static void cleanInvokersCache() {
		DDFInvokersCache.getInstance().cleanInvokersCache();
	}
}
