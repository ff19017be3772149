package com.ibm.ddf.pd;

import com.ibm.ddf.console.utils.Copyright;

/**
 * An interface that has some functions/method
 * that are used in PD flows.
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public interface IPDFunction {

	public String help();

	/**
	 * The String returned is the function's result. props gives access to flow properties and
	 * utilities.
	 */
	public String invoke(StateRecord state, IStateProperty props); 

}
