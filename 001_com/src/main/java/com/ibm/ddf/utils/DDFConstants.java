/*
 * Holds the shared constants of the tool as static fields and small enums, so it has no state or
 * call order beyond class loading. It collects director version strings with regex patterns that
 * recognise whether hierarchical management is on, file names and folder paths built once from the
 * working directory, property keys for the configuration and connection settings, smcli command
 * words, application arguments, report suffixes and numeric exit codes. TIMEOUTTYPE pairs each
 * timeout with the configuration key it is read under.
 */
package com.ibm.ddf.utils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Only static members, so callers use DDFConstants.NAME without creating an instance.
 */
public class DDFConstants {

	public static enum OS_TYPES {
		WINDOWS, LINUX, AIX
	};

	public static enum DB_TYPES {
		DB2, DERBY, MSSQL
	};

	/* DIRECTOR CONSTANTS */
	public static final String DIRECTOR_VERSION_FILE = "version.srv";
	public static final String DS_VER_6211 = "6.2.1.1";
	public static final String DS_VER_6212 = "6.2.1.2";
	public static final String DS_VER_6300 = "6.3.0.0";
	public static final String DS_VER_6320 = "6.3.2.0";
	/**
	 * The leading and trailing .* let Matcher.matches() accept a whole line that contains the
	 * phrase; with no DOTALL flag, . does not cross line breaks, so text spanning several lines
	 * matches only through find().
	 */
	public static final Pattern notGlobalPattern6211 = Pattern
			.compile(".*Hierarchical Management is not enabled on Director Server.*");
	/**
	 * Compiled without CASE_INSENSITIVE, so "Hierarchical management" here and "Hierarchical
	 * Management" in the 6211 pattern cannot be served by one pattern.
	 */
	public static final Pattern notGlobalPattern6300 = Pattern
			.compile(".*Hierarchical management is not enabled on the server.*");
	/**
	 * "is not enabled" does not contain the substring "is enabled", so a not-enabled message never
	 * matches this pattern or isGlobalPattern6300.
	 */
	public static final Pattern isGlobalPattern6211 = Pattern
			.compile(".*Hierarchical Management is enabled on Director Server.*");
	public static final Pattern isGlobalPattern6300 = Pattern
			.compile(".*Hierarchical management is enabled on the server.*");
	/**
	 * Declared as CharSequence rather than String, so code that needs a String must call
	 * toString() on it.
	 */
	public static final CharSequence DS_VERSION_INFO_FILE = "smprod.ver";
	/**
	 * Read once at class initialisation from line.separator: "\r\n" on Windows and "\n" on Linux
	 * or AIX.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

	/* DDF CONSTANTS */
	public static final String DDF_PLUGIN_VERSION_NA = "0.0";
	
	/* DDF PROPERTIES FILENAMES */
	public static final String PD_FLOW_PROPERTY_FILENAME_DEFAULT = "pd-flow.xml";
	/**
	 * A ResourceBundle base name in dotted package form, not a file path.
	 */
	public static final String DDF_RESOURCEBUNDLE = "com.ibm.ddf.mri.ddf_messages";
	/**
	 * Captured when the class initialises; later changes to user.dir are not seen, and every
	 * folder constant below is built from this value.
	 */
	public static final String DIRECTORY_PATH_DEFAULT = System.getProperty("user.dir");
	public static final String RULE_PROPERTY_FILENAME_DEFAULT = "rules.xml";
	public static final String RULE_SCHEMA_PROPERTY_FILENAME_DEFAULT = "rules.xsd";
	public static final String QUERY_PROPERTY_FILENAME_DEFAULT = "query.properties";
	public static final String USER_PROPERTY_FILENAME_DEFAULT = "CLI_userPrefs.properties";
	public static final String DDF_CONFIG_FILENAME_DEFAULT = "ddfConfiguration.properties";
	/* Name of property file containing version information */
	public static final String DDF_VERSION_PROPERTY_FILENAME_DEFAULT = "version.properties";
	public static final String CONF_PROPERTYTYPES_FILENAME_DEFAULT = "property_types.properties";
	/**
	 * %g is the generation placeholder of java.util.logging.FileHandler, so rotated files are
	 * named consistencychecker.0.log, consistencychecker.1.log and so on.
	 */
	public static final String DDF_LOG_FILENAME_DEFAULT = "consistencychecker.%g.log";
	public static final String DB_SCHEMA_FILENAME_DEFAULT = "dbSchema.properties";
	
