package com.ibm.ddf.consistency;

import com.ibm.ddf.consistency.query.QueryRecord;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.ReportException;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.reports.ReportUtilities;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Text report with each query's result count and the resources it matched. It is generated only
 * when the "query" preference is "true".
 */
public class ConsistencyQueryTextReport extends ConsistencyReport {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Generates a text report for Query results
	 * 
	 * The text report consists of the following sections:
	 * 	
	 * *************************************************
	 * 				Report header
	 * *************************************************
	 *			
	 * *************************************************
	 * 				    Summary
	 * *************************************************
	 *			   List of queries with their result count
	 * *************************************************
	 *				   Query Details
	 * *************************************************
	 * 			List of queries with their resource result sets
	 * 
	 */
	@Override
	public String generateReport(String outputFilePrefix, String reportsFolder) throws ReportException {
		String reportFilePath = ReportUtilities.constructReportFilename(outputFilePrefix, "_queries.txt", reportsFolder);
		String msg = MessageFormat.format(mri.getString("DDF511"), reportFilePath);
		MYLOGGER.info(msg);
		DDFLogUtils.printAndLog(Level.INFO, msg);
		String newLine = DDFConstants.NEW_LINE;
		StringBuffer textReport = new StringBuffer(506);
		
		// Create report header
		textReport.append("************************************************************************************************************************");
		textReport.append(newLine);
		textReport.append(mri.getString("DDF503"));
		textReport.append(newLine);
		textReport.append(mri.getString("DDF513") + " " + mDateFormat.format(new Date()));
		textReport.append(newLine);
		textReport.append(mri.getString("DDF524"));
		textReport.append(newLine);
		textReport.append(newLine);
		textReport.append(mri.getString("DDF16"));
		textReport.append(newLine);
		textReport.append("************************************************************************************************************************");
		textReport.append(newLine);
		
		/*
		 * Get report data. Report generation will have to follow regardless, in which
		 * the data will be needed. Although this data should have always been set at this
		 * point, validate that data is not null just in case.
		 */
		if (null == DDFCache.getDirectorIPAddress()) {
			DDFCache.setDirectorIPAddress(mri.getString("DDF531"));
		}
		
		textReport.append(mri.getString("DDF507")).append(": ").append(DDFCache.getDirectorIPAddress());
		textReport.append(newLine);
		textReport.append(mri.getString("DDF506")).append(": ").append(DDFCache.getDirectorVersion());
		textReport.append(newLine);
		textReport.append(mri.getString("DDF508")).append(": ").append(DDFCache.getDDFVersion());
		textReport.append(newLine);
		// A plugin version of exactly "0.0" is replaced by the DDF527 message.
		String pluginVer = "0.0".equals(DDFCache.getDDFPluginVersion()) ? mri.getString("DDF527") : DDFCache.getDDFPluginVersion();
		textReport.append(mri.getString("DDF526")).append(": ").append(pluginVer);
		textReport.append(mNewLine);
		textReport.append(mri.getString("DDF512")).append(": ").append(DDFCache.getReturnCode());
		textReport.append(newLine);
		textReport.append("=======================================================================================================================");
		textReport.append(newLine);
		
		textReport.append(newLine);
		// Section 1: Queries and their result count
		textReport.append("*************************");
		textReport.append(newLine);
		textReport.append(mri.getString("DDF4"));
		textReport.append(newLine);
		textReport.append("*************************");
		textReport.append(newLine);
		textReport.append(newLine);
		
		// Both sections list queries in the order DDFCache.getQueries() returns them. Here a query
		// with a null result set is left out, while an empty set is listed with a count of 0.
		for (QueryRecord query : DDFCache.getQueries()) {
			Set<ResourceInstance> resourceSet = ReportFactory.getQueryResourceSet(query.getID()); 
			
			if (null != resourceSet) {
				textReport.append(MessageFormat.format(mri.getString("DDF17"), query.getID(), query.getDescription()) + " " + 
						          mri.getString("DDF18") + " " + resourceSet.size());
				textReport.append(newLine);
			}
		}
		
		textReport.append(newLine);
		// Section 2: Queries and their resource result sets
		textReport.append("*************************");
		textReport.append(newLine);
		textReport.append(mri.getString("DDF5"));
		textReport.append(newLine);
		textReport.append("*************************");
		textReport.append(newLine);
		textReport.append(newLine);
		
		for (QueryRecord query : DDFCache.getQueries()) {
			Set<ResourceInstance> resourceSet = ReportFactory.getQueryResourceSet(query.getID());
			// Unlike the summary, a query with no matching resources gets no detail block.
			if (resourceSet == null || resourceSet.isEmpty())
				continue;
			
			textReport.append("=======================================================================================================================");
			textReport.append(newLine);
			textReport.append(MessageFormat.format(mri.getString("DDF17"), query.getID(), query.getDescription()));
			textReport.append(newLine);
			textReport.append(mri.getString("DDF19"));
			textReport.append(newLine);
			textReport.append("=============");
			textReport.append(newLine);
			
			for (ResourceInstance resource : resourceSet) {
				textReport.append(mri.getString("DDF1500") + " " + resource.getResourceName() + " " + 
					              mri.getString("DDF1501") + " " + resource.getResourceType() + " " +
					              mri.getString("DDF1502") + " " + resource.getResourceId());
				textReport.append(newLine);
				textReport.append("------------------------------------------------------------------------------------------------------------------------");
				textReport.append(newLine);
			}
		}
		
		// The whole text is built in memory first, so the file is opened only once it is complete.
		// PrintWriter does not throw on write errors, so its error state is checked after writing;
		// a failure to open or write the file becomes a ReportException, which ConsistencyCLI turns
		// into return code 11.
		PrintWriter out = null;
		
		try {
			// This creates the file, or truncates an existing file with the same name.
			out = new PrintWriter(new File(reportFilePath));
			out.print(textReport.toString());
			if (out.checkError()) {
				throw new ReportException("*** Unable to write report file ***");
			}
		}
		catch (FileNotFoundException e) {
			throw new ReportException("*** Unable to find report file path ***", e);
		}
		finally {
			if (out != null) {
				// Closing also flushes the buffered text to the file.
				out.close();
			}
		}
		
		return reportFilePath;
	}
}
