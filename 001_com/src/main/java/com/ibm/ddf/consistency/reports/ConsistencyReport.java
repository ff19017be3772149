package com.ibm.ddf.consistency.reports;

import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;

import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

/**
 *         Abstract class for all consistency reports to be generated (could be error, warn, info, fix) <br>
 *         This class is called (i.e. an instance of a derived class is generated) at the end of 
 *         scanning resources + printing error reports + generating fixes to be applied to the system 
 */
public abstract class ConsistencyReport {
	
	protected SimpleDateFormat mDateFormat;
	protected String mNewLine;
	protected ResourceBundle mri;

	/**
	 * Skeleton constructor
	 * 
	 */
	public ConsistencyReport() {
		// Each report has its own formatter because SimpleDateFormat is not thread-safe. One
		// instance should not format from several threads.
		mDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm");
		mNewLine = DDFConstants.NEW_LINE;
		mri = DDFCache.getMri();
	}

	/**
	 * Generate the consistency report: provide a filename and a report path
	 */
	public abstract String generateReport(
			String filenamePrefix,
			String reportsFolderName) throws ReportException;
	
	/**
	 * Convenience function to generate a report with a typical name
	 */
	public void generateReport(String reportsFolderName) throws ReportException {
		// A null prefix leaves the choice of file name to the implementation.
		generateReport(null, reportsFolderName);
	}
	
}
