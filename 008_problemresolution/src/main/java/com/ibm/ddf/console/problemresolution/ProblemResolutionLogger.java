/*
 * Supplies one lazily created logger for the problem resolution code, set up through DDFLogger
 * with a fixed property name that the no-argument constructor passes on.
 */
package com.ibm.ddf.console.problemresolution;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.logging.DDFLogger;

/**
 * 
 * <b>Class name</b> <code>ProblemResolutionLogger</code><br><br>
 *
 * Logger for the <i>Composite Problem Determination and Resolution</i> perspective. 
 * 
*/
@Copyright("\n\nLicensed Materials - Property of Sample Corp\n\n(C) Copyright Sample Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Corp.\n\n\n")
public class ProblemResolutionLogger extends DDFLogger {
	private static ProblemResolutionLogger _logger = null;
	/**
	 * Both constructors are private, so getInstance is the only way to obtain the logger.
	 */
	private ProblemResolutionLogger(String propName) {
		super(propName);
	}
	private ProblemResolutionLogger() {
		this("com.ibm.ddf.console.problemresolution");
	}
	/**
	 * Synchronized so that the null check and the assignment run together for callers that arrive
	 * at the same time.
	 */
	public static synchronized ProblemResolutionLogger getInstance() {
		if (_logger == null) {
			_logger = new ProblemResolutionLogger();
		}
		return _logger;
	}

}
