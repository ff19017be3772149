/*
 * Runs the Director server consistency checks and records their outcome in the state record.
 * invoke reads two optional inputs: a query flag and the name of a previous report to diff
 * against. It loads the message bundle into DDFCache, gets the consistency module, optionally runs
 * queries, runs the rules and writes status and error_ids properties. It then generates reports
 * and stores each report path under a property named for its report type. It returns "0" only when
 * the rules exit with status 0 and at least one report path is non-blank; every failure path adds
 * an error_msg property through generateErrorMessage and returns "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.consistency.ConsistencyQueryTextReport;
import com.ibm.ddf.consistency.ConsistencyRuleDiffReport;
import com.ibm.ddf.consistency.ConsistencyRuleHTMLReport;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;
import com.ibm.ddf.consistency.IDDFConsistency;
import com.ibm.ddf.consistency.IDDFConsistencyResult;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.ReportException;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DSConsistency implements IPDFunction {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private static final String TRUE = "true";
    private static final String REPORT_RULES_TEXT = "report_rules_text";
    private static final String REPORT_RULES_HTML = "report_rules_html";
    private static final String REPORT_RULES_DIFF = "report_rules_diff";
    private static final String REPORT_QUERIES_TEXT = "report_queries_text";
    private static final String ERR_IDS = "error_ids";
    private static final String TERMINATED = "terminated";
    private static final String FAILED_GENERATE_REPORTS = "Failed to generate reports";
    private static final String COMPLETED_SUCCESSFULLY = "completed successfully";
    private static final String GENERATED_REPORTS = "generated reports: ";
    private static final String COMPLETED_WITH_ERRORS = "completed with error";
    private static final String NO_REPORT_GENERATED = "no reports were generated";
    private static final String FAILED_CONNECT_DS = "Failed to connect to the Director server";
    private static final String REFER_TO_LOG = "Please refer to log file for more information";
	private static final String QUERY = "query";
	private static final String DIFF = "diff";
    
	private static final String RET_VAL_SUCCESS = "0";
	private static final String RET_VAL_FAIL = "1";
	
	private static final String STATUS = "status";
	private static final String STATUS_PASS = "PASS";
	private static final String STATUS_FAIL = "FAIL";

	private static final String ERROR_MSG = "error_msg";
	
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls share one
	 * instance.
	 */
	private static IPDFunction instance = null;

	/**
	 * private constructor
	 */
	private DSConsistency() {
	}

	/**
	 * get singleton instance
	 * 
	 * @return
	 */
	public synchronized static IPDFunction getInstance() {
		if (instance == null) {
			instance = new DSConsistency();
		}
		return instance;
	}

	public String help() {
		return "HELP: checks Director-Server consistency status";
	}
	
	public String invoke(StateRecord state, IStateProperty propertyRetriever) {
		
		// get input arguments
		boolean checkQueries = false;
		StateRecordProperty query = state.getProperty(QUERY);
		// A missing property, or any value other than true ignoring case, leaves queries off.
		if (query != null && TRUE.equalsIgnoreCase(query.getSimpleValue())){
			checkQueries = true;
		}
		
		String previousReport = null; 
		StateRecordProperty diff = state.getProperty(DIFF);
		if (diff != null) { 
			previousReport = diff.getSimpleValue();
			// A blank diff value counts as no diff request, so setPreviousReportName is never
			// called with it.
			if (previousReport == null || "".equals(previousReport.trim()))
				previousReport = null;
		}
	
		// setup MRI
		ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
		DDFCache.setMri(mri);
		
		// get consistency module
		IDDFConsistency consistencyModule;
		try {
			// A failure here ends the run before any query, rule or report work, with output
			// terminated.
			consistencyModule = DDFFactory.getInstance().getProductSolutionInstance().getConsistencyModule(null);
		} catch (InvokerException e) {
			state.setOutput(TERMINATED);
			state.setDetails("Missing product instance");
			generateErrorMessage("Missing product instance. " + REFER_TO_LOG, state);
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return RET_VAL_FAIL;
		}
		
		// Reset any previously cached report objects
		ReportFactory.resetReportFactory();
		
		// Queries run before the rules and before reports are generated, so a query report can be
		// among the generated reports.
		if (checkQueries) { // only if user asked for queries
			// execute queries
			consistencyModule.executeQueries(DDFCache.getDSCLIInvoker(), null);
		}
				
		// The previous report name is set before the rules run and reports are generated, so the
		// diff report can compare against it.
		if (previousReport != null) // only if user asked for report difference
			consistencyModule.setPreviousReportName(previousReport);
		
		// execute rules
		IDDFConsistencyResult consistencyResult = consistencyModule.executeRules(null);
		
		// update properties	
		StateRecordProperty resultProp = new StateRecordProperty(STATUS);
		resultProp.setType(TYPE.string);
		state.addProperty(resultProp);
		
		// status reflects only rule consistency; it is already written when report generation
		// later fails.
		if (consistencyResult.isConsistent())
			resultProp.setSimpleValue(STATUS_PASS);
		else 
			resultProp.setSimpleValue(STATUS_FAIL);


		// update properties error ids
		String error_ids = "";
		// error_ids holds the toString of the failed-rule collection, or an empty string when that
		// collection is null.
		if (consistencyResult.getFailedRules() != null)
			error_ids = consistencyResult.getFailedRules().toString();
		
		StateRecordProperty errorIDsProp = new StateRecordProperty(ERR_IDS);
		errorIDsProp.setType(TYPE.string);
		errorIDsProp.setSimpleValue(error_ids);
		state.addProperty(errorIDsProp);
		
		// create report
		Map<ConsistencyReport, String> generateReports;
		// On this exception, the status and error_ids properties already added stay in the state
		// record.
		try {
			generateReports = consistencyModule.generateReports();
		} catch (ReportException e) {
			state.setOutput(TERMINATED);
			state.setDetails(FAILED_GENERATE_REPORTS);
			generateErrorMessage(FAILED_GENERATE_REPORTS + ". " + REFER_TO_LOG, state);
            		MYLOGGER.log(Level.SEVERE, e.getMessage(), e);		
			return RET_VAL_FAIL;
		}

		// update state records with reports
		String generatedReports = "";
		boolean atLeastOneReportGenerated = false;
		// Each report maps to a property by its class; a type outside the four known ones adds
		// neither a property nor text. generatedReports grows as name=path pairs, each followed by
		// a comma and space, for example "report_rules_text=a.txt, report_rules_html=b.html, ".
		for(ConsistencyReport reportType : generateReports.keySet()) {
			StateRecordProperty reportProp = null;
			if (reportType instanceof ConsistencyRuleTextReport) {
				reportProp = new StateRecordProperty(REPORT_RULES_TEXT);
				generatedReports += REPORT_RULES_TEXT + ("=");
			} else if (reportType instanceof ConsistencyRuleHTMLReport) {
				reportProp = new StateRecordProperty(REPORT_RULES_HTML);
				generatedReports += REPORT_RULES_HTML+ ("=");
			} else if (reportType instanceof ConsistencyRuleDiffReport) {
				reportProp = new StateRecordProperty(REPORT_RULES_DIFF);
				generatedReports += REPORT_RULES_DIFF + ("=");
			}  else if (reportType instanceof ConsistencyQueryTextReport) {
				reportProp = new StateRecordProperty(REPORT_QUERIES_TEXT);
				generatedReports += REPORT_QUERIES_TEXT + ("=");
			}
			if (reportProp != null) {
				reportProp.setType(TYPE.string);
				String path = generateReports.get(reportType);
				// A report counts as generated only when its path is non-blank, but a blank path
				// is still stored in its property.
				if (path != null && !"".equals(path.trim())) 
					atLeastOneReportGenerated = true;
				generatedReports += path + ", ";
				reportProp.setSimpleValue(path);
				state.addProperty(reportProp);
			}
		}
		
		// Exit status 0 with no non-blank path falls to the generic branch below, as does any
		// other status except ERROR_INVOKERS.
		if (consistencyResult.getExitStatus() == 0 && atLeastOneReportGenerated) {
			state.setOutput(COMPLETED_SUCCESSFULLY);
			state.setDetails(GENERATED_REPORTS + generatedReports);
			return RET_VAL_SUCCESS;
		} else {
			// ERROR_INVOKERS is singled out so the error message names the server connection
			// instead of report generation.
			if (consistencyResult.getExitStatus() == IDDFConsistencyResult.ERROR_INVOKERS) {
				MYLOGGER.log(Level.SEVERE, "*** Consistnecy - could not query the Director server. check connection ***");
				state.setOutput(COMPLETED_WITH_ERRORS);
				state.setDetails(NO_REPORT_GENERATED);
				generateErrorMessage(FAILED_CONNECT_DS + ". " + REFER_TO_LOG, state);
				return RET_VAL_FAIL;
			} else {
				MYLOGGER.log(Level.SEVERE, "*** Consistnecy - no reports were generated at all ***");
				state.setOutput(COMPLETED_WITH_ERRORS);
				state.setDetails(NO_REPORT_GENERATED);
				generateErrorMessage(FAILED_GENERATE_REPORTS + ". " + REFER_TO_LOG, state);
				return RET_VAL_FAIL;
			}
		}
	}
	
	
	/**
	 * add error msg to state record
	 * 
	 * @param errorMsg
	 * @param state
	 */
	private void generateErrorMessage(String errorMsg, StateRecord state) {
		// Adds the error_msg string property; invoke calls this on each failure path, so callers
		// get a message alongside output and details.
		StateRecordProperty errMsgProp = new StateRecordProperty(ERROR_MSG);
		errMsgProp.setType(TYPE.string);
		errMsgProp.setSimpleValue(errorMsg);
		state.addProperty(errMsgProp);
	}
}
