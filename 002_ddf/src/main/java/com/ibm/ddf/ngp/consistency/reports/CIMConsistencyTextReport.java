package com.ibm.ddf.ngp.consistency.reports;

import com.ibm.ddf.consistency.reports.AbstractConsistencyTextReport;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;

/**
 * This class implements the {@link AbstractConsistencyTextReport} abstract
 * class. When the CIM Consistency check is complete,
 * the Consistency check will use this class to print the Consistency report
 * in a flat text format. This class is implemented in the NGP module.
 */
@Copyright("\n\nLicensed Materials - Property of Example\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class CIMConsistencyTextReport extends
		AbstractConsistencyTextReport {

	/**
	 * Default constructor.
	 */
	public CIMConsistencyTextReport(){
		// Uses the same cached rule set as the HTML report and writes to cmm_cim_rules.txt.
		super("cmm_cim_rules.txt", DDFCache.getCMMCimRules());
	}

	@Override
	protected String getReportTitle(){
		return mri.getString("DDF502_CMM");
	}
	
	/**
	 * Builds three "label: value" lines, each ending with mNewLine. If cmm.hostname is unset,
	 * StringBuffer.append writes "null". The return code is the one current when this is called.
	 */
	@Override
    protected String getReportHeader() {
		StringBuffer textReport = new StringBuffer();
        textReport.append(mri.getString("DDF507_CMM")).append(": ").append(
                DDFCache.getUserPrefsProps().getProperty("cmm.hostname"));
        textReport.append(mNewLine);
        textReport.append(mri.getString("DDF508")).append(": ").append(
                DDFCache.getDDFVersion());
        textReport.append(mNewLine);
        textReport.append(mri.getString("DDF512")).append(": ").append(
        		DDFCache.getReturnCode());
        textReport.append(mNewLine);
		return textReport.toString();
    }
	
	@Override
	protected String getSubHeaderTitle(){
		return mri.getString("DDF500_CMM");
	}
}
