package com.ibm.ddf.console.utils;

import com.ibm.ddf.console.utils.logging.DDFLogger;

/**
 * UtilitiesLogger class.
 * 
 * This class is a son of DDFLogger and is responsible on:
 * 		1) Holds a single UtilitiesLogger instance
 * 
 */

@Copyright(Copyright.HEADER + "2013" + Copyright.FOOTER)
public class UtilitiesLogger extends DDFLogger{
	private static UtilitiesLogger _logger = null;

	//private constructor specified Category Name
	private UtilitiesLogger(String name){
		super(name);
	}

	// private constructor to avoid external new
	private UtilitiesLogger(){
		// This is the log4j category name, so configuration for this package applies to this
		// logger.
		this("com.ibm.ddf.console.utils");
	}


	/**
	 * Get a singelton instance of UtilitiesLogger
	 * 
	 * @return an instance of UtilitiesLogger
	 */
	synchronized public static UtilitiesLogger getInstance() { 

		// create the instance on first use
		if ( _logger == null ) {
			// The method is synchronized, so concurrent first calls still end up sharing one
			// instance.
			_logger = new UtilitiesLogger(); 
		}
		return _logger; 
	} 
}
