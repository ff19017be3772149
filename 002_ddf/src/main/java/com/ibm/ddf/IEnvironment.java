package com.ibm.ddf;

import com.ibm.ddf.console.utils.Copyright;

/**
 * This interface is for controlling messages that are logged.
 * 
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public interface IEnvironment {
	
	/**
	 * Log a message.
	 * 
	 * @param message The message to log.
	 */
	void logMessage(String message);
}
