/*
 * Writes the cached CMM CIM rules as cmm_cim_rules.html through the shared HTML report base,
 * overriding its title, sub-header and header hooks with CMM-specific MRI strings. The header is a
 * bordered table of label and value rows: CMM hostname, DDF version and return code.
 */
package com.ibm.ddf.ngp.consistency.reports;

import com.ibm.ddf.consistency.reports.AbstractConsistencyHTMLReport;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;

/**
 * This class implements the {@link AbstractConsistencyHTMLReport} abstract
 * class. When the CIM Consistency check is complete, the Consistency check
 * will use this class to print the CIM Consistency report in an HTML
 * format. This class is implemented in the NGP module.
 */
@Copyright("\n\nLicensed Materials - Property of Example\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class CIMConsistencyHTMLReport extends
		AbstractConsistencyHTMLReport {

	/**
	 * Default constructor.
	 */
	public CIMConsistencyHTMLReport(){
		// The rules are fetched from DDFCache when the report is constructed, so loadRules must
		// already have stored them.
		super("cmm_cim_rules.html", DDFCache.getCMMCimRules());
	}

	@Override
	protected String getReportTitle(){
		return mri.getString("DDF502_CMM");
	}

	@Override
	protected String getSubHeaderTitle(){
		return mri.getString("DDF500_CMM");
	}
	
	/**
	 * Appends to the caller's buffer and returns that same buffer. The table is 800 pixels wide,
	 * with a grey heading spanning both columns.
	 */
	@Override
    protected StringBuffer getReportHeader(StringBuffer htmlReport) {
        htmlReport.append("<table width='800' cellspacing='0' cellpadding='3' border='1'>").append(mNewLine);
        htmlReport.append("<th align='left' bgcolor='#CCCCCC' colspan='2'>Scan Results</th>").append(mNewLine);
        htmlReport.append("<tr>").append(mNewLine);
        htmlReport.append("<td>").append(mri.getString("DDF507_CMM")).append(
                "</td><td>").append(DDFCache.getUserPrefsProps().getProperty("cmm.hostname")).append(
                "</td>").append(mNewLine);
        htmlReport.append("</tr>").append(mNewLine);
        htmlReport.append("<tr>").append(mNewLine);
        htmlReport.append("<td>").append(mri.getString("DDF508")).append(
                "</td><td>").append(DDFCache.getDDFVersion()).append(
                "</td>").append(mNewLine);
        htmlReport.append("</tr>").append(mNewLine);
        htmlReport.append("<tr>").append(mNewLine);
        // The return code is read when the header is built, so it shows whatever DDFCache holds at
        // that moment.
        htmlReport.append("<td>").append(mri.getString("DDF512")).append(
                "</td><td>").append(DDFCache.getReturnCode()).append(
                "</td>").append(mNewLine);
        htmlReport.append("</tr>").append(mNewLine);
        htmlReport.append("</table><br>").append(mNewLine);
        return htmlReport;
    }

}
