package com.ibm.ddf.norvovan;

import com.ibm.ddf.norvovan.access.AccessAnalysis;
import com.ibm.ddf.norvovan.access.DDFAccessPlugin;
import com.ibm.ddf.norvovan.discovery.DDFDiscoveryPlugin;
import com.ibm.ddf.norvovan.discovery.DiscoveryAnalysis;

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

/**
 * Command line entry point which runs the NorvoVan over the ddf error logs.
 */
public class DDFNorvoVan {
	/**
	 * Each argument field stays null unless processArguments sees its flag followed by a value.
	 */
	private static String directoryArg = null;
	private static String operationArg = null;
	private static String ipAddressArg = null;
	private static String oidArg = null;
	private static String startScanArg = null;
	/**
	 * Set only by the -suppress flag; when true, the HTML report is skipped but the result
	 * analysis still runs.
	 */
	public static boolean suppresArg = false; 
        
	public static void main(String[] args) {
		// Process the input arguments from the command line
		if (!processArguments(args) || operationArg == null) {
			System.err.println("Wrong arguments");
			// Every exit path prints exactly one "ddfld_RC=" line on standard output, and
			// diagnostics go to standard error.
			System.out.println("ddfld_RC=fail");
			return;
		}

		// Check for the get current time operation
		if (operationArg.equals("getms")) {
			// The local wall-clock fields are copied into a GMT calendar, so the millis treat
			// local time as if it were GMT. For example, 10:00:00 local in UTC+2 prints the millis
			// of 10:00:00 GMT.
			Calendar calendarLocal = new GregorianCalendar();
			Calendar calGMT = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			// MILLISECOND is not set, so it keeps the sub-second part of the moment calGMT was
			// created.
			calGMT.set(calendarLocal.get(Calendar.YEAR), calendarLocal.get(Calendar.MONTH), calendarLocal.get(Calendar.DATE), calendarLocal.get(Calendar.HOUR_OF_DAY), calendarLocal.get(Calendar.MINUTE), calendarLocal.get(Calendar.SECOND));
			System.out.println("ms=" + calGMT.getTimeInMillis());
			return;
		}

		// Read and check that we have a valid directory name
		File logDirectory = new File(directoryArg);
		if (!logDirectory.isDirectory()) {
			System.err.println(logDirectory.getAbsolutePath() + " is not a directory");
			System.out.println("ddfld_RC=fail");
			return;
		}

		// Configure the logging manager
		try (InputStream loggingStream = DDFNorvoVan.class.getResourceAsStream("logging.properties")) {
			// Logging is configured from a resource beside this class before any NorvoVan object
			// is created.
			LogManager.getLogManager().readConfiguration(loggingStream);
		} catch (IOException ioe) {
			System.err.println("Failed to read log manager configuration (" + ioe.getMessage() + ")");
                        System.out.println("ddfld_RC=fail");
			return;
		}
		
		// Load the NorvoVan default properties       
		Properties properties = new Properties();
		try (InputStream propertiesStream = DDFNorvoVan.class.getResourceAsStream("NorvoVan.properties")) {
			properties.load(propertiesStream);
		} catch (IOException e) {
			System.err.println("Failed to load properties (" + e.getMessage() + ")");
                        System.out.println("ddfld_RC=fail");
			return;
		}

		// Create the FileNameFilter needed to locate ddf error log files to process        
		FilenameFilter fileNameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// String.matches must match the whole name. "error-log-a.html" and
				// "error-log-a.xml.3" match; "error-log-a.txt" and "error-log-a.html.bak" do not.
				return name.matches("error-log-.*\\.((html)|(xml)|(html\\.[\\d]+)|(xml\\.[\\d]+))");
			}
		};

		// Create the log digger
		NorvoVan norvoVan = null;

		// Check the type of operation                    
		if (operationArg.equals("discovery")) {

			try {
                           // DDF.ldr is resolved relative to the plug-in class's package, so
                           // discovery and access each load their own file of that name.
                           norvoVan = new NorvoVan(new DDFDiscoveryPlugin(), DDFDiscoveryPlugin.class.getResourceAsStream("DDF.ldr"), properties);
			} catch (Exception e) {
				System.err.println("Failed to create norvovan (" + e.getMessage() + ")");
                                System.out.println("ddfld_RC=fail");
				return;
			}

		} else if (operationArg.equals("access")) {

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

		// Run the NorvoVan over the ddf error logs in the directory which match the
		// file name filter, starting from the given timestamp.
		Log log;
		try {
			// A missing or non-numeric timestamp makes Long.valueOf throw NumberFormatException,
			// which is reported as fail here.
			log = norvoVan.process(logDirectory, fileNameFilter, Long.valueOf(startScanArg), null);
		} catch (Exception e) {
			System.err.println("Failed to process log (" + e.getMessage() + ")");
			e.printStackTrace();
                        System.out.println("ddfld_RC=fail");
			return;
		}

		// Check if we are supressing the report generation
		if (!suppresArg) {

                   // Create a report based on the logs processed.
		   try {
                      norvoVan.report(logDirectory);
		   } catch (Exception e) {
			System.err.println("Failed to generate report (" + e.getMessage() + ")");
			e.printStackTrace();
                        System.out.println("ddfld_RC=fail");
			return;
		   }
                   

		}
                
                
                // Scan records from this operation execution to find out if 
                // the operation was succesfull or not
                try {
                    String results = "";
                    if (operationArg.equals("discovery")) {
                       results = DiscoveryAnalysis.getResults(log, ipAddressArg);
                    }
                    else if (operationArg.equals("access")) {
                       results = AccessAnalysis.getResults(log, ipAddressArg);
                    }
                    else {
                         System.err.println("Unrecognized operation " + operationArg);
                         System.out.println("ddfld_RC=fail");
                    }
                    
                    // An empty result string means the analysis found nothing to report, which
                    // counts as failure.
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
	 * Flags are matched case-insensitively, and arguments that are not flags are ignored. A value
	 * flag is invalid at the end of the list or before an argument starting with "-", so a value
	 * such as "-5" is rejected. A repeated flag keeps its last value. No arguments at all is
	 * invalid.
	 */
	private static boolean processArguments(String[] args) {

		// The -directory flag indicates the directory which contains the ddf error logs
		// The -operation flag takes one of the values getms, discovery or access
		// The -ip flag gives the ip address used when analysing discovery results
		// The -oid flag gives an object id
		// The -timestamp flag gives the time from which the logs are scanned
		// The -suppress flag suppresses the generation of the html report
		boolean isValid = true;

		if (args.length == 0) {
			isValid = false;
		} else {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-directory")) {
					if ((i + 1) < args.length && !(args[i + 1].startsWith("-"))) {
						// Pre-increment consumes the value so the loop does not test it as a flag.
						directoryArg = args[++i];
					} else {
						isValid = false;
					}
                                } else if (args[i].equalsIgnoreCase("-operation")) {
					if ((i + 1) < args.length && !(args[i + 1].startsWith("-"))) {
						operationArg = args[++i];
					} else {
						isValid = false;
					}
                                } else if (args[i].equalsIgnoreCase("-ip")) {
					if ((i + 1) < args.length && !(args[i + 1].startsWith("-"))) {
						ipAddressArg = args[++i];
					} else {
						isValid = false;
					}
                                } else if (args[i].equalsIgnoreCase("-oid")) {
					if ((i + 1) < args.length && !(args[i + 1].startsWith("-"))) {
						oidArg = args[++i];
					} else {
						isValid = false;
					}
                                } else if (args[i].equalsIgnoreCase("-timestamp")) {
					if ((i + 1) < args.length && !(args[i + 1].startsWith("-"))) {
						startScanArg = args[++i];
					} else {
						isValid = false;
					}
					
                                } else if (args[i].equalsIgnoreCase("-suppress")) {
					// Takes no value, so it does not advance i.
					suppresArg = true;
					
				}
			}
		}
		return isValid;            
	}
    
     
}
