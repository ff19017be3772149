/*
 * Runs a consistency fix step. It reads the rule to apply from the step's rule property and gets
 * the consistency module from the product solution. The fix output goes to a text report whose
 * name ends in _fixes.txt, inside the reports folder that the module creates. The writer gets a
 * header and a summary section before the fix runs, and it is closed afterwards even if the fix
 * throws. A setup failure sets the output to terminated and returns "1". A completed fix stores
 * its return code and the report path as properties and returns "0".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.consistency.IDDFConsistency;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.reports.ReportUtilities;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fixes Director server consistency issues and generates a fix report
 */
public final class DSConsistencyFixer implements IPDFunction {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Property name under which the report's full file path is stored for later steps.
	 */
	private static final String REPORT_FIX_TEXT = "report_fix_text";
	
	private static final String TERMINATED = "terminated";

	private static final String FAILED_GENERATE_REPORTS = "failed to generate fix report";
	private static final String COMPLETED_SUCCESSFULLY = "completed successfully";
	private static final String GENERATED_REPORTS = "generated reports: ";
	
	private static final String RULE_LABEL = "rule";
        /**
         * A rule value equal to this runs fixAll instead of fixing one named rule.
         */
        private static final String FIXALL_LABEL = "all";
	private static final String RET_VAL_SUCCESS = "0";
	private static final String RET_VAL_FAIL = "1";
	
	private static final String RESULT = "result";
	
	/**
	 * Created lazily by the synchronized getInstance and shared by every caller.
	 */
	private static IPDFunction instance = null;
	
	private DSConsistencyFixer() {
		
	}
	
	/**
	 * Creation happens under the class lock, so concurrent first calls still produce one instance.
	 */
	public static synchronized IPDFunction getInstance() {
		if (instance == null) {
			instance = new DSConsistencyFixer();
		}
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ddf.pd.IPDFunction#help()
	 */
	@Override
	public String help() {
		return "HELP: fixes Director-Server consistency issues";
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ddf.pd.IPDFunction#invoke(com.ibm.ddf.pd.StateRecord, com.ibm.ddf.pd.IStateProperty)
	 */
	@Override
	public String invoke(final StateRecord state, final IStateProperty propertyRetriever) {
		//get a single fixer rule or all
		String rule = Utils.getStateRecordProperty(state.getProperty(RULE_LABEL), propertyRetriever);

		//set a mri file if none is set yet and get the Consistency module from the DDF singleton
		ReportFactory.resetReportFactory();
		// The message bundle is loaded only when the cache holds none, so an existing bundle is
		// kept. The report factory above, by contrast, is reset on every invocation before any
		// report is built.
		if(DDFCache.getMri()==null){
			ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", 
				Locale.getDefault());
			DDFCache.setMri(mri);
		}
		IDDFConsistency consistency;
		try {
			// The module is requested with a null argument. An InvokerException here ends the step
			// before any reports folder or file is touched.
			consistency = DDFFactory.getInstance().getProductSolutionInstance().getConsistencyModule(null);
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			state.setOutput(TERMINATED);
			state.setDetails("Missing product instance");
			return RET_VAL_FAIL;
		}
		
		// Create reports folder
		String reportsFolder = consistency.createReportsFolder();
		// A null path means the folder could not be created, so neither a report nor a fix is
		// attempted.
		if (reportsFolder == null) {
			MYLOGGER.log(Level.WARNING, "*** Unable to create 'reports' folder. A report will not be generated ***"); //$NON-NLS-1$
			state.setOutput(TERMINATED);
			state.setDetails(FAILED_GENERATE_REPORTS);
			return RET_VAL_FAIL;
		}

		// prepare fixes report writer
		String reportFileName = ReportUtilities.constructReportFilename(null, "_fixes.txt",
				reportsFolder);
		// The returned writer already holds the header and summary section. A null result covers
		// both a path that could not be built and a file that could not be opened.
		PrintWriter reportOutputStream = createFixReportWriter(reportFileName);
                if (reportOutputStream == null) {
			state.setOutput(TERMINATED);
			state.setDetails(FAILED_GENERATE_REPORTS);
			return RET_VAL_FAIL;
		}
		
		//fix all or a single fixer's rule and generate report
		int fixRC;
                try {
                // The rule "all" runs every fixer. Any other value is passed to fix as a single
                // rule name, with the boolean flag set to true.
                if(FIXALL_LABEL.equals(rule)) {
                  fixRC = consistency.fixAll(reportOutputStream);
                }
                else {
		  fixRC = consistency.fix(reportOutputStream, rule, true);
                }
                } finally {
                  // Closing in finally flushes and releases the report file even when the fix call
                  // throws. In that case no properties are recorded and the exception propagates
                  // to the caller.
                  reportOutputStream.close();
                }
		
		// write <result> reference property
		StateRecordProperty resultProp = new StateRecordProperty(RESULT);
		resultProp.setType(StateRecordProperty.TYPE.string);
		// The numeric fix code is stored as text, for example 0 becomes "0". The method's own
		// return value below is "0" whatever this code is, so the fix outcome is carried only by
		// this property.
		resultProp.setSimpleValue(String.valueOf(fixRC));
		state.addProperty(resultProp);

		// write <report_fix_text> reference property
		StateRecordProperty reportProp = new StateRecordProperty(REPORT_FIX_TEXT);
		reportProp.setType(StateRecordProperty.TYPE.string);
		// The whole path returned by constructReportFilename is stored, not just the file name.
		reportProp.setSimpleValue(reportFileName);
		state.addProperty(reportProp);

		state.setOutput(COMPLETED_SUCCESSFULLY);
		state.setDetails(GENERATED_REPORTS + reportFileName);
		return RET_VAL_SUCCESS;
	}
	
        /**
         * Create a report writer and initialize report header and summary table
         */
        private PrintWriter createFixReportWriter(String reportFilePath) {
          // Stays null unless the file opens, which is how the caller detects every failure here.
          PrintWriter writer = null;
          if (null != reportFilePath) {			
            try {
              // The PrintWriter(File) constructor throws FileNotFoundException when the file
              // cannot be created or opened, which leaves writer null.
              writer = new PrintWriter(new File(reportFilePath));
              MYLOGGER.log(Level.INFO, "Fix report is being written in text format to " + reportFilePath); //$NON-NLS-1$
              // The header is written first and the summary section second, both before any fix
              // output, so they open the report.
              ReportUtilities.createFixReportHeader(writer);
              ReportUtilities.createFixSummarySection(writer);
            } catch (FileNotFoundException e) {
              MYLOGGER.log(Level.WARNING, "*** Unable to open report file: " + reportFilePath + " . A report will not be generated ***"); //$NON-NLS-1$ //$NON-NLS-2$  
            }
          }
          else {
            MYLOGGER.log(Level.WARNING, "*** Unable to generate a report file path. A report will not be generated ***"); //$NON-NLS-1$
          }
          
          return writer;
        }
}
