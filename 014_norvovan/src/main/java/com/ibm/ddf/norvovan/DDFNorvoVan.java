/*
 * Command-line entry point that analyzes error-log files in a directory and prints one status line
 * on standard output, ddfld_RC=fail or ddfld_RC=success followed by comma-separated results, with
 * diagnostics on standard error. processArguments fills the static argument fields first. main
 * then validates them and loads the logging and property resources. It builds a NorvoVan with the
 * plugin chosen by the operation, processes the matching logs, optionally writes a report, and
 * passes the resulting Log to the matching analysis class. A failure at any of these steps prints
 * the fail line and ends the run.
 */
package com.ibm.ddf.norvovan;

import static com.ibm.ddf.norvovan.common.DDFNorvoVanConstants.*;

import com.ibm.ddf.norvovan.access.AccessAnalysis;
import com.ibm.ddf.norvovan.access.DDFAccessPlugin;
import com.ibm.ddf.norvovan.discovery.DDFDiscoveryPlugin;
import com.ibm.ddf.norvovan.discovery.DiscoveryAnalysis;
import com.ibm.ddf.norvovan.inventory.DDFInventoryPlugin;
import com.ibm.ddf.norvovan.inventory.InventoryAnalysis;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.LogManager;

import norvovan.NorvoVan;
import norvovan.base.Log;

public class DDFNorvoVan {
	
	/**
	 * Option values captured by processArguments. Each stays null unless its option is followed by
	 * a token that does not start with '-', and a repeated option keeps the last value.
	 */
	private static String directoryArg;
	private static String operationArg;
	private static String ipAddressArg;
	private static String oidArg;
	private static String startScanArg;
	