	/**
	 * With a working directory of /opt/ddf on Linux this is /opt/ddf/reports.
	 */
	public static final String DDF_REPORTS_FOLDER = DIRECTORY_PATH_DEFAULT + File.separator + "reports";
	/**
	 * Static finals initialise in textual order, so this line must stay below
	 * DIRECTORY_PATH_DEFAULT; the qualified reference would otherwise read null and give
	 * "null/logs".
	 */
	public static final String DDF_LOGS_FOLDER = DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + "logs";
	public static final String DDF_CONF_FOLDER = DIRECTORY_PATH_DEFAULT + File.separator + "conf";
	public static final String DDF_RESOURCES_FOLDER = DIRECTORY_PATH_DEFAULT + File.separator + "resources";
	/**
	 * Nested one level under resources, for example /opt/ddf/resources/consistency; it must stay
	 * below DDF_RESOURCES_FOLDER for the same ordering reason.
	 */
	public static final String DDF_CONSISTENCY_FOLDER = DDF_RESOURCES_FOLDER + File.separator + "consistency";
	public static final String DDF_PD_FOLDER = DDF_RESOURCES_FOLDER + File.separator + "pd";
	public static final String DDF_HEALTH_FOLDER = DDF_RESOURCES_FOLDER + File.separator + "health";

	/* SYSTEM PROPERTIES KEYS */
	public static final String DDF_SIMULATION_ONLY = "simulationOnly";
	/**
	 * A key name used for lookups, not a path.
	 */
	public static final String REPORT_DIRECTORY_PATH = "report.directory.path";
	/* System property key containing the operating system type of the director */
	public static final String SYS_DIRECTOR_OS_TYPE = "os.type";
	/* System property key containing folder where current director installed */
	public static final String SYS_DIRECTOR_PATH = "ds.path";
	/* System property key containing currently running director version */
	public static final String SYS_DIRECTOR_VERSION = "version";

	/* DDF PROPERTIES KEYS */
	public static final String COMMUNICATION = "communication";
	public static final String QUERY = "query";
	/**
	 * Same text as SYS_DIRECTOR_VERSION, so within one Properties object the two keys refer to the
	 * same entry.
	 */
	public static final String DDF_VERSION = "version";
	/**
	 * Read by DDFLogUtils.LogProps through Level.parse, which accepts a level name such as FINE or
	 * a numeric level; an unparsable value falls back to Level.ALL.
	 */
	public static final String DDF_LOG_LEVEL = "log.level";
	/**
	 * Parsed as an integer by LogProps, with 4 as its default.
	 */
	public static final String DDF_LOG_FILES_NUMBER = "log.file.number";
	public static final String DDF_LOG_FILE_SIZE = "log.file.size";
	/**
	 * Only "true" or "false", in any case, is accepted; any other value reports an error and keeps
	 * false.
	 */
	public static final String DDF_LOG_STACK_TRACE = "log.stackTrace";
	/**
	 * Caps how many stack frames the log formatter writes after " -> " separators; the default is
	 * 5.
	 */
	public static final String DDF_STACK_TRACE_ENTRIES_COUNT = "log.stackTrace.count";
	public static final String DDF_FIX_FORCE_REMOVE = "fix.force_remove";

	/* COMMUNICATION PROPERTIES KEYS */
	public static final String COMMUNICATION_LOCAL = "local";
	public static final String COMMUNICATION_SSH = "ssh";
	public static final String COMMUNICATION_DCOM = "dcom";
	/**
	 * The ds.* keys hold the director server connection and the ssh.* keys the SSH login; both
	 * sets are looked up under these exact strings.
	 */
	public static final String COMMUNICATION_DS_HOSTNAME = "ds.hostname";
	public static final String COMMUNICATION_DS_PORT = "ds.port";
	public static final String COMMUNICATION_DS_USERNAME = "ds.username";
	public static final String COMMUNICATION_DS_PASSWORD = "ds.password";
	public static final String COMMUNICATION_SSH_PORT = "ssh.port";
	public static final String COMMUNICATION_SSH_USERNAME = "ssh.username";
	public static final String COMMUNICATION_SSH_PASSWORD = "ssh.password";

