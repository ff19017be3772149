package com.ibm.ddf;

import com.ibm.ddf.consistency.IDDFConsistency;
import com.ibm.ddf.health.IDDFHealth;
import com.ibm.ddf.pd.IDDFPD;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFProperties;

/**
 * This interface is the external interface to all SMDF actions.
 * 
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public interface IDDF {
	
	
	/**
	 * This function establishes the initial configuration for the environment within which the SMDF resides.
	 * 
	 *@return Return code: 0 on success, otherwise an error code.
	 */
	int loadDDFSettings();
	
	
	/**
	 * The purpose of this function is for the command line to connect/authenticate against the SMDF with user credentials when performing an action.
	 * 
	 * @param props the connection properties.
	 * 
	 * @return Return code: 0 on success, otherwise an error code.
	 */
	int connect(DDFProperties props);
	
	/**
	 * Registers and receives a valid consistency service module
	 * 
	 * @return the consistency module.
	 */
	IDDFConsistency getConsistencyModule(String platform);
	
	/**
	 * Registers and receives a valid problem detection module
	 * 
	 * @return the problem detection module.
	 */
	IDDFPD getPDModule();
	
	/**
	 * Registers and receives a valid health module
	 * 
	 *  @return the health module.
	 */
	IDDFHealth getHealthModule();
	
	/**
	 * Reads and loads the externally declared rules from the given path.
	 * 
	 *  @return return 0 on success and specified error code on failure.
	 */
	int loadDDFRules(String path);
	
	
	/**
	 * The purpose of this function is to convey the general usage of SMDF from the command line.
	 * 
	 * @return A string description of the combos and options for issuing commands to the SMDF CLI.
	 */
	String usageCLIGeneral();
	
	
	/**
	 * The purpose of this function is to convey the specific purpose (usage, examples, and so on) of different options for misconfiguration detection from the command line.
	 * 
	 * 
	 * @return A string description of the options for consistency issuing commands to the SMDF CLI.
	 */
	String usageCLIConsistency();
	
	/**
	 * The purpose of this function is to convey the specific usage (usage, examples, and so on) of different options for problem detection from the command line.
	 * 
	 * @return A string description of the options for problem detection issuing commands to the SMDF CLI.
	 */
	String usageCLIPD();
}
