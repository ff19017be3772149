/*
 * Builds a plain-text consistency report for a list of rules and writes it to a file whose name
 * comes from a prefix, a subclass-chosen suffix and a folder. generateReport assembles everything
 * in one StringBuffer: a heading whose title, sub-header and header text come from the three
 * abstract hooks, one summary line per enabled rule, then a detailed section listing each flagged
 * resource with its messages. Error and warning resources and their messages are read from
 * ReportFactory, so the scan results must already be there. After the text is written, the
 * invokers cache is dumped beside the report, and the report path is kept in a static field
 * readable through getLastReportFileName.
 */
package com.ibm.ddf.consistency.reports;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds common logic used for generating both basic and detailed consistency text reports.
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft\n\n\n")
public abstract class AbstractConsistencyTextReport extends ConsistencyReport {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Shared by every instance and subclass, and null until the first generateReport call. It is
	 * read and written only through the static synchronized accessors, which lock on the class
	 * rather than on an instance.
	 */
	private static String sLastReportFileName = null;
	
	/**
	 * Passed to ReportUtilities.constructReportFilename, so it keeps this report's file apart from
	 * other reports built with the same prefix and folder.
	 */
	private String suffix;

	abstract protected String getReportTitle();

	abstract protected String getSubHeaderTitle();

	/**
	 * Appended straight after the heading block with no newline added after it, so the separator
	 * line that follows starts wherever this text ends.
	 */
	abstract protected String getReportHeader();

	/**
	 * Constructor for {@link AbstractConsistencyTextReport}
	 * 
	 * @param suffix
	 *            the report suffix
	 * @param rules
	 *            the list of rules
	 */
	public AbstractConsistencyTextReport(String suffix, List<RuleRecord> rules) {
		// The base class stores the list in rules, which both loops of generateReport iterate; a
		// null list would throw a NullPointerException there.
		super(rules);
		this.suffix = suffix;
	}

