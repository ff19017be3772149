package com.ibm.ddf.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Loading this class resets the global LogManager, which removes every handler configured
 * elsewhere, including the root console handler. It then attaches one shared rotating file handler
 * to both loggers.
 */
public class DDFLogUtils {

	// Log file path is fixed, because the loggers are created during class static initialization
	private static final String LOG_FILENAME = DDFConstants.DDF_LOGS_FOLDER + File.separator + DDFConstants.DDF_LOG_FILENAME_DEFAULT;
			
	private static final int FILE_COUNT = 50;
	
	private static final int FILE_SIZE_MB = 10;
	
	/**
	 * 10 * 1048576 = 10485760 bytes per file, so 50 files hold up to about 500 MB. The product is
	 * an int, so FILE_SIZE_MB above 2047 overflows.
	 */
	private static final int MB = 1048576;// 1024 ^ 2
	
	private static final String ST_ELEMENTS_SEPERATOR = " -> ";

	/**
	 * stElements2Print and printStackTrace stay at 0 and false until updateLogSettings runs, so
	 * earlier records show only the thrown message.
	 */
	private static int stElements2Print;

	private static boolean printStackTrace;

	/* List of all created active loggers ==> List is used for updating their log level (based on changes in the properties file) */
	private static Set<Logger> sActiveLoggers = new HashSet<Logger>();

	/**
	 * Stays null if the handler cannot be created. Logger.addHandler then throws
	 * NullPointerException, which getLogger catches; that also skips setting the level.
	 */
	private static FileHandler fh = null;

	/* Loggers */
	private static final Logger generalLogger;
	private static final Logger consoleLogger;

	/**
	 * Enumeration used for storing & reading relevant log properties from the ddf configuration.
	 */
	enum LogProps {

		LOG_LEVEL(Level.ALL, DDFConstants.DDF_LOG_LEVEL), 
		FILE_SIZE(200, DDFConstants.DDF_LOG_FILE_SIZE), 
		FILES_NUMBER(4, DDFConstants.DDF_LOG_FILES_NUMBER),
		PRINT_STACK(false, DDFConstants.DDF_LOG_STACK_TRACE),
		ST_ELEMENTS_COUNT(5,DDFConstants.DDF_STACK_TRACE_ENTRIES_COUNT);

		Object defaultValue;

		String propKey;

		LogProps(Object defaultValue, String propName) {
			this.defaultValue = defaultValue;
			propKey = propName;
		}

		/**
		 * Reads current value of log properties from ddf configuration
		 * 
		 * @return The value this enum represents in proper format.
		 */
		public Object readValue() {
			String strValue = null;

			// Falls back to the default when the configuration is not loaded yet or lacks the key,
			// as happens during static initialization.
			if (null != DDFCache.getDdfConfigurationProps() && null != DDFCache.getDdfConfigurationProps().getProperty(propKey)) {
				strValue = DDFCache.getDdfConfigurationProps().getProperty(propKey);
			}

			if (null != strValue) {
				try {
					// Parsing follows the type of the default. Level.parse accepts names such as
					// "FINE" or numbers such as "500". Booleans accept only true or false, in any
					// case, unlike Boolean.parseBoolean, which maps any other text to false. Any
					// parse failure prints a message and returns the default.
					if (defaultValue instanceof Level) {
						return Level.parse(strValue);
					} else if (defaultValue instanceof Integer) {
						return Integer.parseInt(strValue);
					} else if (defaultValue instanceof Boolean) {
						if (strValue.equalsIgnoreCase("true")) {
							return true;
						} else if (strValue.equalsIgnoreCase("false")) {
							return false;
						} else {
							throw new Exception();
						}
					}
				} catch (Exception e) {
					printSDTERRMessage("The property " + propKey + " contains an illegal value");
				}
			}
			return defaultValue;
			
		}
	}

