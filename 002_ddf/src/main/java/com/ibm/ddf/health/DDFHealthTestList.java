package com.ibm.ddf.health;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;

/**
 * This class represents the list of health tests for this DDF health module (service).
 *  
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class DDFHealthTestList extends ArrayList<DDFHealthTest> {

	/** Default serialVersion */
	private static final long serialVersionUID = 1L;

}