	/**
	 * Constructs and generates a text report containing a list of all rules on each line followed by a summary of total
	 * number of resources scanned , flagged with errors and flagged with warnings for that rule. The rule results are
	 * written to the report file built from outputFilePrefix and reportsFolder.
	 * 
	 * @see ConsistencyReport#generateReport(String, String)
	 * @param outputFilePrefix
	 *            the prefix of the consistency report file name.
	 */
	@Override
	public synchronized String generateReport(final String outputFilePrefix, final String reportsFolder)
			throws ReportException {

		String reportFilePath = ReportUtilities.constructReportFilename(outputFilePrefix, suffix, reportsFolder);

		// The path is recorded before anything is written, so it is updated even when writing
		// later throws ReportException.
		setsLastReportFileName(reportFilePath);

		String mNewLine = DDFConstants.NEW_LINE;
		
		final String msgToConsole = MessageFormat.format(mri.getString("DDF509"), reportFilePath);
		
		DDFLogUtils.printAndLog(Level.INFO, msgToConsole);

		// 541 is only the initial capacity; the buffer grows as the report is appended.
		StringBuffer textReport = new StringBuffer(541);

		// Print Report Heading
		textReport.append("************************************************************************************************************************");
		textReport.append(mNewLine);
		textReport.append(getReportTitle());
		textReport.append(mNewLine);
		// The timestamp uses the base class pattern of month/day/year hour:minute in the default
		// time zone.
		textReport.append(mri.getString("DDF513") + " " + mDateFormat.format(new Date()));
		textReport.append(mNewLine);
		textReport.append(getSubHeaderTitle());
		textReport.append(mNewLine);
		textReport.append(mNewLine);
		textReport.append(mri.getString("DDF16"));
		textReport.append(mNewLine);
		textReport.append("************************************************************************************************************************");
		textReport.append(mNewLine);
		textReport.append(getReportHeader());
		textReport.append("=======================================================================================================================");
		textReport.append(mNewLine);
		textReport.append(mNewLine);

		// Print report summary
		textReport.append("*************************");
		textReport.append(mNewLine);
		textReport.append(mri.getString("DDF4"));
		textReport.append(mNewLine);
		textReport.append("*************************");
		textReport.append(mNewLine);
		textReport.append(mNewLine);
		// Disabled rules are skipped here and in the detailed loop; every enabled rule gets a
		// summary line even when nothing was flagged.
		for (RuleRecord rule : rules) {
			if (rule.isDisabled())
				continue;

			List<ResourceInstance> errResources = ReportFactory.getErrorResourcesForRule(rule);
			List<ResourceInstance> warnResources = ReportFactory.getWarningResourcesForRule(rule);

			String mri_key = "DDF21";
			// Experimental rules use a separate bundle pattern that takes the same two arguments,
			// display id and description.
			if (rule.isExperimental()) {
				mri_key = "DDF21_EXPERIMENTAL";
			}
			// The second pattern receives the scanned total, the error count and the warning count
			// in that order; a rule that scanned 10 resources with 2 errors and 1 warning passes
			// 10, 2, 1.
			textReport
				.append(MessageFormat.format(mri.getString(mri_key), rule.getDisplayId(), rule.getDescription()))
				.append(MessageFormat.format(mri.getString("DDF20"),
						ReportFactory.getTotalScannedResources(rule.getId()),
						errResources.size(), warnResources.size()));

			textReport.append(mNewLine);
		}
		// At this point the text holds only the heading and the summary, and trim drops the
		// trailing blank lines; the detailed part goes only to the file.
		MYLOGGER.info("\n" + textReport.toString().trim());
		// Print report detailed results
		textReport.append(mNewLine);
		textReport.append("*************************");
		textReport.append(mNewLine);
		textReport.append("Detailed results");
		textReport.append(mNewLine);
		textReport.append("*************************");
		textReport.append(mNewLine);
		textReport.append(mNewLine);

		for (RuleRecord rule : rules) {
			if (rule.isDisabled())
				continue;

			List<ResourceInstance> errResources = ReportFactory.getErrorResourcesForRule(rule);
			List<ResourceInstance> warnResources = ReportFactory.getWarningResourcesForRule(rule);

			// A rule with neither errors nor warnings appears in the summary but gets no block in
			// this section.
			if (errResources.isEmpty() && warnResources.isEmpty()) {
				continue;
			}

			textReport.append("=======================================================================================================================");
			textReport.append(mNewLine);
			String mri_key = "DDF21";
			if (rule.isExperimental()) {
				mri_key = "DDF21_EXPERIMENTAL";
			}
			textReport.append(MessageFormat.format(mri.getString(mri_key), rule.getDisplayId(), rule.getDescription()));
			textReport.append(mNewLine);

			// Rule has errors, loop through each resource and get error messages
			if (!errResources.isEmpty()) {
				textReport.append(mri.getString("DDF8"));
				textReport.append(mNewLine);
				textReport.append("=================");
				textReport.append(mNewLine);
				for (ResourceInstance resource : errResources) {
					
					String resourceType = resource.getResourceType();
					
					// The entry identifier joins the rule id and the resource id with an
					// underscore, so rule R1 and resource 42 give R1_42.
					textReport.append(mri.getString("DDF7") + " " + rule.getId() + "_" + resource.getResourceId());
					textReport.append(" " + mri.getString("DDF1500") + " " + resource.getResourceName() + " "
							+ mri.getString("DDF1501") + " " + resource.getResourceType() + " "
							+ mri.getString("DDF1504") + " " + resource.getResourceLayer().toString());
					
					//displaying the IP address
					
					if (resourceType.equals("OperatingSystem") || resourceType.equals("Server")) {
						// Only OperatingSystem and Server resources get an address. Only the first
						// element of the array is shown, and the address part is left out when the
						// property is null or empty.
						String[] ip = (String[]) DDFUtilities.getPropValue(resource, "DDF_IPv4Address");
						if (ip != null && ip.length > 0) {
							textReport.append(" " + mri.getString("DDF1503") + " " + ip[0]);
						}
					}
					
					textReport.append(mNewLine);
					// Only Error-severity messages for this rule and resource are listed under the
					// errors heading, one per line.
					List<String> msgs = ReportFactory.getSeverityMessagesForResourceRule(rule, resource,
							MessageSeverity.Error);
					for (String msg : msgs) {
						textReport.append(msg);
						textReport.append(mNewLine);
					}
					textReport.append("------------------------------------------------------------------------------------------------------------------------");
					textReport.append(mNewLine);
				}
			}

			// Rule has warnings, loop through each resource and get warning messages
			if (!warnResources.isEmpty()) {
				textReport.append(mri.getString("DDF9"));
				textReport.append(mNewLine);
				textReport.append("=================");
				textReport.append(mNewLine);
				for (ResourceInstance resource : warnResources) {
					
					String resourceType = resource.getResourceType();
					
					// Warning entries start directly with the name label, without the rule and
					// resource identifier used for error entries.
					textReport.append(" " + mri.getString("DDF1500") + " " + resource.getResourceName() + " "
							+ mri.getString("DDF1501") + " " + resource.getResourceType() + " "
							+ mri.getString("DDF1504") + " " + resource.getResourceLayer().toString());

					//displaying the IP address
					if (resourceType.equals("OperatingSystem") || resourceType.equals("Server")) {
						String[] ip = (String[]) DDFUtilities.getPropValue(resource, "DDF_IPv4Address");
						if (ip != null && ip.length > 0) {
							textReport.append(" " + mri.getString("DDF1503") + " " + ip[0]);
						}
					}
					
					textReport.append(mNewLine);
					// Only Warning-severity messages for this rule and resource are listed here.
					List<String> msgs = ReportFactory.getSeverityMessagesForResourceRule(rule, resource,
							MessageSeverity.Warning);
					for (String msg : msgs) {
						textReport.append(msg);
						textReport.append(mNewLine);
					}
					textReport.append("-----------------------------------------------------------------------------------------------------------------------");
					textReport.append(mNewLine);
				}
			}
		}

		// write report to file.
		PrintWriter out = null;
		try {
			// Opening the file creates it or truncates an existing one; a path that cannot be
			// opened raises FileNotFoundException, which is converted below.
			out = new PrintWriter(new File(reportFilePath));
			out.print(textReport.toString());
			// PrintWriter does not throw on write failures, so checkError, which also flushes, is
			// the only way a failed write is detected.
			if (out.checkError()) {
				throw new ReportException("*** Unable to write report file ***");
			}

			//write cash as well
			String cashDumpFilePath = ReportUtilities.constructReportFilename(outputFilePrefix, "_cashdump.bin", reportsFolder);
			// The dump file uses the same prefix and folder with its own suffix and is written
			// only after the report text printed without error. Only FileNotFoundException is
			// caught below.
			DDFInvokersCache.getInstance().saveCashData(cashDumpFilePath );
			
		} 
		catch (FileNotFoundException e) {
			// A report file that cannot be opened becomes a ReportException here; a failed write
			// throws its own ReportException above.
			throw new ReportException("*** Unable to find report file path ***", e);
		} 
		finally {
			// out stays null when the constructor threw; on every other path the writer is closed,
			// whether or not an exception occurred.
			if (out != null) {
				out.close();
			}
		}
		// This is the path built at the start, the same value stored as the last report file name.
		return reportFilePath;
	}

	/**
	 * Returns the path from the most recent generateReport call on any instance, or null if none
	 * has run.
	 */
	public static synchronized String getLastReportFileName() {
		return sLastReportFileName;
	}

	public static synchronized void setsLastReportFileName(String sLastReportFileName) {
		AbstractConsistencyTextReport.sLastReportFileName = sLastReportFileName;
	}

}
