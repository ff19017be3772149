/*
 * Compares the endpoint agent version passed in the state record with the Director server version
 * cached in DDFCache. It stores the outcome as a result property: dsver_lt_agentver,
 * dsver_eq_agentver or dsver_gt_agentver. A missing input, an unavailable server version or an
 * agent version that VRMF rejects sets the output to error with details and returns "1"; otherwise
 * it returns "0".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compare installed endpoint agent version with the Director server version.
 */
public final class CompareVersions implements IPDFunction{

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	private static final String MSG_COMPLETED = "Version compare completed successfully";
	private static final String MSG_ERROR = "error";
	private static final String MSG_COMPARE_VERSIONS_FAILED = "Failed to compare versions";
	private static final String MSG_CANT_GET_VER = "Can't retreive version to compare";
	private static final String MSG_CANT_GET_DSVER = "Can't retreive Director version";

	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls share one
	 * instance.
	 */
	private static IPDFunction instance = null;

	/**
	 * private constructor
	 */
	private CompareVersions() {
	}

	/**
	 * get singleton instance
	 * 
	 * @return
	 */
	public synchronized static IPDFunction getInstance() {
		if (instance == null) {
			instance = new CompareVersions();
		}
		return instance;
	}

	public String help() {
		return ("HELP: CompareVersions");
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		String agentEndpointVersion = Utils.getStateRecordProperty(state.getProperty("endpoint_agent_version"), referenceRetriever);
		
		// If value has not been passed into function
		if (agentEndpointVersion == null || agentEndpointVersion.isEmpty()) {
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_VER);
			return "1";
		}
		
		VRMF dsVersion = DDFCache.getDirectorVersion();
		
		// if version could not be retrieved from DS and is empty 
		if (dsVersion == null || dsVersion.getRelease() == 0 ) {
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_DSVER);
			return "1";
		}
		
		// Compare versions
		String compareResult;
		try { 
			// compareTo is read by its sign, so any negative value means the server is older than
			// the agent. The agent string is parsed into a fresh VRMF again for the equality test.
			if (dsVersion.compareTo(new VRMF(agentEndpointVersion)) <= -1)
				compareResult = "dsver_lt_agentver";
			else if (dsVersion.compareTo(new VRMF(agentEndpointVersion)) == 0)
				compareResult = "dsver_eq_agentver";
			else
				compareResult = "dsver_gt_agentver";
		} catch (IllegalArgumentException e) {
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_COMPARE_VERSIONS_FAILED + ". Director server version: " + dsVersion + " and endpoint agent version: " + agentEndpointVersion);
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred during version comparison ***", e);
			return "1";
		}
		
		// The result property is added only on this success path, after output and details are
		// set.
		StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);
		result.setSimpleValue(compareResult);
		state.setOutput(MSG_COMPLETED);
		state.setDetails("Comparing between Director server version: " + dsVersion + " and endpoint agent version: " + agentEndpointVersion);
		state.addProperty(result);
		return "0";
	}
}