	/* DIRECTOR CLI ARGS */
	public static final String DIRCLI_NAME = "smcli";
	public static final String DIRCLI_LSRESOURCES = "lsresources";
	public static final String DIRCLI_LSMEPS = "lsmeps";
	public static final String DIRCLI_LSRELATIONSHIPS = "lsrelationships2";
	public static final String DIRCLI_LSVER = "lsver";
	public static final String DIRCLI_RMRESOURCE = "rmresource";
	public static final String DIRCLI_RMSYSTEM = "rmsys";
	public static final String DIRCLI_DISCOVER = "discover";
	/**
	 * Options of the discover subcommand, one selecting by IP address and one by host name.
	 */
	public static final String DIRCLI_DISCOVER_IP = "-i";
	public static final String DIRCLI_DISCOVER_HOSTNAME = "-H";
	public static final String DIRCLI_COLLECT_INVENTORY = "collectinv";
	public static final String DIRCLI_ACCESSSYSTEM = "accesssys";

	/**
	 * Command names carrying the ddf_ prefix, kept separate from the plain director subcommands
	 * above.
	 */
	public static final String DIRCLI_DDF_LSRESOURCE = "ddf_lsresource";
	public static final String DIRCLI_DDF_LSRESOURCES = "ddf_lsresources";
	public static final String DIRCLI_DDF_LSMERESOURCE = "ddf_lsmeresource";
	public static final String DIRCLI_DDF_LSMERESOURCES = "ddf_lsmeresources";
	public static final String DIRCLI_DDF_LSVER = "ddf_lsver";

	/**
	 * Option flags that go with the ddf_ relationship queries: relation type, source and target.
	 */
	public static final String DIRCLI_DDF_RELATION_TYPE_ARG = "-rel";

	public static final String DIRCLI_DDF_RELATION_SOURCE_ARG = "-src";
	public static final String DIRCLI_DDF_RELATION_TARGET_ARG = "-tgt";
	
	/* SMSTATUS CONSTANTS */
	public static final String SMSTATUS = "smstatus";

	/* APPLICATION ARGUMENTS */
	public static final String ARG_CONSISTENCY_UTIL = "-consistency";
	/**
	 * Command-line flags recognised by the application, each including its leading dash.
	 */
	public static final String ARG_PD_UTIL = "-pd";
	public static final String ARG_VERSION = "-version";
	public static final String ARG_SUPPRESS_MODE = "-suppress";
	public static final String ARG_OFFLINE_DB_MODE = "-offlinedb";
	public static final String ARG_FIX_MODE = "-fix";
	/**
	 * Values that follow -fix: either "all", or a value starting with "rule=" or "error=" followed
	 * by the identifier it selects.
	 */
	public static final String ARG_FIX_MODE_ALL = "all";
	public static final String ARG_FIX_MODE_RULE_PREFIX = "rule=";
	public static final String ARG_FIX_MODE_ERROR_PREFIX = "error=";
	public static final String ARG_DIFF_MODE = "-diff";
	public static final String ARG_CONF_PROPERTIES = "-conf";
	public static final String ARG_OVERRIDE_OUTPUT_FILE = "-ofile";
	public static final String ARG_OVERRIDE_OUTPUT_PATH = "-opath";
	public static final String ARG_SIMULATE_READ = "-simread";
	public static final String ARG_SIMULATE_WRITE = "-simwrite";
	public static final String ARG_SUPRESS_VALIDATION = "-supval";
	public static final String ARG_DISABLE_CASH = "-discash";
	/**
	 * Two spellings that both request help.
	 */
	public static final String ARG_QUESTION = "-?";
	public static final String ARG_HELP = "--help";
	
