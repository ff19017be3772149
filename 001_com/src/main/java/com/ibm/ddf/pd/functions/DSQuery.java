/*
 * Runs two fixed resource queries through the product solution's consistency module, produces a
 * query text report and records a PASS or FAIL verdict plus the report path in the state record.
 * The order matters: the queries are put into DDFCache before execution, and ReportFactory is
 * reset before execution so that its per-query resource sets, read back by ids 1 and 2, hold only
 * this run's results. Each early failure sets output and details, adds an error_msg property
 * through generateErrorMessage and returns "1". A completed run returns "0" whether the verdict is
 * PASS or FAIL.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.IDDF;
import com.ibm.ddf.IDDFFactory;
import com.ibm.ddf.consistency.IDDFConsistency;
import com.ibm.ddf.consistency.IDDFConsistencyResult;
import com.ibm.ddf.consistency.query.QueryRecord;
import com.ibm.ddf.consistency.reports.ConsistencyQueryTextReport;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.ReportException;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n\n")
public final class DSQuery implements IPDFunction {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Used both as the property name for the report path and as the key prefix in the details
	 * text.
	 */
	private static final String REPORT_QUERIES_TEXT = "report_queries_text";

	// State record values
	private static final String TERMINATED = "Terminated";
	private static final String FAILED_GENERATE_REPORT = "Failed to generate report";
	private static final String GENERATED_REPORT = "Generated report: ";
	private static final String QUERY_FAILURE = "Failed to execute at least one query";

	/**
	 * Created lazily by getInstance; the synchronized getter keeps concurrent first calls from
	 * building two instances.
	 */
	private static IPDFunction instance = null;

	private DSQuery() {
	}

	public static synchronized IPDFunction getInstance() {
		if (instance == null) {
			instance = new DSQuery();
		}
		return instance;
	}

	@Override
	public String help() {
		return "DSQuery help";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty propertyRetriever) {
		// Load and cache the message bundle
		ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
		// The message bundle is stored in DDFCache before any DDF instance is requested.
		DDFCache.setMri(mri);
		IDDF ddf = null;
		// If the factory or product instance cannot be obtained, nothing else runs: the output is
		// Terminated and the result is "1".
		try {
			IDDFFactory factory = DDFFactory.getInstance();
			ddf = factory.getProductSolutionInstance();
		} catch (InvokerException e) {
			state.setOutput(TERMINATED);
			state.setDetails("Missing product instance");
			generateErrorMessage("Missing product instance. Please refer to log file for more information", state);
			MYLOGGER.log(Level.SEVERE, "*** " + e.getMessage() + " ***", e);
			return "1";
		}

		List<QueryRecord> queries = new ArrayList<QueryRecord>();
		// The ids 1 and 2 given here are the keys later passed to
		// ReportFactory.getQueryResourceSet to count each query's matches.
		QueryRecord record1 = new QueryRecord("OperatingSystem", 1,
				"All OperatingSystem resources that their IPv4Address property contains 10.3.0.2",
				"IPv4Address array-contains 10.3.0.2");
		QueryRecord record2 = new QueryRecord("Server", 2,
				"All Servers resources that their IPv4Address property contains 10.3.0.2",
				"IPv4Address array-contains 10.3.0.2");
		queries.add(record1);
		queries.add(record2);

		// Sets the queries list ourself
		DDFCache.setQueries(queries);

		IDDFConsistency consistencyModule = ddf.getConsistencyModule(null);

		// Reset the ReportFactory, so that any queries that were executed previously are removed, and only those
		// queries for the latest execution will be available in memory
		ReportFactory.resetReportFactory();

		// Execute queries
		IDDFConsistencyResult consistencyResult = consistencyModule.executeQueries(DDFCache.getDSCLIInvoker(), null);
		// Any non-zero exit status stops the function before reports are generated, so no status
		// property is added on this path.
		if (consistencyResult.getExitStatus() != 0) {
			MYLOGGER.log(Level.SEVERE, "*** Failure occurred while executing queries ***");
			state.setOutput("Completed with errors");
			state.setDetails(QUERY_FAILURE);
			generateErrorMessage("Failed to execute at least one query. Please refer to log file for more information",
					state);
			return "1";
		}

		// Generate the reports
		Map<ConsistencyReport, String> generateReports = null;
		// Only the query text report is requested, so the returned map is searched for that one
		// report type below.
		try {
			List<ConsistencyReport> reports = new ArrayList<ConsistencyReport>();
			reports.add(new ConsistencyQueryTextReport());

			generateReports = consistencyModule.generateReports(reports);
		} catch (ReportException e) {
			state.setOutput(TERMINATED);
			state.setDetails(FAILED_GENERATE_REPORT);
			generateErrorMessage("Failed to generate report. Please refer to log file for more information", state);
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return "1";
		}

		// count the resources found by each query; exactly one of each is expected
		int numFSMOSMeps = (ReportFactory.getQueryResourceSet(1) == null ? 0 : ReportFactory.getQueryResourceSet(1)
				.size());
		// A null resource set counts as zero. For example, sets of sizes 1 and 0 give counts 1 and
		// 0.
		int numFSMServerMeps = (ReportFactory.getQueryResourceSet(2) == null ? 0 : ReportFactory.getQueryResourceSet(2)
				.size());

		// Determine which state record fields we should set
		StateRecordProperty resultProp = new StateRecordProperty("status");

		resultProp.setType(StateRecordProperty.TYPE.string);
		state.addProperty(resultProp);
		// PASS needs both counts to be exactly 1. Counts of 1 and 0, or 2 and 1, give FAIL.
		if (numFSMOSMeps == 1 && numFSMServerMeps == 1) {
			resultProp.setSimpleValue("PASS");
		} else {
			resultProp.setSimpleValue("FAIL");
		}

		// If the map holds no query text report, this stays empty and the details read just
		// "Generated report: ".
		String generatedReports = "";

		// Collect report file paths
		for (ConsistencyReport reportType : generateReports.keySet()) {
			StateRecordProperty reportProp = null;
			if (reportType instanceof ConsistencyQueryTextReport) {
				// this is the query text report
				reportProp = new StateRecordProperty(REPORT_QUERIES_TEXT);
				reportProp.setType(StateRecordProperty.TYPE.string);
				generatedReports += REPORT_QUERIES_TEXT + "=";
				String path = generateReports.get(reportType);
				generatedReports += path;
				reportProp.setSimpleValue(path);
				state.addProperty(reportProp);
				// Stops after the first query text report, so at most one path is recorded.
				break;
			}
		}

		// Reached for both PASS and FAIL verdicts; the verdict lives only in the status property.
		state.setOutput("Completed successfully");
		state.setDetails(GENERATED_REPORT + generatedReports);

		return "0";
	}

	/**
	 * Adds a string error_msg property to the record. Each failure path in invoke calls this
	 * before it returns "1".
	 */
	private void generateErrorMessage(String errorMsg, StateRecord state) {
		StateRecordProperty errMsgProp = new StateRecordProperty("error_msg");
		errMsgProp.setType(StateRecordProperty.TYPE.string);
		errMsgProp.setSimpleValue(errorMsg);

		// Add the 'error_msg' property to the state record
		state.addProperty(errMsgProp);
	}
}