	/* Static initialization block. Initialized first static fields and then static block for loggers and file appender */
	static {

		// Reset the log manager to drop any previously configured handlers
		LogManager.getLogManager().reset();

		File logFolder = new File(DDFConstants.DDF_LOGS_FOLDER);

		if (!logFolder.exists()) {
			try {
				// mkdir creates only the last folder and reports failure by returning false rather
				// than throwing. A failure then shows up when the file handler is opened.
				logFolder.mkdir();
			}
			catch (Exception e) {
				printSDTERRMessage("Unable to create logger folder " + DDFConstants.DDF_LOGS_FOLDER);
			}
		}
		
		// Defining file appender with default values
		try {
			// With append set to false, existing files are rotated on open, so the previous run's
			// log moves to generation 1.
			fh = new FileHandler(LOG_FILENAME, MB * FILE_SIZE_MB, FILE_COUNT, false);
			fh.setFormatter(new DDFFormatter());
		} catch (Exception e) {
			printConsoleMessage("Unable to create logger file " + LOG_FILENAME);
		} 

		// fh must be assigned first, because both loggers attach it when they are created.
		generalLogger = getLogger("General logger");
		consoleLogger = getConsoleLogger();
	}

	/**
	 * @return the general logger
	 */
	public static Logger getGeneralLogger() {
		return generalLogger;
	}

	/**
	 * Re-reads the log properties and applies the configured log level to all active loggers.
	 */
	public static void updateLogSettings() { 

		// The casts hold because readValue returns either a value parsed to the default's type or
		// the default itself. Only the levels are reapplied; the file handler keeps its size and
		// count.
		printStackTrace = ((Boolean)LogProps.PRINT_STACK.readValue()).booleanValue();
		stElements2Print = ((Integer) LogProps.ST_ELEMENTS_COUNT.readValue()).intValue();
		Level currentLogLevel = (Level)LogProps.LOG_LEVEL.readValue();

		for (Logger logger : sActiveLoggers) {
			logger.setLevel(currentLogLevel);
		}
	}

	/**
	 * Returns a configured logger as a file appender.
	 * 
	 * @param name
	 *            The name of the logger
	 * @return a configured logger as a file appender
	 */
	private static Logger getLogger(String name) {

		Logger logger;

		// Logger.getLogger returns the same instance for a given name, so calling this twice with
		// one name would attach fh twice and log every record twice.
		logger = Logger.getLogger(name);
		sActiveLoggers.add(logger);
		
		try {
			logger.addHandler(fh);
			logger.setLevel((Level)LogProps.LOG_LEVEL.readValue());
		} catch (Exception e) {
			printSDTERRMessage("Unable to create appender for logger " + name + " " + e.getMessage());
		}

		return logger;
	}

	/**
	 * @return a configured logger for the console (only used for messages)
	 */
	private static Logger getConsoleLogger() {

		Logger logger;
		String name = "Console Logger";

		logger = Logger.getLogger(name);
		sActiveLoggers.add(logger);
		
		try {
			logger.addHandler(fh);
			logger.setLevel((Level)LogProps.LOG_LEVEL.readValue());
		} catch (Exception e) {
			printSDTERRMessage("Unable to create appender for logger " + name + " " + e.getMessage());
		}

		return logger;
	}
	
	/**
	 * Prints a given message to console.
	 * 
	 * @param message
	 */
	public static void printConsoleMessage(String message) {
		if (!DDFCache.isSuppressed()) {
			System.out.println(message);
		}
	}
	
	/**
	 * Prints a given message to console without a new line.
	 * 
	 * @param message
	 */
	public static void printNoLnConsoleMessage(String message) {
		if (!DDFCache.isSuppressed()) {
			System.out.print(message);
		}
	}
	
	/**
	 * Prints a given message to the standard error stream.
	 * 
	 * @param message
	 */
	public static void printSDTERRMessage(String message) {
		if (!DDFCache.isSuppressed()) {
			System.err.println(message);
		}
	}

	/**
	 * Both prints message to console and logs the message in the log file at a
	 * content format: [DATE] [LOG TYPE] [MESSAGE as in input]
	 * 
	 * @param level
	 * 
	 * @param message
	 */
	public static void printAndLog(Level level, String message) {

		printConsoleMessage(message);
		// The logger infers this method as the record's source, which is how DDFFormatter tags the
		// line as a console message.
		consoleLogger.log(level, message);
	}

	/**
	 * Both prints message to console without adding a new line and logs the
	 * message in the log file at a content format (when the message is logged
	 * a new line is added): [DATE] [LOG TYPE] [MESSAGE as in input]
	 * 
	 * @param level
	 * 
	 * @param message
	 */
	public static void printNoLnAndLog(Level level, String message) {

		printNoLnConsoleMessage(message);
		// The inferred source method here is printNoLnAndLog, so the formatter writes the class
		// and method instead of the console tag.
		consoleLogger.log(level, message);
	}