	/* DDF QUERY CONSTANTS */
	public static final char QUERY_OPEN_PARENTHS = '(';
	public static final char QUERY_CLOSE_PARENTHS = ')';
	/**
	 * The allowed token count of a query runs from QUERY_MIN_TOKENS = 3 to QUERY_MAX_TOKENS = 10.
	 */
	public static final int QUERY_MAX_TOKENS = 10;
	public static final int QUERY_MIN_TOKENS = 3;
	/**
	 * Equals the -1 that InputStream.read and Reader.read return at end of stream.
	 */
	public static final int QUERY_STREAM_EOF = -1;
	
	/* FILE & DIRECTORY CONSTANTS */
	public static final String FILE = "file";
	public static final String DIRECTORY = "directory";

	/* JDBC CONSTANTS */
	public static final String JDBC_DB_TYPE = "db.dbtype";
	public static final String JDBC_USERNAME = "db.username";
	public static final String JDBC_PASSWORD = "db.password";
	public static final String JDBC_HOST = "db.host";
	public static final String JDBC_DB_NAME = "db.dbname";
	public static final String JDBC_PORT = "db.port";
	public static final String JDBC_DERBY_PATH = "db.derbypath";

	/* RESOURCE TYPE CONSTANTS */
	public static final String RESOURCE_TYPE_SERVER = "Server";
	public static final String RESOURCE_TYPE_OPERATINGSYSTEM = "OperatingSystem";
	public static final String RESOURCE_TYPE_REMOTESERVICEACCESSPOINT = "RemoteServiceAccessPoint";

	/*
	 * Constants for certain properties defined in the director
	 */
	/* Server OID */
	public static final String PROPID_OID = "OID";
	/* Server Guid */
	public static final String PROPID_GUID = "Guid";
	/* Server Name */
	public static final String PROPID_NAME = "Name";
	/* Server type */
	public static final String PROPID_OBJECTTYPE = "ObjectType";
	/* Server ipv4 */
	public static final String PROPID_IPV4ADDRESS = "IPv4Address";
	/* Server primary hostname */
	public static final String PROPID_PRIMARYHOSTNAME = "PrimaryHostname";
	/* Server hostname */
	public static final String PROPID_HOSTNAME = "HostName";
	/* Server access state */
	public static final String PROPID_ACCESSSTATE = "AccessState";
	/* Server access type */
	public static final String PROPID_ACCESSSTYPE = "AccessType";

	/*
	 * Specific properties (DDF's extension - that is a property that doesn't
	 * exsists in the director)
	 */
	public static final String PROPID_DDF_IPV4ADDRESS = "DDF_IPv4Address";
	/**
	 * Property ids with the DDF_ prefix are added by the tool rather than read from the director.
	 */
	public static final String PROPID_DDF_HOSTNAME = "DDF_Hostname";
	/* System SSH finger print (DDF's extension to director) */
	public static final String PROPID_SSH_FINGERPRINT = "SSHFingerprint";
	/* Resource System Id property */
	public static final String PROPID_SYSTEMID = "SystemId";
	/* Resource System Uuid property */
	public static final String PROPID_SYSTEMGUID = "SystemGuid";
	/**
	 * Values that the AccessType property can hold.
	 */
	public static final String PROPID_ACCESSSTYPE_SNMP = "SNMP";
	public static final String PROPID_ACCESSSTYPE_SMIS = "SMIS";

	/* Constants for types of properties */
	public static final String PROPTYPE_BOOLEAN = "boolean";
	public static final String PROPTYPE_STRING = "string";
	public static final String PROPTYPE_INT = "integer";
	public static final String PROPTYPE_USHORT = "unsignedShort";
	public static final String PROPTYPE_LONG = "long";
	public static final String PROPTYPE_DOUBLE = "double";
	public static final String PROPTYPE_STRINGARR = "string[]";
	public static final String PROPTYPE_INTARR = "integer[]";
	public static final String PROPTYPE_LONGARR = "long[]";
	public static final String PROPTYPE_BOOLEANARR = "boolean[]";
	/**
	 * Declared as Object, unlike the other type names, so comparing it with a String needs
	 * equals() rather than a String-typed parameter.
	 */
	public static final Object PROPTYPE_DOUBLEARR = "double[]";
	
