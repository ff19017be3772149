/*
 * Builds a plain-text report of query results and writes it to a file named from the prefix, the
 * fixed "_queries.txt" suffix and the folder. generateReport writes a heading, then a data
 * collection summary read from DDFCache, then one count line per query whose result set exists,
 * then a block per query that returned resources, listing each resource's name, type and id.
 * Queries come from DDFCache and their result sets from ReportFactory, so both must be filled
 * before the call. Unlike the rule text reports, it neither records the last report path nor dumps
 * the invokers cache.
 */
package com.ibm.ddf.consistency.reports;

import com.ibm.ddf.consistency.query.QueryRecord;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.console.utils.Copyright;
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

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft\n\n\n")
public class ConsistencyQueryTextReport extends ConsistencyReport {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Constructor for {@link ConsistencyQueryTextReport}
	 */
	public ConsistencyQueryTextReport() {
		// No rule list is needed; the inherited rules field stays null and this class never reads
		// it.
		super(null);
	}

	/**
	 * Constructs and generates a text report containing a list of all queries with the resources returned
	 * for each query. The query results are
	 * written to the report file built from outputFilePrefix and reportsFolder.
	 * 
	 * @param outputFilePrefix
	 *            the prefix of the consistency report file name.
	 */
	@Override
	public String generateReport(final String outputFilePrefix, final String reportsFolder) throws ReportException {

		String reportFilePath = ReportUtilities.constructReportFilename(outputFilePrefix, "_queries.txt", reportsFolder);

		// The same message goes to the general logger and also through printAndLog.
		String msg = MessageFormat.format(mri.getString("DDF511"), reportFilePath);
		MYLOGGER.info(msg);

		DDFLogUtils.printAndLog(Level.INFO, msg);

		String newLine = DDFConstants.NEW_LINE;

		// 506 is only the initial capacity; the buffer grows as needed.
		StringBuffer textReport = new StringBuffer(506);
		// Print Report Heading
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

		// Print data collection summary
		if (null == DDFCache.getDirectorIPAddress()) {
			// A missing director IP is replaced by bundle text that is stored back into DDFCache,
			// so later readers of the cache see that text instead of null.
			DDFCache.setDirectorIPAddress(mri.getString("DDF531"));
		}
		textReport.append(mri.getString("DDF507")).append(": ").append(DDFCache.getDirectorIPAddress());
		textReport.append(newLine);
		textReport.append(mri.getString("DDF506")).append(": ").append(DDFCache.getDirectorVersion());
		textReport.append(newLine);
		textReport.append(mri.getString("DDF508")).append(": ").append(DDFCache.getDDFVersion());
		textReport.append(newLine);
		// A plugin version of exactly "0.0" is shown as bundle text instead; any other value,
		// including null, is appended as is, and null prints as "null".
		String pluginVer = "0.0".equals(DDFCache.getDDFPluginVersion()) ? mri
				.getString("DDF527") : DDFCache.getDDFPluginVersion();
		textReport.append(mri.getString("DDF526")).append(": ").append(pluginVer);
		textReport.append(mNewLine);
		textReport.append(mri.getString("DDF512")).append(": ").append(DDFCache.getReturnCode());
		textReport.append(newLine);

		// Print Resource list results
		textReport.append("=======================================================================================================================");
		textReport.append(newLine);
		textReport.append(newLine);
		textReport.append("*************************");
		textReport.append(newLine);
		textReport.append(mri.getString("DDF4"));
		textReport.append(newLine);
		textReport.append("*************************");
		textReport.append(newLine);
		textReport.append(newLine);

		// A query whose result set is null gets no summary line; an empty set is still listed,
		// with a count of 0.
		for (QueryRecord query : DDFCache.getQueries()) {
			Set<ResourceInstance> resourceSet = ReportFactory.getQueryResourceSet(query.getID());
			if (null != resourceSet) {
				
				// The pattern takes the query id and description, and the resource count is
				// appended after a separate label, so a query with 3 resources ends its line with
				// that label and 3.
				textReport.append(MessageFormat.format(mri.getString("DDF17"), query.getID(),
						query.getDescription())
						+ " " + mri.getString("DDF18") + " " + resourceSet.size());
				textReport.append(newLine);
			}

		}

		textReport.append(newLine);

		textReport.append("*************************");
		textReport.append(newLine);
		textReport.append(mri.getString("DDF5"));
		textReport.append(newLine);
		textReport.append("*************************");
		textReport.append(newLine);
		textReport.append(newLine);
		for (QueryRecord query : DDFCache.getQueries()) {
			Set<ResourceInstance> resourceSet = ReportFactory.getQueryResourceSet(query.getID());
			// A query with no result set or an empty one gets no detailed block.
			if (null == resourceSet || resourceSet.isEmpty()) {
				continue;
			}
			textReport.append("=======================================================================================================================");
			textReport.append(newLine);

			textReport.append(MessageFormat.format(mri.getString("DDF17"), query.getID(),
					query.getDescription()));

			textReport.append(newLine);

			textReport.append(mri.getString("DDF19"));
			textReport.append(newLine);
			textReport.append("=============");
			textReport.append(newLine);
			// Resources appear in the iteration order of the Set that ReportFactory returns.
			for (ResourceInstance resource : resourceSet) {
				textReport.append(mri.getString("DDF1500") + " " + resource.getResourceName() + " "
						+ mri.getString("DDF1501") + " " + resource.getResourceType() + " "
						+ mri.getString("DDF1502") + " " + resource.getResourceId());
				textReport.append(newLine);
				textReport.append("------------------------------------------------------------------------------------------------------------------------");
				textReport.append(newLine);

			}
		}

		// write report to file.
		PrintWriter out = null;
		try {
			// Opening creates or truncates the file; a path that cannot be opened becomes a
			// ReportException with the cause attached.
			out = new PrintWriter(new File(reportFilePath));
			out.print(textReport.toString());
			// PrintWriter hides I/O errors, so checkError, which flushes first, is the only way a
			// failed write is detected.
			if (out.checkError()) {
				throw new ReportException("*** Unable to write report file ***");
			}
		} 
		catch (FileNotFoundException e) {
			throw new ReportException("*** Unable to find report file path ***", e);
		} 
		finally {
			// out is null only when the constructor threw; otherwise the writer is closed on every
			// path.
			if (out != null) {
				out.close();
			}
		}
		return reportFilePath;
	}
}
