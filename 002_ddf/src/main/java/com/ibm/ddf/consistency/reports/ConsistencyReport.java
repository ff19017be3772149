package com.ibm.ddf.consistency.reports;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This abstract class describes a report that can be generated with a rule-set or a query set.
 */
@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft\n\n\n")
public abstract class ConsistencyReport {
	
	/**
	 * Each report instance has its own formatter; SimpleDateFormat is not thread-safe, so it must
	 * not be shared across threads without a lock.
	 */
	protected SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

	protected String mNewLine = DDFConstants.NEW_LINE;

	protected ResourceBundle mri = DDFCache.getMri();

	/**
	 * This is null for query reports, which build from DDFCache queries instead.
	 */
	protected List<RuleRecord> rules;
	
	/**
	 * Constructor for {@link ConsistencyReport}
	 * 
	 * @param rules
	 *            the list of rules
	 */
	public ConsistencyReport(List<RuleRecord> rules) {
		this.rules = rules;
	}

	/**
	 * Constructor for the reports that take the rules loaded in {@link DDFCache}.
	 */
	public ConsistencyReport() {
		this(DDFCache.getRules());
	}

	public abstract String generateReport(final String reportFilePrefix, final String reportsFolder)
			throws ReportException;

	/**
	 * This passes a null prefix to the two-argument form and discards the returned path.
	 */
	public void generateReport(final String reportsFolder) throws ReportException {
		generateReport(null, reportsFolder);
	}
}