	/* REPORT SUFFIX */
	public static final String REPORT_SUFFIX_HTML = "_rules.html";
	public static final String REPORT_SUFFIX_TXT = "_rules.txt";
	public static final String REPORT_FIX_RULE_SUFFIX_TXT = "_fixes.txt";
	public static final String REPORT_SUFFIX_QUERIES = "_queries.txt";
	public static final String REPORT_SUFFIX_DIFF_TEXT = "_rules.diff.txt";
	public static final String REPORT_SUFFIX_CASHDUMP = "_cashdump.bin";
	
	/* UTILITY CODES */
	/* Success code */

	public static final int SUCCESS = 0;

	/* Error Codes */
	public static final int ERROR_GENERAL = 1;
	/**
	 * Exit codes run without gaps from 1 to 18, all distinct from SUCCESS = 0, so a non-zero code
	 * identifies a single failure kind.
	 */
	public static final int ERROR_INV_USER_PREFS = 2;
	public static final int ERROR_INV_PROPERTY_PREFS = 3;
	public static final int ERROR_INV_SSH_PREFS = 4;
	public static final int ERROR_INV_SD_PREFS = 5;
	public static final int ERROR_INV_SD_PATH = 6;
	public static final int ERROR_INV_SD_VERSION = 7;
	public static final int ERROR_INV_RULE_XML = 8;
	public static final int ERROR_INV_QUERY_PROPERTIES = 9;
	public static final int ERROR_INV_DDF_VERSION = 10;
	public static final int ERROR_REPORT_GENERATION = 11;
	public static final int ERROR_INV_EXEC_ARGS = 12;
	public static final int ERROR_INV_DB_SCHEMA = 13;
	public static final int ERROR_DIFF_STATE_CHANGED = 14;
	public static final int ERROR_INV_SD_CREDS = 15;
	public static final int ERROR_INV_DDF_CONF_PREFS = 16;
	public static final int ERROR_DS_DOWN = 17;
	public static final int ERROR_DS_GLOBAL = 18;

	/**
	 * Names of the three ways of retrieving data: smcli, REST and database.
	 */
	public static final String CLI_RETRIEVE = "cli";
	public static final String REST_RETRIEVE = "rest";
	public static final String DB_RETRIEVE = "db";

	/* PD Constants */
	public static final String TABLE_NAME = "TableName";
	public static final String SCHEMA_NAME = "SchemaName";
	public static final String PARENT_TABLES = "ParentTables";
	public static final String PROP_ID = "PropId";
	public static final String HOSTS_RELATION = "Relation.Hosts";
	public static final String PRIMARY_KEY = "PrimaryKey";
	public static final String FOREIGN_KEY = "ForeignKey";
	public static final String UNKNOWN_STR = "Unknown";
	
	/* Timeout constants */
	public static final String REST_ISALIVE_TIMEOUT = "rest.isAliveTimeout";
	public static final String SSH_ISALIVE_TIMEOUT = "ssh.isAliveTimeout";
	public static final String SHORT_TIMEOUT = "shortCommandTimeout";
	public static final String MEDIUM_TIMEOUT = "mediumCommandTimeout";
	public static final String LONG_TIMEOUT = "longCommandTimeout";
	public static final String DCOM_ISALIVE_TIMEOUT = "dcom.isAliveTimeout";

	/**
	 * The timeouts of the DDF configuration file; getType gives the key each is read under.
	 */
	public static enum TIMEOUTTYPE {
		/**
		 * Inside the enum body the simple name REST_ISALIVE_TIMEOUT means the enum constant
		 * itself, so the DDFConstants. prefix is needed to reach the String field.
		 */
		REST_ISALIVE_TIMEOUT(DDFConstants.REST_ISALIVE_TIMEOUT),
		SSH_ISALIVE_TIMEOUT(DDFConstants.SSH_ISALIVE_TIMEOUT),
		DCOM_ISALIVE_TIMEOUT(DDFConstants.DCOM_ISALIVE_TIMEOUT),
		SHORT_TIMEOUT(DDFConstants.SHORT_TIMEOUT),
		MEDIUM_TIMEOUT(DDFConstants.MEDIUM_TIMEOUT),
		LONG_TIMEOUT(DDFConstants.LONG_TIMEOUT);

		/**
		 * The configuration key for this timeout, fixed at construction.
		 */
		private final String type;

		private TIMEOUTTYPE(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	};


}
