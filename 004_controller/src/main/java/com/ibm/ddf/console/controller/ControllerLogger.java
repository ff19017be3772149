package com.ibm.ddf.console.controller;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.logging.DDFLogger;

/**
 * The ControllerLogger is get extended from the DDFLogger in 
 * order to provide the console controller component logging capabilities
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class ControllerLogger extends DDFLogger {
	
	/**
	 * Singleton instance
	 */
	private static ControllerLogger _logger = null;
	
	/**
	 * Constructor is private to prevent external instantiation
	 * @param name
	 */
	private ControllerLogger(String name) {
		super(name);
	}
	
	/**
	 * Constructor is private to prevent external instantiation
	 */
	private ControllerLogger() {
		// All controller logging uses this one fixed logger name, which is the package name.
		this("com.ibm.ddf.console.controller");        //$NON-NLS-1$
	}
	
	/**
	 * Returns singleotn instance of this class.
	 * @return - the singelton controller LOG instance
	 */
	public static synchronized ControllerLogger getInstance(){
		// The check and the creation run inside a synchronized static method, so concurrent first
		// calls still create only one logger, and every later call returns that same instance.
		if (_logger == null){
			_logger = new ControllerLogger();
		}
		return _logger;
	}
}
