/*
 * Holds a CAS discovery code in its own field and an optional port in the inherited map.
 * getResultDetails therefore reports only the port pair, such as "cas_port=1234", and
 * DiscoveryAnalysis writes the code separately as cas_RC.
 */
package com.ibm.ddf.norvovan.common.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class CASDiscoveryResultBean extends DDFNorvoVanResult{
	public static final String CAS_DISCOVERY_RESULT = "cas-discovery-result";
	public static final String CAS_PREFIX_RESULT = "cas_";
	
	
	public enum CASDiscoveryResult {SLP_NO_RSP, SLP_RSP_RCV_VAL_FAILED, SLP_RSP_RCV_AGENT_CONN_ERR, SLP_RSP_RCV_NO_PERSISTED,
										UNKOWN, OK};
	
	private CASDiscoveryResult RC;
	

	public CASDiscoveryResultBean(CASDiscoveryResult RC) {
		this.RC = RC;
	}
	

	public CASDiscoveryResultBean(CASDiscoveryResult RC, String port) {
		this.RC = RC;
		resultDetails.put("cas" + "_" + POSTFIX_PORT, port);
	}
	
	
	public CASDiscoveryResult getRC() {
		return RC;
	}
	
	public String getPort() {
		// Null when the one-argument constructor was used.
		return resultDetails.get("cas" + "_" + POSTFIX_PORT);
	}
}
