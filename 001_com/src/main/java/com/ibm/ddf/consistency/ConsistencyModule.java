package com.ibm.ddf.consistency;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.IEnvironment;
import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.consistency.fix.FixerManager;
import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.ReportException;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsistencyModule implements IDDFConsistency {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final char[] ILEGAL_FILENAME_CHARS = {'&', '+', '?', '|', '='};
	private static final String DEFAULT_REPORTS_PATH = DDFConstants.DDF_REPORTS_FOLDER; 
	private String previousReportName = null;
	private String outputFilePrefix = null;
	private String customReportsFolderPath = null;
	private int loadRulesResult = 0;
	
	public ConsistencyModule() {
		init();
	}
	
	/**
	 * Loads the rules through the product instance: the given rules file (or the default one when
	 * null), then the product's own rules.
	 */
	public ConsistencyModule(String userRulesFile) {
		try {
			loadRulesResult = DDFFactory.getInstance().getProductSolutionInstance().loadDDFRules(userRulesFile);
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE, "*** " + e.getMessage() + " ***", e);
			loadRulesResult = 22;
		}
		if (loadRulesResult != 0) {
			MYLOGGER.log(Level.WARNING, "failed to load consistency rules");
		}
	}
		
	/*
	 * loads the consistency rules
	 */
	private void init() {
		// A failure to load the rules is only logged, and construction still succeeds.
		int result = ConsistencyService.loadRules();
		loadRulesResult = result;
		if (result != 0) {
			MYLOGGER.log(Level.WARNING, "failed to load consistency rules");
		}
	}
	
	@Override
	public int getLoadRulesResult() {
		return loadRulesResult;
	}
	
	@Override
	public IDDFConsistencyResult executeQueries(IDSInvoker dsInvoker, IEnvironment envi) {
		return ConsistencyService.executeQueries(dsInvoker, envi);
	}
	
	@Override
	public IDDFConsistencyResult executeRules(List<RuleRecord> rules) {
		// Caching of invoker results is on only while the rules run. It is then switched off and
		// emptied (unless it is being recorded), so cached results do not outlive this rule run.
		DDFCache.enableInvokersCaching(); // Enables caching of the next custom queries execution
		IDDFConsistencyResult result = ConsistencyService.executeRules(rules != null ? rules : DDFCache.getRules());
		DDFCache.disableInovkersCaching(); // Disables caching and clean the cache
		// With -simwrite the text report dumps the cache afterwards, so it is kept until then
		if (!DDFInvokersCache.isSaveCache()) {
			DDFCache.cleanInvokersCache();
		}
		return result;
	}
	
	@Override
	public Map<ConsistencyReport, String> generateReports() throws ReportException {
		List<ConsistencyReport> reportList = new ArrayList<ConsistencyReport>(4);
		reportList.add(new ConsistencyRuleTextReport());
		reportList.add(new ConsistencyRuleHTMLReport());
		
		// add the text query report only if the query results boolean is true
		if (DDFCache.getUserPrefsProps().getProperty("query", Boolean.FALSE.toString()).equals(Boolean.TRUE.toString())) {
			reportList.add(new ConsistencyQueryTextReport());
		}
		
		if (previousReportName != null) {
			ConsistencyRuleDiffReport diffReport = new ConsistencyRuleDiffReport();
			diffReport.setPreviousReport(previousReportName);
			reportList.add(diffReport);
		}
		
		return generateReports(reportList);
	}
	
	@Override
	public Map<ConsistencyReport, String> generateReports(List<ConsistencyReport> reportList) throws ReportException {
		ResourceBundle mri = DDFCache.getMri();
		Map<ConsistencyReport, String> pathMaps = new HashMap<ConsistencyReport, String>();
		
		/*
		 * Prepare report data. Report generation will have to follow regardless, in which
		 * the data will be needed. Although this data should have always been set at this
		 * point, validate that data is not null just in case.
		 */
		if (null == DDFCache.getDirectorIPAddress()) {
			DDFCache.setDirectorIPAddress(mri.getString("DDF531"));
		}
		if (null == DDFCache.getDirectorVersion()) {
			DDFCache.setDirectorVersion(new VRMF());
		}

		String reportsFolder = createReportsFolder();
		
		// Without a folder no report is written and an empty map is returned.
		if (null == reportsFolder)
			return pathMaps;
			
		// Explicitly iterate through the list to ensure that the reports are generated in order.
		for (ConsistencyReport report : reportList) {
			String path = report.generateReport(outputFilePrefix, reportsFolder);
			pathMaps.put(report, path);
		}
		
		return pathMaps;
	}
	
	@Override
	public String createReportsFolder() {
		
		/*
		 * If a custom reports folder was defined, try to create it.
		 * If this fails for any reason, reports will be saved in the
		 * default 'reports' folder.
		 */
		if (null != customReportsFolderPath) { 
			try {
				File reportsFolder = new File(customReportsFolderPath);
				if (!reportsFolder.exists() || !reportsFolder.isDirectory()) {
					reportsFolder.mkdirs();
				}
				if (!reportsFolder.isDirectory()) {
					throw new IllegalStateException(customReportsFolderPath);
				}
				return customReportsFolderPath;
			}
			catch (Exception e) {
				MYLOGGER.log(Level.WARNING, "*** Could not create the reports folder. The reports will be saved in the default reports folder: " 
						+ DEFAULT_REPORTS_PATH + " ***", e);
			}
		}
			
		try {
			File reportsFolder = new File(DEFAULT_REPORTS_PATH);
			if (!reportsFolder.exists() || !reportsFolder.isDirectory()) {
				reportsFolder.mkdirs();
			}
			return DEFAULT_REPORTS_PATH;
		} catch (Exception e) {
			MYLOGGER.log(Level.SEVERE, "*** Could not create the reports folder: " + DEFAULT_REPORTS_PATH + " ***",  e);
			// A null result tells callers that no report can be written.
			return null;
		}
		
	}
	
	@Override
	public void overrideOutFilePrefix(String outputName) {
		// A rejected prefix returns early, so any earlier prefix stays in effect. A null argument
		// is stored and clears the prefix.
		if (null != outputName) {
			for (char ilegalChar : ILEGAL_FILENAME_CHARS) {
				if (-1 != outputName.indexOf(ilegalChar)) {
					MYLOGGER.log(Level.WARNING, "Filename prefix containes the illegal charecter: '" + ilegalChar + 
							"'. The report name will be generated automatically.");
					return;
				}
			}
		}
		
		outputFilePrefix = outputName;
	}
	
	@Override
	public void overrideReportsFolder(String reportsFolderPath) {
		customReportsFolderPath = reportsFolderPath;
	}
	
	@Override
	public void setPreviousReportName(String previousReportName) {
		this.previousReportName = previousReportName;
	}
	
	@Override
	public int fixAll (PrintWriter writer) {
		return FixerManager.fixAll(writer);		
	}
	
	@Override
	public int fix(PrintWriter writer, String fullRuleID, boolean isReevaluate) {
		return FixerManager.fix(writer, fullRuleID, isReevaluate);
	}
}
