/*
 * Runs the CMM-CIM consistency rules for the product instance and turns the outcome into
 * state-record properties and a string return code. invoke gets the product solution from
 * DDFFactory and takes its consistency module. It stops early if rule loading failed; otherwise it
 * runs the cached CMM-CIM rules and records pass/fail status and the failed rule ids. It then asks
 * the module for one text and one HTML report and stores each report path. Output and details are
 * set from the rule exit status and from whether any report path is non-blank. Every failure path
 * except the rule-loading one also adds an error_msg property through generateErrorMessage.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.IDDF;
import com.ibm.ddf.consistency.IDDFConsistency;
import com.ibm.ddf.consistency.IDDFConsistencyResult;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.ReportException;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.consistency.reports.CIMConsistencyHTMLReport;
import com.ibm.ddf.ngp.consistency.reports.CIMConsistencyTextReport;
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

/**
 * Runs the CMM-CIM consistency rules and generates text and HTML reports of the result.
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public final class CMMCIMConsistency implements IPDFunction {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/** output properties and values **/
	private static final String REPORT_RULES_TEXT = "report_rules_text";
	private static final String REPORT_RULES_HTML = "report_rules_html";
	private static final String ERR_IDS = "error_ids";

	/** other constants **/
	private static final String TERMINATED = "terminated";
	private static final String FAILED_GENERATE_REPORTS = "Failed to generate reports";
	private static final String COMPLETED_SUCCESSFULLY = "completed successfully";
	private static final String GENERATED_REPORTS = "generated reports: ";
	private static final String COMPLETED_WITH_ERRORS = "completed with error";			
	private static final String NO_REPORT_GENERATED = "no reports were generated";			
	private static final String FAILED_CONNECT_CMM = "Failed to connect to CMM CIMOM";
	/**
	 * Return codes are strings; a non-zero rule-loading code is also returned as is, so values
	 * other than these two can come back.
	 */
	private static final String RET_VAL_SUCCESS = "0";
	private static final String RET_VAL_FAIL = "1";

	/** test result values **/
	private static final String STATUS = "status";
	private static final String STATUS_PASS = "PASS";
	private static final String STATUS_FAIL = "FAIL";

	// these will be set in case of flow-termination
	private static final String ERROR_MSG = "error_msg";

    private static IPDFunction instance = null;

    private CMMCIMConsistency(){};

    /**
     * Lazily creates one shared instance under the class lock; sharing works because invoke keeps
     * all per-call data in locals and in the passed state record.
     */
    public synchronized static IPDFunction getInstance(){
        if (instance == null){
            instance = new CMMCIMConsistency();
        }
        return instance;
    }

	@Override
	public String help() {
		 return "HELP: Checks CMM-CIM consistency status";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty propertyRetriever){
		// Loads the ddf_messages bundle for the JVM default locale and stores it in DDFCache
		// before the product lookup.
		ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
		DDFCache.setMri(mri);
		IDDF ddf = null;
		try {
			ddf = DDFFactory.getInstance().getProductSolutionInstance() ;
		} catch (InvokerException e) {
			// If no product instance can be obtained, the step is marked terminated and returns 1
			// before any status property is written.
			state.setOutput(TERMINATED);
			state.setDetails("Missing product instance");
			generateErrorMessage("Missing product instance. Please refer to log file for more information", state);
			MYLOGGER.log(Level.SEVERE, "*** " + e.getMessage() + " ***" ,e);
			return RET_VAL_FAIL;
		}
		IDDFConsistency consistencyModule = ddf.getConsistencyModule(null);
		// A non-zero rule-loading result becomes the step's code unchanged, with no status, output
		// or error_msg set; for example a result of 3 makes invoke return "3".
		int result = consistencyModule.getLoadRulesResult();
		if( result != 0) {
 			return String.valueOf(result);
 		}		
 		// The report factory is reset before the rules run and before the reports below are
 		// generated.
 		ReportFactory.resetReportFactory();
		IDDFConsistencyResult consistencyResult = consistencyModule.executeRules(DDFCache.getCMMCimRules());
		// setting output properties
 		StateRecordProperty resultProp = new StateRecordProperty(STATUS);
 		resultProp.setType(StateRecordProperty.TYPE.string);
 		state.addProperty(resultProp);
 		if( consistencyResult.isConsistent() ) {
 			resultProp.setSimpleValue(STATUS_PASS);
 		}
 		else {
 			resultProp.setSimpleValue(STATUS_FAIL);
 		}
 		// error_ids holds the toString form of the failed rules, or an empty string when the
 		// module returns null.
 		String error_ids = "";
 		if( consistencyResult.getFailedRules() != null ) {
 			error_ids = consistencyResult.getFailedRules().toString();
 		}
 		
		// writing failed rule ids
 		StateRecordProperty errorIDsProp = new StateRecordProperty(ERR_IDS);
 		errorIDsProp.setType(StateRecordProperty.TYPE.string);
 		errorIDsProp.setSimpleValue(error_ids);
 		state.addProperty(errorIDsProp);
		Map<ConsistencyReport, String> generateReports = null;
		try{
			// One text and one HTML report are requested; the returned map links each report
			// object to the path it was written to.
			List<ConsistencyReport> reports = new ArrayList<ConsistencyReport>();
			reports.add(new CIMConsistencyTextReport());
			reports.add(new CIMConsistencyHTMLReport());
			generateReports = consistencyModule.generateReports(reports);
 		}
 		catch (ReportException e) {
 			// A ReportException ends the step as terminated with code 1, while the status and
 			// error_ids properties already added remain.
 			state.setOutput(TERMINATED);
			state.setDetails(FAILED_GENERATE_REPORTS);
   			generateErrorMessage("Failed to generate reports. Please refer to log file for more information", state);
  			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
 			return RET_VAL_FAIL;
 		}
 		String generatedReports = "";
 		boolean atLeastOneReportGenerated = false;
 		// Walks the map in its own iteration order, adding report_rules_text or report_rules_html
 		// for each known report class.
 		for(ConsistencyReport reportType : generateReports.keySet() ) {
 			StateRecordProperty reportProp = null;
 			if( reportType instanceof CIMConsistencyTextReport ) {
 				reportProp = new StateRecordProperty(REPORT_RULES_TEXT);
 				generatedReports += REPORT_RULES_TEXT + "=" ;
 			}
  			else if( reportType instanceof CIMConsistencyHTMLReport ) {
  				reportProp = new StateRecordProperty(REPORT_RULES_HTML);
  				generatedReports += REPORT_RULES_HTML + "=" ;
 			}
  			// Report objects of any other class are skipped and add nothing to the details string.
  			if(reportProp != null) {
  				reportProp.setType(StateRecordProperty.TYPE.string);
  				String path = generateReports.get(reportType);
  				// A null or whitespace-only path still gets a property, but it does not count as a
  				// generated report.
  				if( (path != null) && (!"".equals( path.trim())) ) {
  					atLeastOneReportGenerated = true;
  				}
  				// Each entry appends name=path and a comma, so a text report at /tmp/r.txt and an
  				// HTML report with an empty path give "report_rules_text=/tmp/r.txt,
  				// report_rules_html=, " when met in that order.
  				generatedReports += path + ", ";
 	 			reportProp.setSimpleValue(path);
 	 			state.addProperty(reportProp);
  			}
 		}// for
		// Success needs both a zero exit status and a non-blank report path; a zero exit status
		// with no usable path falls through to the last failure branch.
		if( (consistencyResult.getExitStatus() == 0) && (atLeastOneReportGenerated) ) {
			state.setOutput(COMPLETED_SUCCESSFULLY);
			state.setDetails(GENERATED_REPORTS + generatedReports);
   			return RET_VAL_SUCCESS;
 		}
   		// exit status 2 means the CMM CIMOM could not be queried
   		if( consistencyResult.getExitStatus() == 2 ) {
  			MYLOGGER.log(Level.SEVERE, "*** Consistnecy - could not query the Director server. check connection ***"); 
			// This branch reports a connection failure whatever report paths were returned.
			state.setOutput(COMPLETED_WITH_ERRORS);
			state.setDetails(NO_REPORT_GENERATED);
   			generateErrorMessage("Failed to connect to CMM CIMOM. Please refer to log file for more information", state);
     		return RET_VAL_FAIL;
   		}
  		// Reached for any other non-zero exit status, or for exit status 0 when no report path was
  		// usable.
  		MYLOGGER.log(Level.SEVERE, "*** Consistnecy - no reports were generated at all ***");
  		state.setOutput(COMPLETED_WITH_ERRORS);
		state.setDetails(NO_REPORT_GENERATED);
   		generateErrorMessage("Failed to generate reports. Please refer to log file for more information", state);
 		return RET_VAL_FAIL;
	}// invoke
 
   /**
	 * add error message to state record
	 * @param errorMsg - the error message to be added
	 * @param state - the State Record 
	 */
	private void generateErrorMessage(String errorMsg, StateRecord state) {
		// Each call adds a new error_msg string property; invoke calls it at most once per run,
		// just before returning 1.
		StateRecordProperty errMsgProp = new StateRecordProperty(ERROR_MSG);
		errMsgProp.setType(StateRecordProperty.TYPE.string);
		errMsgProp.setSimpleValue(errorMsg);
		state.addProperty(errMsgProp);
	}

}
