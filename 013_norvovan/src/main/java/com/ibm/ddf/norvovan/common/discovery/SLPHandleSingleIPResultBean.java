/*
 * Pairs a single-IP SLP handling code with an optional port. The port is stored under SLP_PORT in
 * the inherited map, so it is the only entry getResultDetails can report.
 */
package com.ibm.ddf.norvovan.common.discovery;

import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;

public class SLPHandleSingleIPResultBean extends DDFNorvoVanResult{
	public static final String SLP_SINGLEIP_RESULT = "slp-ip-result";
	public static final String SLP_PORT = "slp-port";
	
	public enum SLPHandleSingleIPResult {OK, NOT_CREATED_ERROR_CONNECT, NOT_CREATED_ERROR_UNKNOWN};
	
	private SLPHandleSingleIPResult RC;
	

	public SLPHandleSingleIPResultBean(SLPHandleSingleIPResult RC) {
		this.RC = RC;
	}
	

	public SLPHandleSingleIPResultBean(SLPHandleSingleIPResult RC, String port) {
		this.RC = RC;
		resultDetails.put(SLP_PORT, port);
	}
	
	
	public SLPHandleSingleIPResult getRC() {
		return RC;
	}
	
	public String getPort() {
		// Null if the bean was built without a port.
		return resultDetails.get(SLP_PORT);
	}
}
