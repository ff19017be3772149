/*
 * Runs the CMM CIM consistency rules as a step function and records the outcome on the given
 * StateRecord. It caches the message bundle, gets the product handle and its consistency module,
 * then stops early if loading the rules failed. Otherwise it runs the cached CMM CIM rules and
 * adds a PASS/FAIL "status", the failed rule IDs and the paths of a text and an HTML report as
 * properties. It returns "0" only when the rule run exits with status 0 and at least one report
 * path is non-blank; other outcomes return "1" or the load-rules code, with output, details and an
 * "error_msg" property set on most of them.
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

@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n" +
           "(C) Copyright Northwind Systems 2013 All Rights Reserved.\n\n" +
           "US Government Users Restricted Rights - Use, duplication or\n" +
           "disclosure restricted by GSA ADP Schedule Contract with\n" +
           "Northwind Systems\n\n\n")
public final class CMMCIMConsistency implements IPDFunction {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Names of the state properties that hold the report paths; the same names also prefix each
     * entry in the details summary.
     */
    private static final String REPORT_RULES_TEXT = "report_rules_text";
    private static final String REPORT_RULES_HTML = "report_rules_html";
    private static final String ERR_IDS = "error_ids";
    private static final String TERMINATED = "terminated";
    private static final String FAILED_GENERATE_REPORTS = "Failed to generate reports";
    private static final String COMPLETED_SUCCESSFULLY = "completed successfully";
    private static final String GENERATED_REPORTS = "generated reports: ";
    private static final String COMPLETED_WITH_ERRORS = "completed with error";
    private static final String NO_REPORT_GENERATED = "no reports were generated";
    private static final String FAILED_CONNECT_CMM = "Failed to connect to CMM CIMOM";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static IPDFunction instance = null;

    private CMMCIMConsistency() {
        // do nothing
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized final static IPDFunction getInstance() {
        if (instance == null) {
            instance = new CMMCIMConsistency();
        }

        return instance;
    }

    @Override
    public String help() {
        // returns a description of what the function does with its arguments
        return "HELP: Checks CMM-CIM consistency status";
    }

    @Override
    public String invoke(StateRecord state, IStateProperty propertyRetriever) {
        // loads the MRI bundle and sets it at the DDF cache
        ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
        // The bundle is cached before any other step, so it is in place even when the method
        // returns early.
        DDFCache.setMri(mri);

        // gets DDF handle
        IDDF ddf = null;

        try {
            ddf = DDFFactory.getInstance().getProductSolutionInstance();
        } catch (InvokerException e) {
            state.setOutput(TERMINATED);
            state.setDetails("Missing product instance");

            // adds generic error message notifying the user of an error while executing PD step
            generateErrorMessage("Missing product instance. Please refer to log file for more information",
                                 state);

            MYLOGGER.log(Level.SEVERE, "*** " + e.getMessage() + " ***", e);

            // The step result is a string; "1" marks failure here, and the output and details were
            // set just above.
            return "" + 1;
        }

        // gets consistency module
        IDDFConsistency consistencyModule = ddf.getConsistencyModule(null);

        int result = consistencyModule.getLoadRulesResult();

        // A nonzero load-rules code is returned as-is (for example 3 gives "3"), without setting
        // output, details or an error message.
        if (result != 0) {
            return String.valueOf(result);
        }

        // takes measures to ensure that the report factory has a fresh configuration
        ReportFactory.resetReportFactory();

        // executes consistency command
        IDDFConsistencyResult consistencyResult = consistencyModule.executeRules(DDFCache.getCMMCimRules());

        // The property is added before its value is set; the branch below fills in PASS or FAIL
        // from isConsistent.
        StateRecordProperty resultProp = new StateRecordProperty("status");
        resultProp.setType(StateRecordProperty.TYPE.string);
        state.addProperty(resultProp);

        // is consistent?
        if (consistencyResult.isConsistent()) {
            resultProp.setSimpleValue("PASS");
        } else {
            resultProp.setSimpleValue("FAIL");
        }

        // Stays empty when there are no failed rules; otherwise it holds the toString form of the
        // failed-rules collection.
        String error_ids = "";

        // any failed rules?
        if (consistencyResult.getFailedRules() != null) {
            // assembles a list of the IDs of the failed rules
            error_ids = consistencyResult.getFailedRules().toString();
        }

        StateRecordProperty errorIDsProp = new StateRecordProperty(ERR_IDS);
        errorIDsProp.setType(StateRecordProperty.TYPE.string);
        errorIDsProp.setSimpleValue(error_ids);
        state.addProperty(errorIDsProp);

        Map<ConsistencyReport, String> generateReports = null;

        // generates text and HTML reports of the CIM consistency check
        try {
            List<ConsistencyReport> reports = new ArrayList<ConsistencyReport>();
            reports.add(new CIMConsistencyTextReport());
            reports.add(new CIMConsistencyHTMLReport());
            // The returned map pairs each report object with the path of the file it produced.
            generateReports = consistencyModule.generateReports(reports);
        } catch (ReportException e) {
            state.setOutput(TERMINATED);
            state.setDetails(FAILED_GENERATE_REPORTS);

            // adds specific error message notifying the user of an error while executing PD step
            generateErrorMessage("Failed to generate reports. Please refer to log file for more information",
                                 state);

            MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
            return "" + 1;
        }

        // Collects "name=path, " entries in the map's key order, for example
        // "report_rules_text=/r.txt, report_rules_html=/r.html, " with a trailing comma.
        String generatedReports = "";
        boolean atLeastOneReportGenerated = false;

        for (ConsistencyReport reportType : generateReports.keySet()) {
            StateRecordProperty reportProp = null;

            if (reportType instanceof CIMConsistencyTextReport) {
                reportProp = new StateRecordProperty(REPORT_RULES_TEXT);
                generatedReports += REPORT_RULES_TEXT + "=";
            } else if (reportType instanceof CIMConsistencyHTMLReport) {
                reportProp = new StateRecordProperty(REPORT_RULES_HTML);
                generatedReports += REPORT_RULES_HTML + "=";
            }

            // Keys of any other report type are skipped: they add no property and no summary
            // entry.
            if (reportProp != null) {
                reportProp.setType(StateRecordProperty.TYPE.string);

                // gets path of generated report
                String path = generateReports.get(reportType);

                // Only a non-blank path counts as a generated report, but a null or blank path is
                // still recorded; a null path appears as "null" in the summary.
                if ((path != null) && !"".equals(path.trim())) {
                    atLeastOneReportGenerated = true;
                }

                generatedReports += path + ", ";
                reportProp.setSimpleValue(path);

                // appends property to state record
                state.addProperty(reportProp);
            }
        }

        // Success needs both conditions, so an exit status of 0 with only blank paths falls
        // through to the final failure branch.
        if (consistencyResult.getExitStatus() == 0
            && atLeastOneReportGenerated) {
            // at least a report was correctly generated
            state.setOutput(COMPLETED_SUCCESSFULLY);
            state.setDetails(GENERATED_REPORTS + generatedReports);

            return "" + 0;
        } else if (consistencyResult.getExitStatus() == IDDFConsistencyResult.ERROR_INVOKERS) {
            MYLOGGER.log(Level.SEVERE, "*** Consistnecy - could not query the Director server. check connection ***");
            state.setOutput(COMPLETED_WITH_ERRORS);
            state.setDetails(NO_REPORT_GENERATED);

            // adds specific error message notifying the user of an error while executing PD step
            generateErrorMessage(FAILED_CONNECT_CMM + ". Please refer to log file for more information",
                                 state);

            return "" + 1;
        }

        // Reached for any other nonzero exit status, or for status 0 when no report path was
        // non-blank.
        MYLOGGER.log(Level.SEVERE, "*** Consistnecy - no reports were generated at all ***");
        state.setOutput(COMPLETED_WITH_ERRORS);
        state.setDetails(NO_REPORT_GENERATED);

        // adds generic error message notifying the user of an error while executing PD step
        generateErrorMessage("Failed to generate reports. Please refer to log file for more information",
                             state);

        return "" + 1;
    }

    /**
     * Adds a new "error_msg" property on each call; the error paths in invoke call it once each.
     */
    private void generateErrorMessage(final String errorMsg, StateRecord state) {
        // builds an error message notifying the user of any problem that occurred during PD step execution
        StateRecordProperty errMsgProp = new StateRecordProperty("error_msg");
        errMsgProp.setType(StateRecordProperty.TYPE.string);
        errMsgProp.setSimpleValue(errorMsg);
        state.addProperty(errMsgProp);
    }
}
