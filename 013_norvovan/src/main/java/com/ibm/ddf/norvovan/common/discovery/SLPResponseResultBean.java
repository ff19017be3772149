/*
 * Pairs an SLP response code with an optional port, kept in the inherited map under the literal
 * "slp-port", the same key as SLPHandleSingleIPResultBean.SLP_PORT.
 */
package com.ibm.ddf.norvovan.common.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class SLPResponseResultBean extends DDFNorvoVanResult{
	
	
	public enum SLPResponseResult {RESPONSE_OK, RESPONSE_ERROR_MISSING_UID_ERROR, RESPONSE_ERROR_MISSING_PORT_ERROR,
		RESPONSE_ERROR_CONNECT_ERROR, RESPONSE_ERROR_UNKNOWN_ERROR, RESPONSE_ERROR_NO_WBEM};
	
	private SLPResponseResult RC;
	

	public SLPResponseResultBean(SLPResponseResult RC) {
		this.RC = RC;
	}
	

	public SLPResponseResultBean(SLPResponseResult RC, String port) {
		this.RC = RC;
		resultDetails.put("slp-port", port);
	}
	
	
	public SLPResponseResult getRC() {
		return RC;
	}
	
	public String getPort() {
		// Null when the one-argument constructor was used.
		return resultDetails.get("slp-port");
	}
}