	/**
	 * Format for the log records.
	 */
	private static class DDFFormatter extends Formatter {
		@Override
		public String format(LogRecord record) {
			// A new SimpleDateFormat is created for each record, since the class is not
			// thread-safe. The month comes first in the pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss");

			StringBuilder result = new StringBuilder(sdf.format(record.getMillis()));
			result.append(" [" + record.getLevel() + "] ");

			String className = record.getSourceClassName();
			String methodName = record.getSourceMethodName();

			if ("com.ibm.ddf.utils.DDFLogUtils".equals(className) && "printAndLog".equals(methodName)) {
				result.append("CONSOLE MESSAGE:  ");
			} else {
				result.append(record.getSourceClassName() + " " + record.getSourceMethodName() + " ");
			}

			String msg = record.getMessage();

			if (null != msg) {
				result.append(msg.replace("\n", "\n\t\t"));
			}

			Throwable thrown = record.getThrown();

			if (null != thrown) {

				if (printStackTrace) {
					result.append(getShortStackTraceAsStr(thrown));
				} else {
					
					String trowableMsg = thrown.getMessage();
					if (null != trowableMsg) {
						result.append(trowableMsg.replace("\n", "\n\t\t"));
					}
				}
			}

			result.append("\n");

			return result.toString();
		}
	}

	/**
	 * Returns a Throwable as String Builder in the following manner: msg -> trace. Used in order to print only a short version of the message,
	 * by printing the number of entries according to the log.stackTrace.count parameter in ddfConfiguration.properties file.
	 * 
	 * @param thrown The stacktrace.
	 * @return A string containing the stack trace entries in the following manner: msg -> trace
	 */
	private static StringBuilder getShortStackTraceAsStr(Throwable thrown) {
		String thrownMsg = thrown.getMessage();
		StringBuilder sb = new StringBuilder("\n\tMSG: ").append('"').append(null == thrownMsg ? "" : thrownMsg.replace("\n", "\n\t\t")).append('"');
		sb.append("\n\tTRACE:");
		StackTraceElement[] stElements = thrown.getStackTrace();

		// Prints at most stElements2Print frames, for example 5 of 12. A zero or negative count
		// prints only the header.
		for (int i = 0; i < stElements2Print && i < stElements.length; i++) {
			StackTraceElement stackTraceElement = stElements[i];
			sb.append(ST_ELEMENTS_SEPERATOR);
			sb.append(stackTraceElement.toString());
		}		

		return sb;
	}


	
	/**
	 * Prints information about the system: os name and version, java home and
	 * vm version.
	 */
	public static void printSystemProperties() {
		
		// Properties absent on this JVM print as "null".
		Properties systemProps = System.getProperties();
		
		printConsoleMessage("\nDEBUG INFORMATION:");
		printConsoleMessage("\tOS architecture: " + systemProps.getProperty("os.arch"));
		printConsoleMessage("\tOS name: " + systemProps.getProperty("os.name"));
		printConsoleMessage("\tOS version: " + systemProps.getProperty("os.version"));
		printConsoleMessage("\tCPU endian: " + systemProps.getProperty("com.ibm.cpu.endian"));
		printConsoleMessage("\tUser directory: " + systemProps.getProperty("user.dir"));
		printConsoleMessage("\tUser name: " + systemProps.getProperty("user.name"));
		printConsoleMessage("\tUser language: " + systemProps.getProperty("user.language"));
		printConsoleMessage("\tUser country: " + systemProps.getProperty("user.country"));
		printConsoleMessage("\tJava lib path: " + systemProps.getProperty("java.library.path"));
		printConsoleMessage("\tJava class path: " + systemProps.getProperty("java.class.path"));
		printConsoleMessage("\tJava home: " + systemProps.getProperty("java.home"));
		printConsoleMessage("\tJava vm name: " + systemProps.getProperty("java.vm.name"));
		printConsoleMessage("\tJava vm vendor: " + systemProps.getProperty("java.vm.vendor"));
		printConsoleMessage("\tJava vm version: " + systemProps.getProperty("java.vm.version"));
		printConsoleMessage("\tJava version: " + systemProps.getProperty("java.version") + "\n");
	}
}
