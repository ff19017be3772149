/*
 * Provides one shared DDFLogger for the health package, named after that package. getInstance is
 * synchronized, so concurrent first calls still create only one logger, and every later call
 * returns that same object. The views in this package keep it in a field and use it to log
 * controller errors and SWT exceptions.
 */
package com.ibm.ddf.console.health;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.logging.DDFLogger;

/**
 * Logger for the health package.
 *
 */

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class HealthLogger extends DDFLogger {

	/**********************************************************************************************
	 * Private Fields 
	 *********************************************************************************************/
	private static HealthLogger _logger = null;

	/**********************************************************************************************
	 * Private Constructors 
	 *********************************************************************************************/
	private HealthLogger(String packageName) {
		// The name is handed to DDFLogger, which does the actual logging.
		super(packageName);
	}
	
	/**
	 * Create a logger named "com.ibm.ddf.console.health"
	 */
	private HealthLogger() {
		this("com.ibm.ddf.console.health");
	}
	
	/**********************************************************************************************
	 * Public Methods
	 *********************************************************************************************/
	
	public static synchronized HealthLogger getInstance() {
		// Lazy creation under the class lock; the check and the assignment cannot interleave
		// between threads.
		if (_logger == null) {
			_logger = new HealthLogger();
		}
		
		return _logger;
	}


}
