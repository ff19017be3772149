/*
 * Runs the consistency command line: it parses options into fix or report settings, then either
 * applies fixes or checks the rules and writes the reports. invoke first gets the product instance
 * and its consistency module, because processArguments passes -diff, -ofile and -opath straight
 * into that module. Parsed -fix options set one of three fields, and invoke checks them in a fixed
 * order. Only one fix path runs even when several -fix options were given. Fix paths log their
 * results through a writer made by createFixReportWriter.
 */
package com.ibm.ddf.consistency;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.DDFModuleCLI;
import com.ibm.ddf.IDDF;
import com.ibm.ddf.consistency.fix.FixerManager;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.ReportException;
import com.ibm.ddf.consistency.reports.ReportUtilities;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.ngp.consistency.reports.CIMConsistencyHTMLReport;
import com.ibm.ddf.ngp.consistency.reports.CIMConsistencyTextReport;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsistencyCLI extends DDFModuleCLI {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private IDDFConsistency consistency = null;
	private String errorIDToFix = null;
	private String ruleToFix = null;
	private boolean fixAllRules = false;
	// true when the chassis (CMM CIM) rules are checked instead of the Director rules
	private boolean isCmmCons = false;
	
	public ConsistencyCLI() {
	}
	
	public ConsistencyCLI(boolean isCmmCons) {
		this.isCmmCons = isCmmCons;
	}

	@Override
	public int invoke(String[] args) {
		IDDF ddf = null;
		try {
			ddf = DDFFactory.getInstance().getProductSolutionInstance();
		} catch (InvokerException e) {
			MYLOGGER.severe("*** " + e.getMessage() + " ***");
			DDFLogUtils.printAndLog(Level.SEVERE, "Missing product instance");
			// No consistency module can be built without the product instance, so the command
			// stops here before any argument parsing.
			return 22;
		}
		// Must run before processArguments, which calls setters on this module while it reads the
		// options.
		consistency = ddf.getConsistencyModule(null);
		String msg = null;
		
		if (!processArguments(args)) {
			msg = mri.getString("DDF1000");
			DDFLogUtils.printAndLog(Level.INFO, msg);
			printUsage();
			return DDFConstants.ERROR_INV_EXEC_ARGS;
		}
		
		msg = mri.getString("DDF521");
		DDFLogUtils.printAndLog(Level.INFO, msg);
		PrintWriter writer = null;
		
		// Precedence is fix all, then error, then rule; for example "-fix all -fix rule=3.X" fixes
		// every rule and ignores ruleToFix.
		if (fixAllRules) {
			writer = createFixReportWriter();
			msg = mri.getString("DDF530_FIX_ALL");
			DDFLogUtils.printAndLog(Level.INFO, msg);
			int result = consistency.fixAll(writer);
			msg = mri.getString("DDF530");
			DDFLogUtils.printAndLog(Level.INFO, msg);
			return result;
		} else if (errorIDToFix != null) {
			writer = createFixReportWriter();
			int result = FixerManager.fix(writer, errorIDToFix, DDFCache.getDSCLIInvoker());
			msg = mri.getString("DDF530");
			DDFLogUtils.printAndLog(Level.INFO, msg);
			return result;
		} else if (ruleToFix != null) {
			writer = createFixReportWriter();
			int result = consistency.fix(writer, ruleToFix, true);
			msg = mri.getString("DDF530");
			DDFLogUtils.printAndLog(Level.INFO, msg);
			if (result == FixerManager.FIX_NOT_REQUIRED)
				return 0; // result 15 is not reported as an error
			else
				return result;
		} else { // regular behavior - execute the rules & generate the report
			// Queries run only for the Director rules and only when the "query" preference is
			// exactly the lowercase string "true".
			boolean queries = !isCmmCons && DDFCache.getUserPrefsProps().getProperty("query", Boolean.FALSE.toString()).equals(Boolean.TRUE.toString());
			// Queries are loaded before the rules run, so a bad query file ends the command before
			// any rule executes.
			if (queries && ConsistencyService.loadQueries() != 0) {
				return DDFConstants.ERROR_INV_QUERY_PROPERTIES;
			}
			consistency.executeRules(isCmmCons ? DDFCache.getCMMCimRules() : DDFCache.getRules());
			
			if (queries && !DSCLIInvoker.isDisabled()) {
				consistency.executeQueries(DDFCache.getDSCLIInvoker(), cliEnv);
			}
			
			cliEnv.logMessage(mri.getString("DDF515"));
			cliEnv.logMessage(mri.getString("DDF516"));
			
			try {
				if (isCmmCons) {
					List<ConsistencyReport> reports = new ArrayList<ConsistencyReport>();
					reports.add(new CIMConsistencyTextReport());
					reports.add(new CIMConsistencyHTMLReport());
					consistency.generateReports(reports);
				} else {
					consistency.generateReports();
				}
			} catch (ReportException e) {
				MYLOGGER.log(Level.SEVERE, "*** A failure occurred while generating the reports ***", e);
				cliEnv.logMessage(mri.getString("DDF1011") + " " + mri.getString("DDF514"));
				return DDFConstants.ERROR_REPORT_GENERATION;
			}

			// The code returned is whatever DDFCache holds after the rules and queries have run,
			// not a value computed here.
			return DDFCache.getReturnCode();
		} 
	}
	
	/**
	 * Returns null if the folder, file name or file cannot be made. In that case the fix still
	 * runs, with a null writer.
	 */
	private PrintWriter createFixReportWriter() {
		PrintWriter writer = null;
		// createReportsFolder falls back to the default reports folder when a custom -opath folder
		// cannot be created. It returns null only if that fallback also fails.
		String reportsFolder = consistency.createReportsFolder();
		
		if (reportsFolder !=  null) {
			String reportFilePath = ReportUtilities.constructReportFilename(null, "_fixes.txt", reportsFolder);
			if (null != reportFilePath) {
				try {
					writer = new PrintWriter(new File(reportFilePath));
					String msgToConsole = MessageFormat.format(mri.getString("DDF509_FIX"), reportFilePath);
					DDFLogUtils.printAndLog(Level.INFO, msgToConsole);
					// The header and summary section are written before any fixer runs, so they
					// come first in the file.
					ReportUtilities.createFixReportHeader(writer);
					ReportUtilities.createFixSummarySection(writer);
				} catch (FileNotFoundException e) {
					MYLOGGER.log(Level.WARNING, "*** Unable to open report file: " + reportFilePath 
							+ " . A report will not be generated ***");
				}
			} else {
				MYLOGGER.log(Level.WARNING, "*** Unable to generate a report file path. A report will not be generated ***");
			}
		} else {
			MYLOGGER.log(Level.WARNING, "*** Unable to create 'reports' folder. A report will not be generated ***");
		}
		
		return writer;
	}
	
	@Override
	public void printUsage() {
		// the product instance gives the usage text of its own consistency options
		printUsage("USAGE_CONSISTENCY");
	}
	
	@Override
	public boolean processArguments(String[] args) {
		// A bad option does not stop the loop, so every invalid argument is reported in one run.
		// With no arguments the result is true, which means a normal rule check.
		boolean isValid = true;
		String msg = null;
		
		if (args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-fix")) {
					// A value that starts with "-" counts as missing and is not consumed. In "-fix
					// -diff x", -fix is rejected and -diff is then parsed normally.
					if (i+1 < args.length && !args[i+1].startsWith("-")) {
						i++;
						if (args[i].equalsIgnoreCase("all")) {
							fixAllRules = true;
						} else {
							// Splits on every "=", so "rule=a=b" gives three tokens and is
							// rejected as an invalid rule argument.
							String tokens[] = args[i].split("=");
							
							// The prefixes "rule=" and "error=" are case-sensitive, unlike the
							// option names and "all".
							if (args[i].startsWith("rule=")) { // fix by rule
								ruleToFix = tokens.length == 2 ? tokens[1].trim() : null;
								
								if (ruleToFix != null) {
									// "rule=12.X" gives ruleToFix "12.X" and t = ["12", "X"]. "12"
									// must parse as an integer, and "X" must match a RuleType
									// constant name exactly.
									String[] t = ruleToFix.split("\\.");
									Integer ruleInt = null;
									RuleRecord.RuleType type = null;
									
									try {
										ruleInt = t.length == 2 ? Integer.valueOf(t[0]) : null;
										type = t.length == 2 ? RuleRecord.RuleType.valueOf(t[1]) : null;
									} catch (NumberFormatException e) {
										MYLOGGER.log(Level.WARNING, "*** NumberFormatException when handling rule=" + ruleToFix + "***", e);
									} catch (IllegalArgumentException e) {
										MYLOGGER.log(Level.WARNING, "*** IllegalArgumentException when handling rule=" + ruleToFix + "***", e);
									}
									
									if (ruleInt == null || type == null) {
										msg = MessageFormat.format(mri.getString("INVALID_ARG"), "rule=");
										DDFLogUtils.printAndLog(Level.INFO, msg);
										isValid = false;
									}
								} else {
									msg = MessageFormat.format(mri.getString("INVALID_ARG"), "rule=");
									DDFLogUtils.printAndLog(Level.INFO, msg);
									isValid = false;
								}
							} else if (args[i].startsWith("error=")) { // fix by error
								errorIDToFix = tokens.length == 2 ? tokens[1].trim() : null;
								
								if (errorIDToFix == null) {
									msg = MessageFormat.format(mri.getString("INVALID_ARG"), "error=");
									DDFLogUtils.printAndLog(Level.INFO, msg);
									isValid = false;
								}
							} else {
								msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-fix");
								DDFLogUtils.printAndLog(Level.INFO, msg);
								isValid = false;
							}
						} 
					} else {
						msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-fix");
						DDFLogUtils.printAndLog(Level.INFO, msg);
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase("-diff")) {					
					if (i+1 < args.length && !args[i+1].startsWith("-")) {
						i++;
						// The previous report name is stored before the file is checked. A missing
						// file only marks the arguments invalid, so invoke stops before any report
						// uses that name.
						consistency.setPreviousReportName(args[i]);
						if (!validatePreviousReportFilePath(args[i])) {
							isValid = false;
						}
					} else {
						msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-diff");
						DDFLogUtils.printAndLog(Level.INFO, msg);
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase("-ofile")) {
					if (i+1 < args.length && !args[i+1].startsWith("-")) {
						i++;
						// The module ignores a prefix that contains &, +, ?, | or =, and falls
						// back to a generated name without failing the arguments.
						consistency.overrideOutFilePrefix(args[i]);
					} else {
						msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-ofile");
						DDFLogUtils.printAndLog(Level.WARNING, msg);
						isValid = false;
					}
				} else if (args[i].equalsIgnoreCase("-opath")) {
					if (i+1 < args.length && !args[i+1].startsWith("-")) {
						i++;
						// The folder is not created here; createReportsFolder tries to create it
						// when a report is written.
						consistency.overrideReportsFolder(args[i]);
					} else {
						msg = MessageFormat.format(mri.getString("INVALID_ARG"), "-opath");
						DDFLogUtils.printAndLog(Level.WARNING, msg);
						isValid = false;
					}
				} else {
					// unrecognized CLI argument
					msg = MessageFormat.format(mri.getString("UNRECOGNIZED_ARG"), args[i]);
					DDFLogUtils.printAndLog(Level.INFO, msg);
					isValid = false;
				}
			}
		}
		
		return isValid;
	}
	
	/**
	 * Checks the validity of the previous report file
	 * @param path
	 * @return true if file exists, otherwise false
	 */
	private boolean validatePreviousReportFilePath (String path) {
		File prevReport = new File(path);
		// isFile is false both for paths that do not exist and for directories.
		if (prevReport.isFile())
			return true;
		
		// Report file is not valid - log error and return false.
		String msg = "Could not locate previous report: " + path;
		MYLOGGER.log(Level.SEVERE, msg);
		return false;
	}
}