	/**
	 * Set by -suppress, which takes no value. When true, only the report step is skipped;
	 * processing and analysis still run.
	 */
	public static boolean suppresArg;
	static {
		directoryArg = null;
		operationArg = null;
		ipAddressArg = null;
		oidArg = null;
		startScanArg = null;
		suppresArg = false;
		
	}
	
	
	public static void main(String[] args) {

		// The operation is checked separately because processArguments still returns true when
		// -operation is simply absent.
		if (!processArguments(args) || operationArg == null) {
			System.err.println("Wrong arguments");
			System.out.println("ddfld_RC=fail");
			return;
		}
		
		if (operationArg.equals(OPERATION_GETMS)) {			
			// getms needs no directory, so it returns before those checks. The local wall-clock
			// fields are copied into a GMT calendar, so the output is local time read as GMT: at
			// 10:00:00 local in a zone two hours ahead of GMT it prints the millis of 10:00:00
			// GMT, two hours after the real instant. Milliseconds are not set and keep the
			// calendar's current value.
			Calendar calendarLocal = new GregorianCalendar();
			Calendar calGMT = new GregorianCalendar(TimeZone.getTimeZone("GMT"));              
			calGMT.set(calendarLocal.get(Calendar.YEAR), calendarLocal.get(Calendar.MONTH), calendarLocal.get(Calendar.DAY_OF_MONTH), calendarLocal.get(Calendar.HOUR_OF_DAY), calendarLocal.get(Calendar.MINUTE), calendarLocal.get(Calendar.SECOND));   
			System.out.println("ms="+calGMT.getTimeInMillis());
			return;
		}
		
		if (directoryArg == null) {
			System.err.println("No log directory given (" + ARG_LOG_DIR + ")");
			System.out.println("ddfld_RC=fail");
			return;
		}
		File logDirectory = new File(directoryArg);
		
		if (!logDirectory.isDirectory()) {
			System.err.println(logDirectory.getAbsolutePath() + " is not a directory");
			System.out.println("ddfld_RC=fail");
			return;
		}
		
	    // Logging is configured before any NorvoVan object exists. getResourceAsStream returns
	    // null for a missing resource, and reading from that null stream surfaces as the
	    // NullPointerException caught below; try-with-resources skips closing a null stream.
	    try (InputStream loggingStream = DDFNorvoVan.class.getResourceAsStream("logging.properties")) {
			LogManager.getLogManager().readConfiguration(loggingStream);
		} catch (IOException | NullPointerException ioe) {
			System.err.println("Failed to read log manager configuration (" + ioe.getMessage() + ")");
			System.out.println("ddfld_RC=fail");
			return;
		}
		
	    Properties properties = new Properties();
	    try (InputStream propertiesStream = DDFNorvoVan.class.getResourceAsStream("NorvoVan.properties")) {
			properties.load(propertiesStream);
		} catch (IOException | NullPointerException e) {
			System.err.println("Failed to load properties (" + e.getMessage() + ")");
			System.out.println("ddfld_RC=fail");
			return;
		}
		FilenameFilter fileNameFilter = new FilenameFilter() {
	    	public boolean accept(File dir, String name) {
	    		// Accepts error-log- names ending in .html or .xml, optionally followed by a
	    		// numeric suffix. error-log-a.xml.2 passes, while error-log-a.txt and
	    		// error-log-a.xml.bak do not.
	    		return name.matches("error-log-.*\\.((html)|(xml)|(html\\.[\\d]+)|(xml\\.[\\d]+))");
	    	}
	    };
		NorvoVan norvoVan = null;
	    if (operationArg.equals(OPERATION_DISCOVERY)) {
		    try {
				// Each plugin loads DDF.ldr relative to its own class's package. Any exception
				// from the constructor ends in the fail line.
				norvoVan = new NorvoVan(new DDFDiscoveryPlugin(), DDFDiscoveryPlugin.class.getResourceAsStream("DDF.ldr"), properties);
			} catch (Exception e) {
				System.err.println("Failed to create norvovan (" + e.getMessage() + ")");
				System.out.println("ddfld_RC=fail");
				return;
			}
	    } else if (operationArg.equals(OPERATION_INVENTORY)) {
	    	 try {
	 			norvoVan = new NorvoVan(new DDFInventoryPlugin(), DDFInventoryPlugin.class.getResourceAsStream("DDF.ldr"), properties);
	 		} catch (Exception e) {
	 			System.err.println("Failed to create norvovan (" + e.getMessage() + ")");
				System.out.println("ddfld_RC=fail");
				return;
	 		}
	    } else if (operationArg.equals(OPERATION_ACCESS)) {
	    	 try {
	 			norvoVan = new NorvoVan(new DDFAccessPlugin(), DDFAccessPlugin.class.getResourceAsStream("DDF.ldr"), properties);
	 		} catch (Exception e) {
	 			System.err.println("Failed to create norvovan (" + e.getMessage() + ")");
				System.out.println("ddfld_RC=fail");
				return;
	 		}
	    } else {
			System.err.println("Unrecognized operation " + operationArg);
			System.out.println("ddfld_RC=fail");
			return;
	    }
	    
	    Log log;
	    try {
	    	// Long.valueOf throws NumberFormatException when -timestamp was absent or not numeric,
	    	// so that case lands in this catch and prints fail.
	    	log = norvoVan.process(logDirectory, fileNameFilter, Long.valueOf(startScanArg), null);
	    } catch (Exception e) {
	    	System.err.println("Failed to process log (" + e.getMessage() + ")");
	    	e.printStackTrace();
			System.out.println("ddfld_RC=fail");
	    	return;
	    }
	    
	    if (!suppresArg) {
		    try {
				// A report failure stops the run before any analysis is done.
				norvoVan.report(logDirectory);
			} catch (Exception e) {
				System.err.println("Failed to generate report (" + e.getMessage() + ")");
				e.printStackTrace();
				System.out.println("ddfld_RC=fail");
				return;
			} 
	    }
	    
	    try {
	    	String results = "";
			if (operationArg.equals(OPERATION_DISCOVERY)) {
				// Discovery and access results are filtered by the -ip value and inventory results
				// by -oid; either may still be null if its option was not given.
				results = DiscoveryAnalysis.getResults(log, ipAddressArg);
			} else if (operationArg.equals(OPERATION_INVENTORY)) {
				results = InventoryAnalysis.getResults(log, oidArg);
			} else if (operationArg.equals(OPERATION_ACCESS)) {
				results = AccessAnalysis.getResults(log, ipAddressArg);
			} else {
				System.err.println("Unrecognized operation " + operationArg);
				System.out.println("ddfld_RC=fail");
			}
			// An empty result string is reported as failure. Otherwise the results follow the
			// success marker after a comma.
			if (results.isEmpty()) {
				System.out.println("ddfld_RC=fail");
			} else {
				System.out.println("ddfld_RC=success," + results);
			}
		} catch (Exception e) {
			System.err.println("Failed to analyze log results (" + e.getMessage() + ")");
			e.printStackTrace();
			System.out.println("ddfld_RC=fail");
		}
	}
	
	/**
	 * Scans the tokens left to right, matching option names case-insensitively and consuming the
	 * next token as the value; unknown tokens are ignored. Returns false for an empty array or an
	 * option with no usable value, but keeps scanning. For -directory -operation access,
	 * -directory fails, yet -operation is still read on the next step and the operation is set.
	 */
	private static boolean processArguments(String[] args) {
		boolean isValid = true;
		if (args.length == 0) {
			isValid=false;
		} else {
			for (int i=0;i<args.length;i++) {
				if (args[i].equalsIgnoreCase(ARG_LOG_DIR)) {
					// A following token that starts with '-' counts as a missing value and is not
					// consumed, so it is read as the next option. This also rejects negative
					// numbers as values.
					if (i+1<args.length && !args[i+1].startsWith("-")) {
						directoryArg = args[++i];
					} else {
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase(ARG_OPERATION)) {
					if (i+1<args.length && !args[i+1].startsWith("-")) {
						operationArg = args[++i];
					} else { 
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase(ARG_IPADDRESS)) {
					if (i+1<args.length && !args[i+1].startsWith("-")) {
						ipAddressArg = args[++i];
					} else { 
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase(ARG_OID)) { 
					if (i+1<args.length && !args[i+1].startsWith("-")) {
						oidArg = args[++i];
					} else { 
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase(ARG_TIMESTAMP)) { 
					if (i+1<args.length && !args[i+1].startsWith("-")) {
						startScanArg = args[++i];
					} else { 
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase(ARG_SUPPRESS)) {
					suppresArg = true;
				}
			}
		}
		return isValid;
	}

	
	
}
