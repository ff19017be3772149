package com.ibm.ddf.consistency.reports;

import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;

import java.io.File;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Report utilities class to generate common contents in the log files 
 */
public class ReportUtilities {

	/** Date Format used in the report header */
	private static SimpleDateFormat innerDateFormat = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm");

	/**
	 * Construct the name of the report file, with the provided folder
	 * 
	 * If the provided filename prefix is null, the current datetime will be used
	 */
	public static String constructReportFilename(String filenamePrefix, String filenameSuffix, String reportPath) {
		
		// Example: prefix "scan", suffix ".txt" and path "r" give "r", the separator, then
		// "scan.txt". A null prefix uses the time to the second, so two reports with the same
		// suffix in the same second get the same name.
		String prefix = filenamePrefix; 
		if (null == filenamePrefix) {
			// Use a date in the filename
			SimpleDateFormat fileNameDateFormat = new SimpleDateFormat(
					"MMddyyyy_HHmmss");
			// A new local formatter is made here, so no lock is needed, unlike the shared one.
			prefix = fileNameDateFormat.format(new Date());
		}
		
		return
			  reportPath + File.separator 
			+ prefix 
			+ filenameSuffix;
	}
	
	/**
	 * Create the fix report header section.
	 * 
	 */
	public static void createFixReportHeader(PrintWriter writer) {
		// The bundle is fetched before the null-writer check, so DDFCache is read even when
		// nothing is written.
		ResourceBundle mri = DDFCache.getMri();
		
		if (writer == null) return;
		StringBuffer sb = new StringBuffer();
		sb.append("************************************************************************************************************************");
		sb.append(DDFConstants.NEW_LINE);
		sb.append(mri.getString("DDF502_FIX")); 
		sb.append(DDFConstants.NEW_LINE);
		// The formatter is a static shared by all callers, and SimpleDateFormat is not
		// thread-safe.
		synchronized (innerDateFormat) {
			sb.append(mri.getString("DDF513_FIX") + " " + innerDateFormat.format(new Date()));
		}
		sb.append(DDFConstants.NEW_LINE);
		sb.append(DDFConstants.NEW_LINE);
		sb.append(mri.getString("DDF16_FIX"));
		sb.append(DDFConstants.NEW_LINE);
		sb.append("************************************************************************************************************************");
		sb.append(DDFConstants.NEW_LINE);
		sb.append(mri.getString("DDF504")).append(": ").append(mri.getString("DDF505"));
		sb.append(DDFConstants.NEW_LINE);
		sb.append(mri.getString("DDF507")).append(": ").append(DDFCache.getDirectorIPAddress());
		sb.append(DDFConstants.NEW_LINE);
		sb.append(mri.getString("DDF506")).append(": ").append(DDFCache.getDirectorVersion());
		sb.append(DDFConstants.NEW_LINE);
		sb.append(mri.getString("DDF508")).append(": ").append(DDFCache.getDDFVersion());
		sb.append(DDFConstants.NEW_LINE);
		// A plugin version of "0.0" is shown as the DDF527 text instead of the number.
		String pluginVer = "0.0".equals(DDFCache.getDDFPluginVersion()) ? mri.getString("DDF527") : DDFCache.getDDFPluginVersion();
		sb.append(mri.getString("DDF526")).append(": ").append(pluginVer);
		
		sb.append(DDFConstants.NEW_LINE);
		sb.append("=======================================================================================================================");
		sb.append(DDFConstants.NEW_LINE);
		writer.print(sb.toString());
		// Every writer here flushes after each section, so a report cut off later still keeps what
		// was written so far.
		writer.flush();
	}

	/**
	 * Create the fix report "summary section" 
	 */
	public static void createFixSummarySection(PrintWriter writer) {
		createSummarySection(writer, "DDF4_FIX");
	}
	
	/**
	 * Append a summary of an applied fix, failure if any, for the rule given
	 */
	public static void appendRuleFixSummarySection(PrintWriter writer, boolean experimental, 
			String ruleId, String ruleDesc, int scanned, int failed, int attmeptFix) {
		ResourceBundle mri = DDFCache.getMri();
		
		if (writer == null) return;
		StringBuffer sb = new StringBuffer();
		
		String mri_key = "DDF21";
		if (experimental) {
			mri_key = "DDF21_EXPERIMENTAL"; 
		}
		// The DDF21 text receives ruleId as {0} and ruleDesc as {1}.
		sb.append(MessageFormat.format(mri.getString(mri_key), ruleId, ruleDesc));

		// With no failures, a template taking only scanned and failed is used. Otherwise the fix
		// attempts are passed as {2}. MessageFormat formats the ints with locale grouping, for
		// example 1234 as "1,234" in an English locale.
		if (failed == 0) {
			sb.append(MessageFormat.format(mri.getString("DDF20_FIX2"),  scanned, failed));
		} else {
			sb.append(MessageFormat.format(mri.getString("DDF20_FIX"), scanned, failed, attmeptFix));
		}
		
		sb.append(DDFConstants.NEW_LINE);

		writer.print(sb.toString());
		writer.flush();
	}

	/**
	 * Append free text message to the PrintWriter supplied
	 */	
	public static void appendFreeText (PrintWriter writer, String text) {
		if (writer == null) return;
		StringBuffer sb = new StringBuffer();
		// The newline goes before the text, so the text ends up without a trailing newline.
		sb.append(DDFConstants.NEW_LINE).append(text);
		writer.print(sb.toString());
		writer.flush();
	}

	/**
	 * Create the post fix scan report summary section 
	 * 
	 */
	public static void createPostFixScanSummarySection(PrintWriter writer) {
		createSummarySection(writer, "DDF4_FIX_POST");
	}
	
	/**
	 * Append a post fix scan summary section to the stream for the given rule: 
	 * This is used by the fixing scan to give statistics of the problems still remaining.
	 */
	public static void appendRuleFixScanSummarySection(PrintWriter writer, boolean experimental, 
			String ruleId, String ruleDesc,
			int scanned, int failed) {
		ResourceBundle mri = DDFCache.getMri();
		
		if (writer == null) return;
		StringBuffer sb = new StringBuffer();
		
		String mri_key = "DDF21";
		if (experimental) {
			mri_key = "DDF21_EXPERIMENTAL"; 
		}
		sb.append(MessageFormat.format(mri.getString(mri_key), ruleId, ruleDesc))
		
		  .append(MessageFormat.format(mri.getString("DDF20_FIX3"), scanned, failed));
		
		sb.append(DDFConstants.NEW_LINE);

		writer.print(sb.toString());
		writer.flush();
	}

	
	
	/**
	 * Shared by the fix and post-fix summaries; only the title key differs.
	 */
	private static void createSummarySection(PrintWriter writer, String mriKey) {
		ResourceBundle mri = DDFCache.getMri();
		
		if (writer == null) return;
		
		StringBuffer sb = new StringBuffer();
		sb.append(DDFConstants.NEW_LINE);
		sb.append("*************************");
		sb.append(DDFConstants.NEW_LINE);
		sb.append(mri.getString(mriKey));
		sb.append(DDFConstants.NEW_LINE);
		sb.append("*************************");
		sb.append(DDFConstants.NEW_LINE);
		sb.append(DDFConstants.NEW_LINE);
		writer.print(sb.toString());
		writer.flush();
	}
	
}
