package com.ibm.ddf.pd.functions;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Service Builder Plugin function for comparing versions of two products.
 * 
 * 
 * Parms: endpoint_agent_version, The version os the endpoint agent.
 *
 *
 * Properties:
 *
 * <br>endpoint_agent_version: Version of the endpoint agent.
 *
 * <br>result: The output will contain the following information
 * <br> dsver_eq_agentver dsver_gt_agentver dsver_lt_agentver based on the tests and according these properties.<br>
 * Return Values
 * <br> Normal 0. Version compare completed successfully.
 * <br> Failed 1. Failed to compare versions. 
 * <br> Failed 1. Can't retreive version to compare.
 * <br> Failed 1. Can't retreive Director version. 
 * 
 */

@Copyright
(
	"\n\nLicensed Materials - Property of Acme Ltd\n\n" +
	"(C) Copyright Acme Ltd 2013 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Acme Ltd.\n\n\n"
)

public final class CompareVersions implements IPDFunction {
	
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	// Define the return messages for this class:
	
	private static final String MSG_COMPLETED = "Version compare completed successfully";
	private static final String MSG_ERROR = "error";
	private static final String MSG_COMPARE_VERSIONS_FAILED = "Failed to compare versions";
	
	private static final String MSG_CANT_GET_VER = "Can't retreive version to compare";
	private static final String MSG_CANT_GET_DSVER = "Can't retreive Director version";
											    
	private static IPDFunction instance = null;

	/*************************************************************************************
	 * Private constructor so we can implement this as a singleton.
	 * 
	 *************************************************************************************/
	private CompareVersions() {}

	/*************************************************************************************
	 * Return my singleton object.
	 * 
	 *************************************************************************************/
	public static synchronized IPDFunction getInstance() {
		
		// synchronized keeps concurrent first calls from creating two instances. The class has no
		// per-call fields, so the shared instance is reused for every record.
		if(instance == null)
			instance = new CompareVersions();
		return instance;
	}

	/*************************************************************************************
	 * Return the help information.
	 *************************************************************************************/
	public String help() {
		return "HELP: CompareVersions";
	}

	/*************************************************************************************
	 * Invoke this function against a given statecord. Return the results to the state 
	 * record.
	 * 
	 *************************************************************************************/
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		
		// A missing or empty agent version fails with "1" before the server version is read.
		final String agentEndpointVersion = Utils.getStateRecordProperty(state.getProperty("endpoint_agent_version"),
				referenceRetriever);
		
		if (agentEndpointVersion == null || agentEndpointVersion.isEmpty()) {
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_VER);
			return "1";
		}
		
		final VRMF dsVersion = DDFCache.getDirectorVersion();
		
		// A null version, or one whose release is 0, counts as unretrievable.
		if (dsVersion == null || dsVersion.getRelease() == 0) {
			
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_DSVER);
			return "1";
		}
		
		final String compareResult;
		try{			
			// Only the sign of compareTo is used, so any negative value means the server version
			// is lower. The agent string is parsed for each comparison. A failure that surfaces as
			// IllegalArgumentException is caught below and returns "1".
			if (dsVersion.compareTo(new VRMF(agentEndpointVersion)) <= -1)
				compareResult = "dsver_lt_agentver";
			else if (dsVersion.compareTo(new VRMF(agentEndpointVersion)) == 0)
				compareResult = "dsver_eq_agentver";
			else
				compareResult = "dsver_gt_agentver";
		}
		catch (IllegalArgumentException e) {
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_COMPARE_VERSIONS_FAILED + ". Director server version: " + dsVersion + " and endpoint agent version: " + agentEndpointVersion);
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred during version comparison ***", e);
			return "1";
			
		}
		
		// Reached only after a successful comparison. Every failure returns "1" without adding
		// "result", so its presence means it holds one of the three dsver_* values.
		final StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);
		result.setSimpleValue(compareResult);
		
		state.setOutput(MSG_COMPLETED);
		state.setDetails("Comparing between Director server version: " + dsVersion + " and endpoint agent version: " + agentEndpointVersion);
		state.addProperty(result);
		
		
		return "0";
	}
	
		
}
